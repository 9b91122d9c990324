/*
 * Gives typed access to a LinearLayout row holding a favorite button and an info button. bind
 * looks up both among the root's descendants and returns the holder only when both exist. inflate
 * wraps inflation of the layout around that same bind call.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/** Binding for item_content_actions. */
@SuppressWarnings("rawtypes")
public final class ItemContentActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonFavorite;

  @NonNull
  public final Button buttonInfo;

  private ItemContentActionsBinding(@NonNull LinearLayout rootView, @NonNull Button buttonFavorite,
      @NonNull Button buttonInfo) {
    this.rootView = rootView;
    this.buttonFavorite = buttonFavorite;
    this.buttonInfo = buttonInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContentActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the layout attributes on the root element are not applied,
    // and the caller must add the root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContentActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_content_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContentActionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If button_favorite is missing, the method stops here and button_info is never looked up.
      id = R.id.button_favorite;
      Button buttonFavorite = ViewBindings.findChildViewById(rootView, id);
      if (buttonFavorite == null) {
        break missingId;
      }

      id = R.id.button_info;
      Button buttonInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonInfo == null) {
        break missingId;
      }

      // Both buttons were found, so the only failure left is the cast, which requires the layout
      // root to be a LinearLayout.
      return new ItemContentActionsBinding((LinearLayout) rootView, buttonFavorite, buttonInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
