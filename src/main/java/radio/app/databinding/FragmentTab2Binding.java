/*
 * Binds the fragment_tab2 layout. inflate builds the tree and hands its root to bind, which finds
 * the switch and the text view by id and keeps them with the root. The root must be a FrameLayout,
 * because it is cast for both rootView and fragmentTab2. If either child is missing, bind throws a
 * NullPointerException naming its id.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.app.R;

/**
 * Holds the views of fragment_tab2. The root is also exposed as fragmentTab2.
 */
public final class FragmentTab2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SwitchCompat filterPodcasts;

  @NonNull
  public final FrameLayout fragmentTab2;

  @NonNull
  public final TextView noPodcast;

  private FragmentTab2Binding(@NonNull FrameLayout rootView, @NonNull SwitchCompat filterPodcasts,
      @NonNull FrameLayout fragmentTab2, @NonNull TextView noPodcast) {
    this.rootView = rootView;
    this.filterPodcasts = filterPodcasts;
    this.fragmentTab2 = fragmentTab2;
    this.noPodcast = noPodcast;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTab2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTab2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies layout params. The root is added to the parent only when
    // attachToParent is true, and that case requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_tab2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTab2Binding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of the block with id set to the missing view's id, so the
    // constructor is skipped.
    missingId: {
      id = R.id.filter_podcasts;
      SwitchCompat filterPodcasts = ViewBindings.findChildViewById(rootView, id);
      if (filterPodcasts == null) {
        break missingId;
      }

      FrameLayout fragmentTab2 = (FrameLayout) rootView;

      id = R.id.no_podcast;
      TextView noPodcast = ViewBindings.findChildViewById(rootView, id);
      if (noPodcast == null) {
        break missingId;
      }

      return new FragmentTab2Binding((FrameLayout) rootView, filterPodcasts, fragmentTab2,
          noPodcast);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
