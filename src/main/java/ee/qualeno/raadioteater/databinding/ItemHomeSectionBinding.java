/*
 * Binds item_home_section, a ConstraintLayout holding a section title, a "view all" Button and a
 * RecyclerView for the section's items. The inflate overloads create the layout and hand its root
 * to bind. bind resolves all three children by ID and throws NullPointerException naming the first
 * missing one. BrowseTest finds a section row by the text of textview_title and clicks
 * button_viewAll in that row to open a category.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/** Binding for item_home_section. */
@SuppressWarnings("rawtypes")
public final class ItemHomeSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonViewAll;

  @NonNull
  public final RecyclerView recyclerviewData;

  @NonNull
  public final TextView textviewTitle;

  private ItemHomeSectionBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonViewAll,
      @NonNull RecyclerView recyclerviewData, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.buttonViewAll = buttonViewAll;
    this.recyclerviewData = recyclerviewData;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the parent only contributes layout
    // parameters unless attachToParent adds the view below.
    View root = inflater.inflate(R.layout.item_home_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeSectionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that fails breaks out with id set to the missing ID. The order is button, list,
    // title.
    missingId: {
      id = R.id.button_viewAll;
      Button buttonViewAll = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewAll == null) {
        break missingId;
      }

      id = R.id.recyclerview_data;
      RecyclerView recyclerviewData = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewData == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // All three views were found, so the binding is built around the root, cast to
      // ConstraintLayout.
      return new ItemHomeSectionBinding((ConstraintLayout) rootView, buttonViewAll,
          recyclerviewData, textviewTitle);
    }
    // Reports the missing view by resource name, not by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
