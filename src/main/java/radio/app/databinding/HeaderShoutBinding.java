/*
 * Binds the header_shout layout. inflate builds it and passes its root, which must be a
 * FrameLayout, to bind, which finds the CardView by id and keeps it beside the root. bind also
 * accepts a root that is already in a view tree, such as one inflated as part of another layout.
 * If the CardView is missing, bind throws a NullPointerException naming the id.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.app.R;

/**
 * Holds the shout icon of header_shout, included into fragment_header as shout.
 */
public final class HeaderShoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView shoutboxIcon;

  private HeaderShoutBinding(@NonNull FrameLayout rootView, @NonNull CardView shoutboxIcon) {
    this.rootView = rootView;
    this.shoutboxIcon = shoutboxIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderShoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderShoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.header_shout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderShoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.shoutbox_icon;
      CardView shoutboxIcon = ViewBindings.findChildViewById(rootView, id);
      if (shoutboxIcon == null) {
        break missingId;
      }

      return new HeaderShoutBinding((FrameLayout) rootView, shoutboxIcon);
    }
    // This is reached only when the lookup failed, with id holding the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
