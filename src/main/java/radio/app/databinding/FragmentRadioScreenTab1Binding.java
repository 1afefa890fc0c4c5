/*
 * Binds fragment_radio_screen_tab1 to typed fields. bind looks up the container and then the
 * nested scroll view, and stops at the first one not found with a NullPointerException naming its
 * id. The root must be a CoordinatorLayout, or the final cast throws ClassCastException. inflate
 * builds the tree unattached, attaches it to parent only when asked, and then binds it.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.app.R;

/**
 * Holds the views of fragment_radio_screen_tab1.
 */
public final class FragmentRadioScreenTab1Binding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout radioScreenTab1Container;

  @NonNull
  public final NestedScrollView radioScreenTab1Scroll;

  private FragmentRadioScreenTab1Binding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout radioScreenTab1Container,
      @NonNull NestedScrollView radioScreenTab1Scroll) {
    this.rootView = rootView;
    this.radioScreenTab1Container = radioScreenTab1Container;
    this.radioScreenTab1Scroll = radioScreenTab1Scroll;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRadioScreenTab1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRadioScreenTab1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout root rather than parent. With attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_radio_screen_tab1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRadioScreenTab1Binding bind(@NonNull View rootView) {
    // id keeps the id of the latest lookup, so the error path can name the view that was not
    // found.
    int id;
    missingId: {
      // The container is looked up first, so if both views are absent, only the container's id is
      // reported.
      id = R.id.radio_screen_tab1_container;
      LinearLayout radioScreenTab1Container = ViewBindings.findChildViewById(rootView, id);
      if (radioScreenTab1Container == null) {
        break missingId;
      }

      id = R.id.radio_screen_tab1_scroll;
      // The view with this id must be a NestedScrollView, or the assignment throws
      // ClassCastException instead of taking the missing-id path.
      NestedScrollView radioScreenTab1Scroll = ViewBindings.findChildViewById(rootView, id);
      if (radioScreenTab1Scroll == null) {
        break missingId;
      }

      // Reached only when both lookups succeed, and the root cast is the last step that can fail.
      return new FragmentRadioScreenTab1Binding((CoordinatorLayout) rootView,
          radioScreenTab1Container, radioScreenTab1Scroll);
    }
    // getResourceName turns the numeric id into its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
