/*
 * Binds one category cell: a ConstraintLayout root holding an image view and a title. Callers
 * either inflate the layout through inflate, which always passes the new view to bind, or call
 * bind directly on an already inflated view of the same layout. Both routes end in the same id
 * lookups and the same exception when a child is absent.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/** Binding for item_category_item. */
@SuppressWarnings("rawtypes")
public final class ItemCategoryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageview;

  @NonNull
  public final TextView textviewTitle;

  private ItemCategoryItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageview,
      @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.imageview = imageview;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and attaching by hand keeps the returned view as the layout root rather
    // than the parent, which bind needs for its lookups and cast.
    View root = inflater.inflate(R.layout.item_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageview;
      ImageView imageview = ViewBindings.findChildViewById(rootView, id);
      if (imageview == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // Casting to ConstraintLayout ties this binding to the layout's root type; a view with a
      // different root throws ClassCastException even when both children are found.
      return new ItemCategoryItemBinding((ConstraintLayout) rootView, imageview, textviewTitle);
    }
    // Reached only through a break, so id is the first of imageview and textview_title whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
