/*
 * Binds fragment_podcast_latest_audios. bind searches for seven child views, from the
 * latest-audios loader to the podcast-type switch row, and stops at the first one not found with a
 * NullPointerException naming its id. fragmentPodcastLatestAudios is the root cast to
 * ConstraintLayout, so it cannot be missing and is the same object as getRoot. inflate builds the
 * tree unattached, attaches it to parent only when asked, and then binds it.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.app.R;

/**
 * Holds the views of fragment_podcast_latest_audios, shared by PodcastLatestAudiosFragment and
 * PlaylistDetailsFragment. The root is also exposed as fragmentPodcastLatestAudios.
 */
public final class FragmentPodcastLatestAudiosBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar episodesLoaderLatestAudios;

  @NonNull
  public final ConstraintLayout fragmentPodcastLatestAudios;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final LinearLayout podcastsDetailDownloadSectionLatestAudios;

  @NonNull
  public final TextView podcasturiEmisiuni;

  @NonNull
  public final SwitchCompat spinnerElement;

  @NonNull
  public final LinearLayout switchFollow;

  @NonNull
  public final LinearLayout switchPodcastsTypeLatestAudios;

  private FragmentPodcastLatestAudiosBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar episodesLoaderLatestAudios,
      @NonNull ConstraintLayout fragmentPodcastLatestAudios, @NonNull FrameLayout loadingContainer,
      @NonNull LinearLayout podcastsDetailDownloadSectionLatestAudios,
      @NonNull TextView podcasturiEmisiuni, @NonNull SwitchCompat spinnerElement,
      @NonNull LinearLayout switchFollow, @NonNull LinearLayout switchPodcastsTypeLatestAudios) {
    this.rootView = rootView;
    this.episodesLoaderLatestAudios = episodesLoaderLatestAudios;
    this.fragmentPodcastLatestAudios = fragmentPodcastLatestAudios;
    this.loadingContainer = loadingContainer;
    this.podcastsDetailDownloadSectionLatestAudios = podcastsDetailDownloadSectionLatestAudios;
    this.podcasturiEmisiuni = podcasturiEmisiuni;
    this.spinnerElement = spinnerElement;
    this.switchFollow = switchFollow;
    this.switchPodcastsTypeLatestAudios = switchPodcastsTypeLatestAudios;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPodcastLatestAudiosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPodcastLatestAudiosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view the layout root. A null parent with
    // attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_podcast_latest_audios, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPodcastLatestAudiosBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a break always leaves the missing view's id here for the
    // message.
    int id;
    missingId: {
      id = R.id.episodes_loader_latest_audios;
      ProgressBar episodesLoaderLatestAudios = ViewBindings.findChildViewById(rootView, id);
      if (episodesLoaderLatestAudios == null) {
        break missingId;
      }

      // This is a cast, not a search, so it never takes the missing-id path. A root of another
      // type throws ClassCastException.
      ConstraintLayout fragmentPodcastLatestAudios = (ConstraintLayout) rootView;

      id = R.id.loading_container;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.podcasts_detail_download_section_latest_audios;
      // The result is typed as LinearLayout. If a different widget has this id, the assignment
      // fails with ClassCastException instead of the missing-id error.
      LinearLayout podcastsDetailDownloadSectionLatestAudios = ViewBindings.findChildViewById(rootView,
          id);
      if (podcastsDetailDownloadSectionLatestAudios == null) {
        break missingId;
      }

      id = R.id.podcasturi_emisiuni;
      TextView podcasturiEmisiuni = ViewBindings.findChildViewById(rootView, id);
      if (podcasturiEmisiuni == null) {
        break missingId;
      }

      id = R.id.spinner_element;
      SwitchCompat spinnerElement = ViewBindings.findChildViewById(rootView, id);
      if (spinnerElement == null) {
        break missingId;
      }

      // switch_follow and switch_podcasts_type_latest_audios are both bound as LinearLayout
      // containers, while spinnerElement is the actual SwitchCompat.
      id = R.id.switch_follow;
      LinearLayout switchFollow = ViewBindings.findChildViewById(rootView, id);
      if (switchFollow == null) {
        break missingId;
      }

      id = R.id.switch_podcasts_type_latest_audios;
      LinearLayout switchPodcastsTypeLatestAudios = ViewBindings.findChildViewById(rootView, id);
      if (switchPodcastsTypeLatestAudios == null) {
        break missingId;
      }

      // Reached only when every one of the seven lookups found its view.
      return new FragmentPodcastLatestAudiosBinding((ConstraintLayout) rootView,
          episodesLoaderLatestAudios, fragmentPodcastLatestAudios, loadingContainer,
          podcastsDetailDownloadSectionLatestAudios, podcasturiEmisiuni, spinnerElement,
          switchFollow, switchPodcastsTypeLatestAudios);
    }
    // Only one missing id is reported, even if several views are absent, because bind stops at the
    // first gap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
