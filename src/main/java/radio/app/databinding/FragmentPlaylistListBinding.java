/*
 * Binds fragment_playlist_list. bind searches only for episodes_loader, and if it is missing
 * throws a NullPointerException naming that id. playlistList comes from a cast of the root rather
 * than a search, so it cannot be missing, and getRoot returns that same object. inflate builds the
 * tree unattached and attaches it to parent only when asked.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.app.R;

/**
 * Holds the views of fragment_playlist_list. The root is also exposed as playlistList.
 */
public final class FragmentPlaylistListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar episodesLoader;

  @NonNull
  public final FrameLayout playlistList;

  private FragmentPlaylistListBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar episodesLoader, @NonNull FrameLayout playlistList) {
    this.rootView = rootView;
    this.episodesLoader = episodesLoader;
    this.playlistList = playlistList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlaylistListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlaylistListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view the layout root. With attachToParent true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.fragment_playlist_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlaylistListBinding bind(@NonNull View rootView) {
    // id is set before the single lookup, so the error path always reports episodes_loader.
    int id;
    missingId: {
      id = R.id.episodes_loader;
      ProgressBar episodesLoader = ViewBindings.findChildViewById(rootView, id);
      if (episodesLoader == null) {
        break missingId;
      }

      // This is a cast, not a search, so the step cannot take the missing-id path. A root that is
      // not a FrameLayout throws ClassCastException.
      FrameLayout playlistList = (FrameLayout) rootView;

      return new FragmentPlaylistListBinding((FrameLayout) rootView, episodesLoader, playlistList);
    }
    // Reached only when episodes_loader is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
