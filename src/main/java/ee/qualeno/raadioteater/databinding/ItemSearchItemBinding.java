/*
 * Binds item_search_item, a LinearLayout root with a title TextView and a RecyclerView for the
 * items. The inflate overloads create the layout and hand it to bind. bind looks up the list first
 * and then the title. It throws NullPointerException naming the first ID it cannot find, and
 * otherwise wraps all three views in a binding. Unlike most home-item bindings, the root here is a
 * LinearLayout, so bind casts to that type.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/** Binding for item_search_item. */
@SuppressWarnings("rawtypes")
public final class ItemSearchItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewData;

  @NonNull
  public final TextView textviewTitle;

  private ItemSearchItemBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerviewData, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.recyclerviewData = recyclerviewData;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent size the root without adding it; addView
    // handles the attach case.
    View root = inflater.inflate(R.layout.item_search_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchItemBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of the labeled block with id naming that view; the list is
    // checked before the title.
    missingId: {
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

      // The cast fails if the root is not a LinearLayout.
      return new ItemSearchItemBinding((LinearLayout) rootView, recyclerviewData, textviewTitle);
    }
    // Reports the missing view by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
