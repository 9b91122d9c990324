/*
 * Wraps an inflated category header row, keeping its LinearLayout root, a back image button and a
 * title text view. Inflation goes through the three-argument inflate, which hands the new view to
 * bind. bind resolves the two children by id in a fixed order and throws a NullPointerException
 * naming the first one absent.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/** Binding for item_category_header. */
@SuppressWarnings("rawtypes")
public final class ItemCategoryHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final TextView textviewTitle;

  private ItemCategoryHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageButton buttonBack,
      @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the returned view is the layout's own root. A
    // parent given here only supplies layout parameters, and attaching afterwards requires that
    // parent to be non-null.
    View root = inflater.inflate(R.layout.item_category_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The back button is checked before the title, so a layout lacking both reports button_back.
      id = R.id.button_back;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both children are found, so a wrong root type
      // shows up as a ClassCastException rather than a missing-view message.
      return new ItemCategoryHeaderBinding((LinearLayout) rootView, buttonBack, textviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
