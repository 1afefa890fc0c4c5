/*
 * Binds the views of the fragment_tab3 layout to typed fields so callers can reach them without
 * repeated lookups. Either inflate overload inflates the layout and hands its root to bind. bind
 * looks up each child by id and stops at the first required view that is missing; otherwise it
 * builds the object. getRoot returns that same root, which is also exposed as fragmentTab3.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.app.R;

public final class FragmentTab3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the layout has no view with R.id.cover_container, so callers must check it before
   * use.
   */
  @Nullable
  public final LinearLayout coverContainer;

  @NonNull
  public final LinearLayout downloadScreenContainer;

  @NonNull
  public final LinearLayout downloadsLayoutContainer;

  @NonNull
  public final ConstraintLayout fragmentTab3;

  private FragmentTab3Binding(@NonNull ConstraintLayout rootView,
      @Nullable LinearLayout coverContainer, @NonNull LinearLayout downloadScreenContainer,
      @NonNull LinearLayout downloadsLayoutContainer, @NonNull ConstraintLayout fragmentTab3) {
    this.rootView = rootView;
    this.coverContainer = coverContainer;
    this.downloadScreenContainer = downloadScreenContainer;
    this.downloadsLayoutContainer = downloadsLayoutContainer;
    this.fragmentTab3 = fragmentTab3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTab3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTab3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater with attachToRoot false, so the inflater can build layout
    // params from it without adding the view. The view is added below only when the caller asks
    // for it.
    View root = inflater.inflate(R.layout.fragment_tab3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTab3Binding bind(@NonNull View rootView) {
    int id;
    // id always holds the last required id looked up, so after a break it names the view that was
    // absent.
    missingId: {
      // Optional view, may be absent in some layout variants
      LinearLayout coverContainer = ViewBindings.findChildViewById(rootView, R.id.cover_container);

      id = R.id.download_screen_container;
      LinearLayout downloadScreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadScreenContainer == null) {
        break missingId;
      }

      id = R.id.downloads_layout_container;
      LinearLayout downloadsLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadsLayoutContainer == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the bound root is not a ConstraintLayout.
      ConstraintLayout fragmentTab3 = (ConstraintLayout) rootView;

      return new FragmentTab3Binding((ConstraintLayout) rootView, coverContainer,
          downloadScreenContainer, downloadsLayoutContainer, fragmentTab3);
    }
    // For example, if downloads_layout_container is absent, id still holds
    // R.id.downloads_layout_container, and the message ends with that id's resource name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
