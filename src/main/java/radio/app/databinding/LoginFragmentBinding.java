/*
 * Binds the views of the login_fragment layout to typed fields; every field is required. The
 * inflate overloads inflate the layout and pass the root to bind. bind checks ten child ids in a
 * fixed order and throws on the first one missing. If all are present, it returns an instance
 * whose loginFragment and getRoot both hold the root, cast to ConstraintLayout.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import radio.app.R;

public final class LoginFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A child ConstraintLayout found by R.id.loading_login; since the lookup searches beneath the
   * root, it is never the root itself.
   */
  @NonNull
  public final ConstraintLayout loadingLogin;

  /**
   * Typed as a Material Components MaterialButton, so a view of another class under this id makes
   * bind throw ClassCastException.
   */
  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final EditText loginEmailField;

  @NonNull
  public final ConstraintLayout loginFragment;

  @NonNull
  public final EditText loginPasswordField;

  @NonNull
  public final ImageView menuScreenCloseButton;

  @NonNull
  public final ImageView menuScreenIcon;

  @NonNull
  public final TextView textActionReset;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView toRegisterScreenButton;

  @NonNull
  public final LinearLayout toRegisterScreenButtonContainer;

  /**
   * Only stores its arguments. Being private, it is reached only through bind, after every lookup
   * has succeeded.
   */
  private LoginFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout loadingLogin, @NonNull MaterialButton loginButton,
      @NonNull EditText loginEmailField, @NonNull ConstraintLayout loginFragment,
      @NonNull EditText loginPasswordField, @NonNull ImageView menuScreenCloseButton,
      @NonNull ImageView menuScreenIcon, @NonNull TextView textActionReset,
      @NonNull LinearLayout textContainer, @NonNull TextView toRegisterScreenButton,
      @NonNull LinearLayout toRegisterScreenButtonContainer) {
    this.rootView = rootView;
    this.loadingLogin = loadingLogin;
    this.loginButton = loginButton;
    this.loginEmailField = loginEmailField;
    this.loginFragment = loginFragment;
    this.loginPasswordField = loginPasswordField;
    this.menuScreenCloseButton = menuScreenCloseButton;
    this.menuScreenIcon = menuScreenIcon;
    this.textActionReset = textActionReset;
    this.textContainer = textContainer;
    this.toRegisterScreenButton = toRegisterScreenButton;
    this.toRegisterScreenButtonContainer = toRegisterScreenButtonContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the caller must place the returned root in a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; it receives the view only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.login_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed check breaks out of this block with id set to the lookup that failed, skipping
    // the return and reaching the throw.
    missingId: {
      id = R.id.loading_login;
      ConstraintLayout loadingLogin = ViewBindings.findChildViewById(rootView, id);
      if (loadingLogin == null) {
        break missingId;
      }

      id = R.id.login_button;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_email_field;
      EditText loginEmailField = ViewBindings.findChildViewById(rootView, id);
      if (loginEmailField == null) {
        break missingId;
      }

      // The cast sits between lookups, so a missing loading_login, login_button or
      // login_email_field is reported before a wrong root type would be.
      ConstraintLayout loginFragment = (ConstraintLayout) rootView;

      id = R.id.login_password_field;
      EditText loginPasswordField = ViewBindings.findChildViewById(rootView, id);
      if (loginPasswordField == null) {
        break missingId;
      }

      id = R.id.menu_screen_close_button;
      ImageView menuScreenCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (menuScreenCloseButton == null) {
        break missingId;
      }

      id = R.id.menu_screen_icon;
      ImageView menuScreenIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuScreenIcon == null) {
        break missingId;
      }

      id = R.id.text_action_reset;
      TextView textActionReset = ViewBindings.findChildViewById(rootView, id);
      if (textActionReset == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.to_register_screen_button;
      TextView toRegisterScreenButton = ViewBindings.findChildViewById(rootView, id);
      if (toRegisterScreenButton == null) {
        break missingId;
      }

      id = R.id.to_register_screen_button_container;
      LinearLayout toRegisterScreenButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (toRegisterScreenButtonContainer == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as loginFragment, so both fields refer to the
      // same view.
      return new LoginFragmentBinding((ConstraintLayout) rootView, loadingLogin, loginButton,
          loginEmailField, loginFragment, loginPasswordField, menuScreenCloseButton, menuScreenIcon,
          textActionReset, textContainer, toRegisterScreenButton, toRegisterScreenButtonContainer);
    }
    // For example, if login_password_field is absent, the lookups before it succeed, id holds
    // R.id.login_password_field at the break, and the message names that id's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
