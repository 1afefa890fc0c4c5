/*
 * Binds fragment_podcast_detail. bind looks up the loader, the download section, the filter
 * spinner, the switch and the text view, in that order, and stops at the first one not found with
 * a NullPointerException naming its id. fragmentPodcastDetail is the root cast to
 * ConstraintLayout, not a search result, so it is the same object getRoot returns. inflate builds
 * the tree unattached, attaches it to parent only when asked, and then binds it.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.app.R;

/**
 * Holds the views of fragment_podcast_detail. The root is also exposed as fragmentPodcastDetail.
 */
public final class FragmentPodcastDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar episodesLoader;

  @NonNull
  public final ConstraintLayout fragmentPodcastDetail;

  @NonNull
  public final LinearLayout podcastsDetailDownloadSection;

  @NonNull
  public final Spinner podcastsFilterSelectContainer;

  @NonNull
  public final SwitchCompat spinnerElement;

  @NonNull
  public final TextView spinnerText;

  private FragmentPodcastDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar episodesLoader, @NonNull ConstraintLayout fragmentPodcastDetail,
      @NonNull LinearLayout podcastsDetailDownloadSection,
      @NonNull Spinner podcastsFilterSelectContainer, @NonNull SwitchCompat spinnerElement,
      @NonNull TextView spinnerText) {
    this.rootView = rootView;
    this.episodesLoader = episodesLoader;
    this.fragmentPodcastDetail = fragmentPodcastDetail;
    this.podcastsDetailDownloadSection = podcastsDetailDownloadSection;
    this.podcastsFilterSelectContainer = podcastsFilterSelectContainer;
    this.spinnerElement = spinnerElement;
    this.spinnerText = spinnerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPodcastDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPodcastDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout root. A null parent with attachToParent true throws
    // at addView.
    View root = inflater.inflate(R.layout.fragment_podcast_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPodcastDetailBinding bind(@NonNull View rootView) {
    // id always holds the id of the latest lookup, which the error path reports.
    int id;
    missingId: {
      id = R.id.episodes_loader;
      ProgressBar episodesLoader = ViewBindings.findChildViewById(rootView, id);
      if (episodesLoader == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so this step never breaks out. A different root
      // type throws ClassCastException.
      ConstraintLayout fragmentPodcastDetail = (ConstraintLayout) rootView;

      id = R.id.podcasts_detail_download_section;
      LinearLayout podcastsDetailDownloadSection = ViewBindings.findChildViewById(rootView, id);
      if (podcastsDetailDownloadSection == null) {
        break missingId;
      }

      id = R.id.podcasts_filter_select_container;
      Spinner podcastsFilterSelectContainer = ViewBindings.findChildViewById(rootView, id);
      if (podcastsFilterSelectContainer == null) {
        break missingId;
      }

      id = R.id.spinner_element;
      // The found view must really be a SwitchCompat. A different widget with this id fails with
      // ClassCastException, not with the missing-id error.
      SwitchCompat spinnerElement = ViewBindings.findChildViewById(rootView, id);
      if (spinnerElement == null) {
        break missingId;
      }

      id = R.id.spinner_text;
      TextView spinnerText = ViewBindings.findChildViewById(rootView, id);
      if (spinnerText == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed.
      return new FragmentPodcastDetailBinding((ConstraintLayout) rootView, episodesLoader,
          fragmentPodcastDetail, podcastsDetailDownloadSection, podcastsFilterSelectContainer,
          spinnerElement, spinnerText);
    }
    // For example, if spinner_text is absent, the message ends with the resource name of
    // spinner_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
