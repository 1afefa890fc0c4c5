/*
 * Binds the fragment_player layout: two background ImageViews and a ProgressBar found by id, plus
 * the root itself exposed a second time as playerFragment. Both inflate overloads end in bind,
 * which throws if any of the three lookups fails, so no field is ever null.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.app.R;

public final class FragmentPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView background1;

  @NonNull
  public final ImageView background2;

  @NonNull
  public final ProgressBar downloadProgressIndicator;

  @NonNull
  public final LinearLayout playerFragment;

  /**
   * rootView and playerFragment receive the same object from bind, so getRoot() and playerFragment
   * refer to the same view.
   */
  private FragmentPlayerBinding(@NonNull LinearLayout rootView, @NonNull ImageView background1,
      @NonNull ImageView background2, @NonNull ProgressBar downloadProgressIndicator,
      @NonNull LinearLayout playerFragment) {
    this.rootView = rootView;
    this.background1 = background1;
    this.background2 = background2;
    this.downloadProgressIndicator = downloadProgressIndicator;
    this.playerFragment = playerFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds to parent only when attachToParent is true, which needs a
    // non-null parent; bind therefore always receives the layout root, not the parent.
    View root = inflater.inflate(R.layout.fragment_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.background1;
      ImageView background1 = ViewBindings.findChildViewById(rootView, id);
      if (background1 == null) {
        break missingId;
      }

      id = R.id.background2;
      ImageView background2 = ViewBindings.findChildViewById(rootView, id);
      if (background2 == null) {
        break missingId;
      }

      id = R.id.download_progress_indicator;
      ProgressBar downloadProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressIndicator == null) {
        break missingId;
      }

      // playerFragment is taken from rootView itself rather than looked up, because
      // findChildViewById searches only below the root; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      LinearLayout playerFragment = (LinearLayout) rootView;

      return new FragmentPlayerBinding((LinearLayout) rootView, background1, background2,
          downloadProgressIndicator, playerFragment);
    }
    // Reached only after a failed lookup; id then holds whichever of background1, background2 or
    // download_progress_indicator was checked first and found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
