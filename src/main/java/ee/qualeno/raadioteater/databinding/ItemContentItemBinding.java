/*
 * Binds a content list row: download and play/pause image buttons, a progress bar, a progress text
 * and a title beneath a ConstraintLayout root. All construction flows through bind, whether a
 * caller starts from inflate or from an existing view. bind resolves each child in sequence, and
 * the fields stay fixed for the life of the holder.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/** Binding for item_content_item. */
@SuppressWarnings("rawtypes")
public final class ItemContentItemBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which returns it typed as ConstraintLayout rather
   * than a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonDownload;

  @NonNull
  public final ImageButton buttonPlayPause;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final TextView textviewProgress;

  @NonNull
  public final TextView textviewTitle;

  private ItemContentItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonDownload, @NonNull ImageButton buttonPlayPause,
      @NonNull ProgressBar progressbar, @NonNull TextView textviewProgress,
      @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.buttonDownload = buttonDownload;
    this.buttonPlayPause = buttonPlayPause;
    this.progressbar = progressbar;
    this.textviewProgress = textviewProgress;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout attributes are not converted into layout
    // parameters, and the view stays detached until a caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so that bind receives the layout root itself. When
    // attachToParent is true, the addView call requires a non-null parent.
    View root = inflater.inflate(R.layout.item_content_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContentItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A row missing only textview_progress fails at the fourth check. The three earlier lookups
      // are then discarded, and the message names textview_progress.
      id = R.id.button_download;
      ImageButton buttonDownload = ViewBindings.findChildViewById(rootView, id);
      if (buttonDownload == null) {
        break missingId;
      }

      id = R.id.button_playPause;
      ImageButton buttonPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlayPause == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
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

      // Every child is present at this point; only a root that is not a ConstraintLayout can still
      // fail, through the cast.
      return new ItemContentItemBinding((ConstraintLayout) rootView, buttonDownload,
          buttonPlayPause, progressbar, textviewProgress, textviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
