/*
 * Gives typed access to the card_player_bar layout: its LinearLayout root plus thirty-two
 * descendant views, spanning the player_bar_ group and the player_screen_ group, stored in final
 * fields. Callers either inflate through one of the two inflate overloads or hand an existing view
 * to bind; both paths end in bind, which looks every id up in declaration order and constructs the
 * object only after all thirty-two are found. Any missing id aborts with an exception naming it,
 * so code holding an instance can use every field without null checks. The binding holds only
 * references and sets no listeners or view state.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.app.R;

public final class CardPlayerBarBinding implements ViewBinding {
  /**
   * Same object that getRoot returns, typed as LinearLayout because bind casts the root to that
   * class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Public fields are final and assigned once in the constructor, so a binding always points at
   * the views of the one hierarchy it was built from; inflating the layout again needs a new
   * binding.
   */
  @NonNull
  public final CardView cardBannerContainer;

  @NonNull
  public final ImageView cardBannerPlayer;

  @NonNull
  public final ConstraintLayout innerPlayerLayout;

  /**
   * MediaRouteButton is the androidx mediarouter class, so this binding needs that library on the
   * compile classpath.
   */
  @NonNull
  public final MediaRouteButton mediaRouteButton;

  @NonNull
  public final LinearLayout mediaRouteButtonContainer;

  @NonNull
  public final CardView playButtonContainer;

  /**
   * playIcon, playIconGradient and playIconType are three separate ImageViews; the binding sets
   * none of their images, so what each shows comes from the layout XML or from caller code.
   */
  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ImageView playIconGradient;

  @NonNull
  public final ImageView playIconType;

  /**
   * Declared as CardView, so the element with id player_bar_card must be a CardView or a subclass,
   * or bind fails with ClassCastException at its lookup.
   */
  @NonNull
  public final CardView playerBarCard;

  @NonNull
  public final TextView playerBarEmisiune;

  @NonNull
  public final TextView playerBarRadio;

  @NonNull
  public final TextView playerBarTitle;

  @NonNull
  public final LinearLayout playerControls;

  @NonNull
  public final ImageView playerScreenBackwardButton;

  /**
   * A CardView rather than a Button, so any close behaviour depends on the caller setting a click
   * listener on this card.
   */
  @NonNull
  public final CardView playerScreenCloseButton;

  @NonNull
  public final ConstraintLayout playerScreenContainer;

  @NonNull
  public final ConstraintLayout playerScreenControlsContainer;

  @NonNull
  public final ImageView playerScreenForwardButton;

  @NonNull
  public final ImageView playerScreenIcon;

  @NonNull
  public final CardView playerScreenIconContainer;

  @NonNull
  public final ImageView playerScreenPlayIcon;

  @NonNull
  public final ImageView playerScreenPlayIconGradient;

  @NonNull
  public final ImageView playerScreenPlayType;

  /**
   * The binding keeps no link between this seek bar and playerScreenProgressTime; matching the
   * time text to the seek position is left to the code that uses them.
   */
  @NonNull
  public final SeekBar playerScreenProgressSeekbar;

  @NonNull
  public final TextView playerScreenProgressTime;

  @NonNull
  public final TextView playerScreenSchedule;

  @NonNull
  public final LinearLayout playerScreenSeekbarContainer;

  @NonNull
  public final ImageView playerScreenSongLabel;

  @NonNull
  public final TextView playerScreenSource;

  @NonNull
  public final TextView playerScreenTitle;

  @NonNull
  public final LinearLayout textContainer;

  /**
   * Parameter order must match the argument list in bind; many neighbouring parameters share a
   * type, such as the run of ImageViews, so a swapped pair would still compile and bind the wrong
   * view.
   */
  private CardPlayerBarBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cardBannerContainer, @NonNull ImageView cardBannerPlayer,
      @NonNull ConstraintLayout innerPlayerLayout, @NonNull MediaRouteButton mediaRouteButton,
      @NonNull LinearLayout mediaRouteButtonContainer, @NonNull CardView playButtonContainer,
      @NonNull ImageView playIcon, @NonNull ImageView playIconGradient,
      @NonNull ImageView playIconType, @NonNull CardView playerBarCard,
      @NonNull TextView playerBarEmisiune, @NonNull TextView playerBarRadio,
      @NonNull TextView playerBarTitle, @NonNull LinearLayout playerControls,
      @NonNull ImageView playerScreenBackwardButton, @NonNull CardView playerScreenCloseButton,
      @NonNull ConstraintLayout playerScreenContainer,
      @NonNull ConstraintLayout playerScreenControlsContainer,
      @NonNull ImageView playerScreenForwardButton, @NonNull ImageView playerScreenIcon,
      @NonNull CardView playerScreenIconContainer, @NonNull ImageView playerScreenPlayIcon,
      @NonNull ImageView playerScreenPlayIconGradient, @NonNull ImageView playerScreenPlayType,
      @NonNull SeekBar playerScreenProgressSeekbar, @NonNull TextView playerScreenProgressTime,
      @NonNull TextView playerScreenSchedule, @NonNull LinearLayout playerScreenSeekbarContainer,
      @NonNull ImageView playerScreenSongLabel, @NonNull TextView playerScreenSource,
      @NonNull TextView playerScreenTitle, @NonNull LinearLayout textContainer) {
    this.rootView = rootView;
    this.cardBannerContainer = cardBannerContainer;
    this.cardBannerPlayer = cardBannerPlayer;
    this.innerPlayerLayout = innerPlayerLayout;
    this.mediaRouteButton = mediaRouteButton;
    this.mediaRouteButtonContainer = mediaRouteButtonContainer;
    this.playButtonContainer = playButtonContainer;
    this.playIcon = playIcon;
    this.playIconGradient = playIconGradient;
    this.playIconType = playIconType;
    this.playerBarCard = playerBarCard;
    this.playerBarEmisiune = playerBarEmisiune;
    this.playerBarRadio = playerBarRadio;
    this.playerBarTitle = playerBarTitle;
    this.playerControls = playerControls;
    this.playerScreenBackwardButton = playerScreenBackwardButton;
    this.playerScreenCloseButton = playerScreenCloseButton;
    this.playerScreenContainer = playerScreenContainer;
    this.playerScreenControlsContainer = playerScreenControlsContainer;
    this.playerScreenForwardButton = playerScreenForwardButton;
    this.playerScreenIcon = playerScreenIcon;
    this.playerScreenIconContainer = playerScreenIconContainer;
    this.playerScreenPlayIcon = playerScreenPlayIcon;
    this.playerScreenPlayIconGradient = playerScreenPlayIconGradient;
    this.playerScreenPlayType = playerScreenPlayType;
    this.playerScreenProgressSeekbar = playerScreenProgressSeekbar;
    this.playerScreenProgressTime = playerScreenProgressTime;
    this.playerScreenSchedule = playerScreenSchedule;
    this.playerScreenSeekbarContainer = playerScreenSeekbarContainer;
    this.playerScreenSongLabel = playerScreenSongLabel;
    this.playerScreenSource = playerScreenSource;
    this.playerScreenTitle = playerScreenTitle;
    this.textContainer = textContainer;
  }

  /**
   * Satisfies ViewBinding while returning the narrower LinearLayout type, so callers need no cast
   * to use LinearLayout methods on the root.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root gets no parent-derived LayoutParams; the
   * caller adds the view or sets it as content later.
   */
  @NonNull
  public static CardPlayerBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardPlayerBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation instead of being passed to the inflater,
    // because inflating with attach true would return the parent rather than the layout root, and
    // bind needs the root. With attachToParent true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.card_player_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardPlayerBarBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so the value it holds at a break is the id that
    // failed; the labelled block lets one shared error path serve all thirty-two checks.
    int id;
    missingId: {
      id = R.id.card_banner_container;
      // findChildViewById searches the hierarchy below rootView and yields null when nothing there
      // has the id; its generic result is cast to CardView on assignment, so a wrong view class
      // throws ClassCastException here.
      CardView cardBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardBannerContainer == null) {
        break missingId;
      }

      id = R.id.card_banner_player;
      ImageView cardBannerPlayer = ViewBindings.findChildViewById(rootView, id);
      if (cardBannerPlayer == null) {
        break missingId;
      }

      id = R.id.inner_player_layout;
      ConstraintLayout innerPlayerLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerPlayerLayout == null) {
        break missingId;
      }

      // Lookups run in declaration order, so a layout lacking both media_route_button and
      // player_controls reports media_route_button, the earlier one.
      id = R.id.media_route_button;
      MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }

      id = R.id.media_route_button_container;
      LinearLayout mediaRouteButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButtonContainer == null) {
        break missingId;
      }

      id = R.id.play_button_container;
      CardView playButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (playButtonContainer == null) {
        break missingId;
      }

      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.play_icon_gradient;
      ImageView playIconGradient = ViewBindings.findChildViewById(rootView, id);
      if (playIconGradient == null) {
        break missingId;
      }

      id = R.id.play_icon_type;
      ImageView playIconType = ViewBindings.findChildViewById(rootView, id);
      if (playIconType == null) {
        break missingId;
      }

      id = R.id.player_bar_card;
      CardView playerBarCard = ViewBindings.findChildViewById(rootView, id);
      if (playerBarCard == null) {
        break missingId;
      }

      id = R.id.player_bar_emisiune;
      TextView playerBarEmisiune = ViewBindings.findChildViewById(rootView, id);
      if (playerBarEmisiune == null) {
        break missingId;
      }

      id = R.id.player_bar_radio;
      TextView playerBarRadio = ViewBindings.findChildViewById(rootView, id);
      if (playerBarRadio == null) {
        break missingId;
      }

      id = R.id.player_bar_title;
      TextView playerBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerBarTitle == null) {
        break missingId;
      }

      id = R.id.player_controls;
      LinearLayout playerControls = ViewBindings.findChildViewById(rootView, id);
      if (playerControls == null) {
        break missingId;
      }

      id = R.id.player_screen_backward_button;
      ImageView playerScreenBackwardButton = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenBackwardButton == null) {
        break missingId;
      }

      id = R.id.player_screen_close_button;
      CardView playerScreenCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenCloseButton == null) {
        break missingId;
      }

      // player_screen_container is looked up as a child, not taken from the root, so it must be a
      // descendant of rootView; a root carrying this id would not be found and bind would throw.
      id = R.id.player_screen_container;
      ConstraintLayout playerScreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenContainer == null) {
        break missingId;
      }

      id = R.id.player_screen_controls_container;
      ConstraintLayout playerScreenControlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenControlsContainer == null) {
        break missingId;
      }

      id = R.id.player_screen_forward_button;
      ImageView playerScreenForwardButton = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenForwardButton == null) {
        break missingId;
      }

      id = R.id.player_screen_icon;
      ImageView playerScreenIcon = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenIcon == null) {
        break missingId;
      }

      id = R.id.player_screen_icon_container;
      CardView playerScreenIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenIconContainer == null) {
        break missingId;
      }

      id = R.id.player_screen_play_icon;
      ImageView playerScreenPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenPlayIcon == null) {
        break missingId;
      }

      id = R.id.player_screen_play_icon_gradient;
      ImageView playerScreenPlayIconGradient = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenPlayIconGradient == null) {
        break missingId;
      }

      id = R.id.player_screen_play_type;
      ImageView playerScreenPlayType = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenPlayType == null) {
        break missingId;
      }

      id = R.id.player_screen_progress_seekbar;
      SeekBar playerScreenProgressSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenProgressSeekbar == null) {
        break missingId;
      }

      id = R.id.player_screen_progress_time;
      TextView playerScreenProgressTime = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenProgressTime == null) {
        break missingId;
      }

      id = R.id.player_screen_schedule;
      TextView playerScreenSchedule = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenSchedule == null) {
        break missingId;
      }

      id = R.id.player_screen_seekbar_container;
      LinearLayout playerScreenSeekbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenSeekbarContainer == null) {
        break missingId;
      }

      id = R.id.player_screen_song_label;
      ImageView playerScreenSongLabel = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenSongLabel == null) {
        break missingId;
      }

      id = R.id.player_screen_source;
      TextView playerScreenSource = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenSource == null) {
        break missingId;
      }

      id = R.id.player_screen_title;
      TextView playerScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerScreenTitle == null) {
        break missingId;
      }

      // Last lookup; once it passes, every local is non-null and the constructor call below can
      // run.
      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      // The root cast happens only here, after all lookups, so a root that is not a LinearLayout
      // but has every id present still fails, with ClassCastException rather than the missing-view
      // exception.
      return new CardPlayerBarBinding((LinearLayout) rootView, cardBannerContainer,
          cardBannerPlayer, innerPlayerLayout, mediaRouteButton, mediaRouteButtonContainer,
          playButtonContainer, playIcon, playIconGradient, playIconType, playerBarCard,
          playerBarEmisiune, playerBarRadio, playerBarTitle, playerControls,
          playerScreenBackwardButton, playerScreenCloseButton, playerScreenContainer,
          playerScreenControlsContainer, playerScreenForwardButton, playerScreenIcon,
          playerScreenIconContainer, playerScreenPlayIcon, playerScreenPlayIconGradient,
          playerScreenPlayType, playerScreenProgressSeekbar, playerScreenProgressTime,
          playerScreenSchedule, playerScreenSeekbarContainer, playerScreenSongLabel,
          playerScreenSource, playerScreenTitle, textContainer);
    }
    // getResourceName yields the qualified name in the form package:id/entry, so a missing
    // player_screen_title id gives a message ending in :id/player_screen_title.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown at bind time, so a wrong or incomplete layout fails as soon as it is bound rather
    // than later when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
