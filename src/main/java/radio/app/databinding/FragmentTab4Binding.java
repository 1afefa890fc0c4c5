/*
 * Binds the views of the fragment_tab4 layout to typed fields. The inflate overloads inflate the
 * layout and pass its root to bind. bind casts the root, then looks up each child id in a fixed
 * order. It fails on the first required view that is absent, but only reads the three nullable
 * ones without checking them. The resulting object holds the root twice: as rootView for getRoot
 * and as fragmentTab4.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.app.R;

public final class FragmentTab4Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the view getRoot returns; both come from the single cast of the root in bind.
   */
  @NonNull
  public final ConstraintLayout fragmentTab4;

  @NonNull
  public final FrameLayout loginFragment;

  /**
   * Like the two register fields below, bind never checks this one, so it is null whenever the
   * layout lacks the matching id.
   */
  @Nullable
  public final LinearLayout loginScreenContainer;

  @NonNull
  public final TextView logoutButton;

  @NonNull
  public final LinearLayout logoutButtonContainer;

  @NonNull
  public final TextView menuPoliticaDeConfidentialitate;

  @NonNull
  public final ImageView menuScreenIcon;

  @NonNull
  public final TextView menuTermeniSiConditii;

  @NonNull
  public final TextView toLoginScreenButton;

  @NonNull
  public final LinearLayout toLoginScreenButtonContainer;

  @NonNull
  public final TextView toProfileScreenButton;

  @NonNull
  public final LinearLayout toProfileScreenButtonContainer;

  @Nullable
  public final TextView toRegisterScreenButton;

  @Nullable
  public final LinearLayout toRegisterScreenButtonContainer;

  /**
   * Only stores its arguments. It is private, so instances come from bind, which has already
   * checked every non-null field.
   */
  private FragmentTab4Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentTab4, @NonNull FrameLayout loginFragment,
      @Nullable LinearLayout loginScreenContainer, @NonNull TextView logoutButton,
      @NonNull LinearLayout logoutButtonContainer,
      @NonNull TextView menuPoliticaDeConfidentialitate, @NonNull ImageView menuScreenIcon,
      @NonNull TextView menuTermeniSiConditii, @NonNull TextView toLoginScreenButton,
      @NonNull LinearLayout toLoginScreenButtonContainer, @NonNull TextView toProfileScreenButton,
      @NonNull LinearLayout toProfileScreenButtonContainer,
      @Nullable TextView toRegisterScreenButton,
      @Nullable LinearLayout toRegisterScreenButtonContainer) {
    this.rootView = rootView;
    this.fragmentTab4 = fragmentTab4;
    this.loginFragment = loginFragment;
    this.loginScreenContainer = loginScreenContainer;
    this.logoutButton = logoutButton;
    this.logoutButtonContainer = logoutButtonContainer;
    this.menuPoliticaDeConfidentialitate = menuPoliticaDeConfidentialitate;
    this.menuScreenIcon = menuScreenIcon;
    this.menuTermeniSiConditii = menuTermeniSiConditii;
    this.toLoginScreenButton = toLoginScreenButton;
    this.toLoginScreenButtonContainer = toLoginScreenButtonContainer;
    this.toProfileScreenButton = toProfileScreenButton;
    this.toProfileScreenButtonContainer = toProfileScreenButtonContainer;
    this.toRegisterScreenButton = toRegisterScreenButton;
    this.toRegisterScreenButtonContainer = toRegisterScreenButtonContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTab4Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's layout_
    // attributes are not applied as params here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTab4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets it supply layout params, while attachToRoot false keeps it from
    // adding the view. Adding happens on the next line only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_tab4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTab4Binding bind(@NonNull View rootView) {
    // id tracks the required id being looked up. The label lets each failed lookup jump past the
    // return to the error code below, with id still set.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another type throws ClassCastException
      // before any missing-id error can be reported.
      ConstraintLayout fragmentTab4 = (ConstraintLayout) rootView;

      id = R.id.login_fragment;
      // findChildViewById searches the views beneath rootView, and the result is typed by
      // assignment. A view of another class under this id therefore throws ClassCastException
      // rather than returning null.
      FrameLayout loginFragment = ViewBindings.findChildViewById(rootView, id);
      if (loginFragment == null) {
        break missingId;
      }

      // Optional view, may be absent in some layout variants
      LinearLayout loginScreenContainer = ViewBindings.findChildViewById(rootView,
          R.id.login_screen_container);

      id = R.id.logout_button;
      TextView logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.logout_button_container;
      LinearLayout logoutButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (logoutButtonContainer == null) {
        break missingId;
      }

      id = R.id.menu_politica_de_confidentialitate;
      TextView menuPoliticaDeConfidentialitate = ViewBindings.findChildViewById(rootView, id);
      if (menuPoliticaDeConfidentialitate == null) {
        break missingId;
      }

      id = R.id.menu_screen_icon;
      ImageView menuScreenIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuScreenIcon == null) {
        break missingId;
      }

      id = R.id.menu_termeni_si_conditii;
      TextView menuTermeniSiConditii = ViewBindings.findChildViewById(rootView, id);
      if (menuTermeniSiConditii == null) {
        break missingId;
      }

      id = R.id.to_login_screen_button;
      TextView toLoginScreenButton = ViewBindings.findChildViewById(rootView, id);
      if (toLoginScreenButton == null) {
        break missingId;
      }

      id = R.id.to_login_screen_button_container;
      LinearLayout toLoginScreenButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (toLoginScreenButtonContainer == null) {
        break missingId;
      }

      id = R.id.to_profile_screen_button;
      TextView toProfileScreenButton = ViewBindings.findChildViewById(rootView, id);
      if (toProfileScreenButton == null) {
        break missingId;
      }

      id = R.id.to_profile_screen_button_container;
      LinearLayout toProfileScreenButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (toProfileScreenButtonContainer == null) {
        break missingId;
      }

      // Optional views, may be absent in some layout variants
      TextView toRegisterScreenButton = ViewBindings.findChildViewById(rootView,
          R.id.to_register_screen_button);
      // These optional lookups do not touch id and never break, so their absence leaves the
      // optional fields null instead of raising the exception.
      LinearLayout toRegisterScreenButtonContainer = ViewBindings.findChildViewById(rootView,
          R.id.to_register_screen_button_container);

      return new FragmentTab4Binding((ConstraintLayout) rootView, fragmentTab4, loginFragment,
          loginScreenContainer, logoutButton, logoutButtonContainer, menuPoliticaDeConfidentialitate,
          menuScreenIcon, menuTermeniSiConditii, toLoginScreenButton, toLoginScreenButtonContainer,
          toProfileScreenButton, toProfileScreenButtonContainer, toRegisterScreenButton,
          toRegisterScreenButtonContainer);
    }
    // Only the first absent required view is reported. For example, with both logout_button and
    // menu_screen_icon absent, the message names logout_button because its check runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
