/*
 * Exposes the views of the fragment_player_bar layout, whose root is a RelativeLayout and not a
 * ConstraintLayout as in the other bindings. inflate creates that layout and calls bind. bind
 * finds seven required children: two buttons, an image, a card, a text container and two text
 * views. The binding exists only if all seven are present; otherwise the first one missing is
 * reported in a NullPointerException.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

@SuppressWarnings("rawtypes")
public final class FragmentPlayerBarBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout, so getRoot's return type differs from the sibling bindings, and
   * callers that expect a ConstraintLayout root will not compile against it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonExpand;

  @NonNull
  public final ImageButton buttonPlayPause;

  /**
   * Bound through the id imageview, which is a resource name that fragment_player also uses.
   */
  @NonNull
  public final ImageView imageview;

  @NonNull
  public final CardView layoutCard;

  @NonNull
  public final LinearLayout layoutText;

  @NonNull
  public final TextView textviewDetail;

  @NonNull
  public final TextView textviewTitle;

  private FragmentPlayerBarBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonExpand,
      @NonNull ImageButton buttonPlayPause, @NonNull ImageView imageview,
      @NonNull CardView layoutCard, @NonNull LinearLayout layoutText,
      @NonNull TextView textviewDetail, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.buttonExpand = buttonExpand;
    this.buttonPlayPause = buttonPlayPause;
    this.imageview = imageview;
    this.layoutCard = layoutCard;
    this.layoutText = layoutText;
    this.textviewDetail = textviewDetail;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is false, the parent is used only to build layout params for the root,
    // and the returned binding is not yet in any view tree.
    View root = inflater.inflate(R.layout.fragment_player_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerBarBinding bind(@NonNull View rootView) {
    int id;
    // The lookups follow the constructor's parameter order, and the first null ends the block with
    // id still holding that view's resource.
    missingId: {
      id = R.id.button_expand;
      Button buttonExpand = ViewBindings.findChildViewById(rootView, id);
      if (buttonExpand == null) {
        break missingId;
      }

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

      id = R.id.layout_card;
      CardView layoutCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutCard == null) {
        break missingId;
      }

      id = R.id.layout_text;
      LinearLayout layoutText = ViewBindings.findChildViewById(rootView, id);
      if (layoutText == null) {
        break missingId;
      }

      id = R.id.textview_detail;
      TextView textviewDetail = ViewBindings.findChildViewById(rootView, id);
      if (textviewDetail == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // This cast needs the layout root to be a RelativeLayout; it is checked only after all seven
      // children have been found.
      return new FragmentPlayerBarBinding((RelativeLayout) rootView, buttonExpand, buttonPlayPause,
          imageview, layoutCard, layoutText, textviewDetail, textviewTitle);
    }
    // getResourceName produces a package:type/entry string, so the message shows the id's name and
    // not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
