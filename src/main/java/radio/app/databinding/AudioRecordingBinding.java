/*
 * Wraps the audio_recording layout so callers reach its fourteen child views and its root through
 * typed final fields instead of repeated lookups. Both inflate overloads lead into bind, which
 * resolves every child by id in a fixed order and calls the private constructor only afterwards,
 * so a built instance never holds a null view. A layout missing any of the ids makes bind throw
 * rather than return a partial binding.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.app.R;

public final class AudioRecordingBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; it is private, so outside code reaches it
   * only through the ViewBinding interface.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout audioPlayerContainer;

  @NonNull
  public final SeekBar audioSeekBar;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final LinearLayout deleteRecordingButton;

  @NonNull
  public final LinearLayout playPauseButton;

  @NonNull
  public final ImageView playPauseIcon;

  @NonNull
  public final TextView recordingError;

  @NonNull
  public final TextView recordingLabel;

  @NonNull
  public final TextView recordingStatusText;

  @NonNull
  public final LinearLayout startRecording;

  @NonNull
  public final ImageView startRecordingIcon;

  @NonNull
  public final TextView startRecordingText;

  @NonNull
  public final TextView totalDuration;

  /**
   * Private, so the only way to build an instance is bind, which has already checked every
   * argument against null; the constructor itself only stores them.
   */
  private AudioRecordingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout audioPlayerContainer, @NonNull SeekBar audioSeekBar,
      @NonNull TextView currentTime, @NonNull ImageView deleteIcon,
      @NonNull LinearLayout deleteRecordingButton, @NonNull LinearLayout playPauseButton,
      @NonNull ImageView playPauseIcon, @NonNull TextView recordingError,
      @NonNull TextView recordingLabel, @NonNull TextView recordingStatusText,
      @NonNull LinearLayout startRecording, @NonNull ImageView startRecordingIcon,
      @NonNull TextView startRecordingText, @NonNull TextView totalDuration) {
    this.rootView = rootView;
    this.audioPlayerContainer = audioPlayerContainer;
    this.audioSeekBar = audioSeekBar;
    this.currentTime = currentTime;
    this.deleteIcon = deleteIcon;
    this.deleteRecordingButton = deleteRecordingButton;
    this.playPauseButton = playPauseButton;
    this.playPauseIcon = playPauseIcon;
    this.recordingError = recordingError;
    this.recordingLabel = recordingLabel;
    this.recordingStatusText = recordingStatusText;
    this.startRecording = startRecording;
    this.startRecordingIcon = startRecordingIcon;
    this.startRecordingText = startRecordingText;
    this.totalDuration = totalDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes get no LayoutParams from a
   * container, and the caller must add the view itself.
   */
  @NonNull
  public static AudioRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build LayoutParams that match
    // that parent without adding the view yet; the addView below then attaches it only when asked.
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.audio_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioRecordingBinding bind(@NonNull View rootView) {
    // Each lookup assigns id before searching, so when a break leaves the labelled block, id still
    // holds the resource id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.audio_player_container;
      // findChildViewById returns null for an absent id, but a view with this id of another class
      // fails the generic cast on assignment with ClassCastException instead of breaking out.
      LinearLayout audioPlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerContainer == null) {
        break missingId;
      }

      id = R.id.audio_seek_bar;
      SeekBar audioSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (audioSeekBar == null) {
        break missingId;
      }

      id = R.id.current_time;
      TextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.delete_recording_button;
      LinearLayout deleteRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteRecordingButton == null) {
        break missingId;
      }

      id = R.id.play_pause_button;
      LinearLayout playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.play_pause_icon;
      ImageView playPauseIcon = ViewBindings.findChildViewById(rootView, id);
      if (playPauseIcon == null) {
        break missingId;
      }

      id = R.id.recording_error;
      TextView recordingError = ViewBindings.findChildViewById(rootView, id);
      if (recordingError == null) {
        break missingId;
      }

      id = R.id.recording_label;
      TextView recordingLabel = ViewBindings.findChildViewById(rootView, id);
      if (recordingLabel == null) {
        break missingId;
      }

      id = R.id.recording_status_text;
      TextView recordingStatusText = ViewBindings.findChildViewById(rootView, id);
      if (recordingStatusText == null) {
        break missingId;
      }

      id = R.id.start_recording;
      LinearLayout startRecording = ViewBindings.findChildViewById(rootView, id);
      if (startRecording == null) {
        break missingId;
      }

      id = R.id.start_recording_icon;
      ImageView startRecordingIcon = ViewBindings.findChildViewById(rootView, id);
      if (startRecordingIcon == null) {
        break missingId;
      }

      id = R.id.start_recording_text;
      TextView startRecordingText = ViewBindings.findChildViewById(rootView, id);
      if (startRecordingText == null) {
        break missingId;
      }

      id = R.id.total_duration;
      TextView totalDuration = ViewBindings.findChildViewById(rootView, id);
      if (totalDuration == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the root cast throws ClassCastException
      // if the layout's root is not a LinearLayout.
      return new AudioRecordingBinding((LinearLayout) rootView, audioPlayerContainer, audioSeekBar,
          currentTime, deleteIcon, deleteRecordingButton, playPauseButton, playPauseIcon,
          recordingError, recordingLabel, recordingStatusText, startRecording, startRecordingIcon,
          startRecordingText, totalDuration);
    }
    // Turns the numeric id into its resource name so the message points at the layout entry; for
    // example, if recording_error and total_duration were both absent, the message names
    // recording_error because its lookup comes earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
