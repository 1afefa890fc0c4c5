/*
 * Binds fragment_header. bind looks up the back button, the title, the see-all-streams image and
 * the shout view, in that order, and stops at the first one not found with a NullPointerException
 * naming its id. The shout view is passed to HeaderShoutBinding.bind, and the resulting binding is
 * stored in place of the raw view. inflate builds the tree unattached, attaches it to parent only
 * when asked, and then binds it.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.app.R;

/**
 * Holds the views of fragment_header; shout is the binding of the included header_shout.
 */
public final class FragmentHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView backMenuButton;

  @NonNull
  public final TextView headerTextTitle;

  @NonNull
  public final ImageView seeAllStreams;

  @NonNull
  public final HeaderShoutBinding shout;

  private FragmentHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView backMenuButton, @NonNull TextView headerTextTitle,
      @NonNull ImageView seeAllStreams, @NonNull HeaderShoutBinding shout) {
    this.rootView = rootView;
    this.backMenuButton = backMenuButton;
    this.headerTextTitle = headerTextTitle;
    this.seeAllStreams = seeAllStreams;
    this.shout = shout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view the layout root. A null parent together with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.fragment_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so after a break it identifies the view that was not
    // found.
    missingId: {
      id = R.id.back_menu_button;
      TextView backMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (backMenuButton == null) {
        break missingId;
      }

      id = R.id.header_text_title;
      TextView headerTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTextTitle == null) {
        break missingId;
      }

      id = R.id.see_all_streams;
      ImageView seeAllStreams = ViewBindings.findChildViewById(rootView, id);
      if (seeAllStreams == null) {
        break missingId;
      }

      id = R.id.shout;
      // The shout view is fetched as a plain View, because only HeaderShoutBinding knows its type
      // and its children.
      View shout = ViewBindings.findChildViewById(rootView, id);
      if (shout == null) {
        break missingId;
      }
      // Any exception thrown by HeaderShoutBinding.bind passes straight through, outside this
      // method's missing-id handling.
      HeaderShoutBinding binding_shout = HeaderShoutBinding.bind(shout);

      return new FragmentHeaderBinding((ConstraintLayout) rootView, backMenuButton, headerTextTitle,
          seeAllStreams, binding_shout);
    }
    // This message only ever names one of the four ids looked up above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
