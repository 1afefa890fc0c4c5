/*
 * Binds the see_all layout. inflate builds the tree and passes its root, which must be a
 * LinearLayout, to bind. bind finds the inner LinearLayout by id and keeps both in one holder. The
 * container is searched for among the root's children, so the root itself never counts as it.
 * Without the container, bind throws a NullPointerException naming the id.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.app.R;

/**
 * Holds the views of see_all.
 */
public final class SeeAllBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout allStreamsContainer;

  private SeeAllBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout allStreamsContainer) {
    this.rootView = rootView;
    this.allStreamsContainer = allStreamsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeeAllBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeeAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.see_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeeAllBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.all_streams_container;
      LinearLayout allStreamsContainer = ViewBindings.findChildViewById(rootView, id);
      if (allStreamsContainer == null) {
        break missingId;
      }

      return new SeeAllBinding((LinearLayout) rootView, allStreamsContainer);
    }
    // id still holds the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
