/*
 * Binds item_home_progress, a ConstraintLayout row with a play/pause ImageButton, an image and
 * three TextViews for title, description and progress. The inflate overloads create the layout and
 * pass its root to bind. bind checks five child IDs in a fixed order and builds the binding only
 * when all of them are found. The first missing view in that order is the one named in the thrown
 * NullPointerException, so a layout lacking both the button and the title reports the button. The
 * fields are final public references that callers set content on directly.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/** Binding for item_home_progress. */
@SuppressWarnings("rawtypes")
public final class ItemHomeProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonPlayPause;

  @NonNull
  public final ImageView imageview;

  @NonNull
  public final TextView textviewDescription;

  @NonNull
  public final TextView textviewProgress;

  @NonNull
  public final TextView textviewTitle;

  private ItemHomeProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonPlayPause, @NonNull ImageView imageview,
      @NonNull TextView textviewDescription, @NonNull TextView textviewProgress,
      @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.buttonPlayPause = buttonPlayPause;
    this.imageview = imageview;
    this.textviewDescription = textviewDescription;
    this.textviewProgress = textviewProgress;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only lends layout parameters; the explicit addView
    // covers the attach case.
    View root = inflater.inflate(R.layout.item_home_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeProgressBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in this order: button, image, description, progress, title. id is reassigned
    // before each one so that on a break it holds the ID that failed.
    missingId: {
      id = R.id.button_playPause;
      ImageButton buttonPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlayPause == null) {
        break missingId;
      }

      id = R.id.imageview;
      ImageView imageview = ViewBindings.findChildViewById(rootView, id);
      if (imageview == null) {
        break missingId;
      }

      id = R.id.textview_description;
      TextView textviewDescription = ViewBindings.findChildViewById(rootView, id);
      if (textviewDescription == null) {
        break missingId;
      }

      id = R.id.textview_progress;
      TextView textviewProgress = ViewBindings.findChildViewById(rootView, id);
      if (textviewProgress == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // Only non-null lookups reach this constructor. The cast fails with ClassCastException if
      // the root is not a ConstraintLayout.
      return new ItemHomeProgressBinding((ConstraintLayout) rootView, buttonPlayPause, imageview,
          textviewDescription, textviewProgress, textviewTitle);
    }
    // Converts the failing ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
