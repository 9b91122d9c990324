/*
 * Collects the twenty required child views of the fragment_player layout, along with its
 * ConstraintLayout root, into one immutable object. Callers get an instance from inflate, which
 * inflates R.layout.fragment_player and forwards the root, or from bind on a root they already
 * hold. bind looks up the children one at a time in a fixed order, and the first one missing
 * aborts the whole binding with a NullPointerException that names it. Because every field is final
 * and set only in the private constructor, a returned binding always has all twenty views.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;

import ee.qualeno.raadioteater.R;

@SuppressWarnings("rawtypes")
public final class FragmentPlayerBinding implements ViewBinding {
  /**
   * The root given to bind; getRoot returns it, and it is the view a caller attaches or returns as
   * the fragment's content.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonDismiss;

  @NonNull
  public final ImageButton buttonDownload;

  @NonNull
  public final ImageButton buttonInfo;

  @NonNull
  public final ImageButton buttonNext;

  @NonNull
  public final ImageButton buttonPlayNext;

  @NonNull
  public final ImageButton buttonPlayPause;

  @NonNull
  public final ImageButton buttonPrevious;

  @NonNull
  public final ImageButton buttonToggleFavorite;

  @NonNull
  public final ImageButton buttonToggleSpeed;

  @NonNull
  public final CardView cardviewImage;

  @NonNull
  public final ImageView imageview;

  /**
   * A ConstraintLayout separate from rootView: it is found by its own id among the root's
   * descendants, not taken from the root itself.
   */
  @NonNull
  public final ConstraintLayout layoutNextBar;

  @NonNull
  public final ProgressBar progressbar;

  /**
   * A Material Components Slider rather than a framework SeekBar, so it needs that library's API
   * for its value and listeners.
   */
  @NonNull
  public final Slider sliderPlayback;

  @NonNull
  public final TextView textviewDuration;

  @NonNull
  public final TextView textviewNextDescription;

  @NonNull
  public final TextView textviewNextTitle;

  @NonNull
  public final TextView textviewPosition;

  @NonNull
  public final TextView textviewTitle1;

  @NonNull
  public final TextView textviewTitle2;

  /**
   * Only stores the references. The constructor is private, and bind has already checked every
   * argument for null.
   */
  private FragmentPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonDismiss, @NonNull ImageButton buttonDownload,
      @NonNull ImageButton buttonInfo, @NonNull ImageButton buttonNext,
      @NonNull ImageButton buttonPlayNext, @NonNull ImageButton buttonPlayPause,
      @NonNull ImageButton buttonPrevious, @NonNull ImageButton buttonToggleFavorite,
      @NonNull ImageButton buttonToggleSpeed, @NonNull CardView cardviewImage,
      @NonNull ImageView imageview, @NonNull ConstraintLayout layoutNextBar,
      @NonNull ProgressBar progressbar, @NonNull Slider sliderPlayback,
      @NonNull TextView textviewDuration, @NonNull TextView textviewNextDescription,
      @NonNull TextView textviewNextTitle, @NonNull TextView textviewPosition,
      @NonNull TextView textviewTitle1, @NonNull TextView textviewTitle2) {
    this.rootView = rootView;
    this.buttonDismiss = buttonDismiss;
    this.buttonDownload = buttonDownload;
    this.buttonInfo = buttonInfo;
    this.buttonNext = buttonNext;
    this.buttonPlayNext = buttonPlayNext;
    this.buttonPlayPause = buttonPlayPause;
    this.buttonPrevious = buttonPrevious;
    this.buttonToggleFavorite = buttonToggleFavorite;
    this.buttonToggleSpeed = buttonToggleSpeed;
    this.cardviewImage = cardviewImage;
    this.imageview = imageview;
    this.layoutNextBar = layoutNextBar;
    this.progressbar = progressbar;
    this.sliderPlayback = sliderPlayback;
    this.textviewDuration = textviewDuration;
    this.textviewNextDescription = textviewNextDescription;
    this.textviewNextTitle = textviewNextTitle;
    this.textviewPosition = textviewPosition;
    this.textviewTitle1 = textviewTitle1;
    this.textviewTitle2 = textviewTitle2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching; the caller has to place
    // getRoot in a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root because attachToRoot is false; the parent, if given,
    // only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_player, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so parent must be non-null in that case, or
      // addView throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerBinding bind(@NonNull View rootView) {
    int id;
    // The twenty lookups run in a fixed order, and the first null breaks out of this block with id
    // still holding that view's resource. For example, if every button is found but cardview_image
    // is missing, the message names cardview_image and the later lookups never run.
    missingId: {
      id = R.id.button_dismiss;
      ImageButton buttonDismiss = ViewBindings.findChildViewById(rootView, id);
      if (buttonDismiss == null) {
        break missingId;
      }

      id = R.id.button_download;
      ImageButton buttonDownload = ViewBindings.findChildViewById(rootView, id);
      if (buttonDownload == null) {
        break missingId;
      }

      id = R.id.button_info;
      ImageButton buttonInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonInfo == null) {
        break missingId;
      }

      id = R.id.button_next;
      ImageButton buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.button_playNext;
      ImageButton buttonPlayNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlayNext == null) {
        break missingId;
      }

      id = R.id.button_playPause;
      ImageButton buttonPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlayPause == null) {
        break missingId;
      }

      id = R.id.button_previous;
      ImageButton buttonPrevious = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrevious == null) {
        break missingId;
      }

      id = R.id.button_toggleFavorite;
      ImageButton buttonToggleFavorite = ViewBindings.findChildViewById(rootView, id);
      if (buttonToggleFavorite == null) {
        break missingId;
      }

      id = R.id.button_toggleSpeed;
      ImageButton buttonToggleSpeed = ViewBindings.findChildViewById(rootView, id);
      if (buttonToggleSpeed == null) {
        break missingId;
      }

      id = R.id.cardview_image;
      CardView cardviewImage = ViewBindings.findChildViewById(rootView, id);
      if (cardviewImage == null) {
        break missingId;
      }

      id = R.id.imageview;
      ImageView imageview = ViewBindings.findChildViewById(rootView, id);
      if (imageview == null) {
        break missingId;
      }

      id = R.id.layout_nextBar;
      // Looked up like the other children, so if the layout's nextBar container is missing,
      // binding fails even though its contents are checked separately.
      ConstraintLayout layoutNextBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutNextBar == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.slider_playback;
      Slider sliderPlayback = ViewBindings.findChildViewById(rootView, id);
      if (sliderPlayback == null) {
        break missingId;
      }

      id = R.id.textview_duration;
      TextView textviewDuration = ViewBindings.findChildViewById(rootView, id);
      if (textviewDuration == null) {
        break missingId;
      }

      id = R.id.textview_nextDescription;
      TextView textviewNextDescription = ViewBindings.findChildViewById(rootView, id);
      if (textviewNextDescription == null) {
        break missingId;
      }

      id = R.id.textview_nextTitle;
      TextView textviewNextTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewNextTitle == null) {
        break missingId;
      }

      id = R.id.textview_position;
      TextView textviewPosition = ViewBindings.findChildViewById(rootView, id);
      if (textviewPosition == null) {
        break missingId;
      }

      id = R.id.textview_title1;
      TextView textviewTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle1 == null) {
        break missingId;
      }

      id = R.id.textview_title2;
      TextView textviewTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle2 == null) {
        break missingId;
      }

      // The root is cast after all twenty lookups succeed; a root of another type would throw
      // ClassCastException here rather than the missing-view error.
      return new FragmentPlayerBinding((ConstraintLayout) rootView, buttonDismiss, buttonDownload,
          buttonInfo, buttonNext, buttonPlayNext, buttonPlayPause, buttonPrevious,
          buttonToggleFavorite, buttonToggleSpeed, cardviewImage, imageview, layoutNextBar,
          progressbar, sliderPlayback, textviewDuration, textviewNextDescription,
          textviewNextTitle, textviewPosition, textviewTitle1, textviewTitle2);
    }
    // Reached only through a break. getResourceName turns the stored id into a package:type/entry
    // name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
