/*
 * Binds fragment_catch_up_radio_list and exposes only its root. bind performs no child lookups, so
 * it never raises a missing-view error; a root that is not a LinearLayout fails at the cast
 * instead. inflate builds the layout unattached and attaches it only when asked.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import radio.app.R;

/**
 * Binding of fragment_catch_up_radio_list; its callers read only the root.
 */
public final class FragmentCatchUpRadioListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentCatchUpRadioListBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCatchUpRadioListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCatchUpRadioListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes inflate return the layout root itself. With attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_catch_up_radio_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCatchUpRadioListBinding bind(@NonNull View rootView) {
    // A root of any other type throws ClassCastException here.
    return new FragmentCatchUpRadioListBinding((LinearLayout) rootView);
  }
}
