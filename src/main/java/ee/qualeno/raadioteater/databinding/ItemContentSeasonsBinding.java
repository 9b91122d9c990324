/*
 * Wraps a layout whose root is itself the RecyclerView, so no child lookup is made. bind casts the
 * given view and stores it twice, as the root and as recyclerviewData, and inflate feeds it a
 * freshly inflated view.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ee.qualeno.raadioteater.R;

/** Binding for item_content_seasons. */
@SuppressWarnings("rawtypes")
public final class ItemContentSeasonsBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * The same object as rootView; setting an adapter through either reference affects the one list.
   */
  @NonNull
  public final RecyclerView recyclerviewData;

  private ItemContentSeasonsBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerviewData) {
    this.rootView = rootView;
    this.recyclerviewData = recyclerviewData;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContentSeasonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContentSeasonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the RecyclerView root itself rather than the parent.
    View root = inflater.inflate(R.layout.item_content_seasons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContentSeasonsBinding bind(@NonNull View rootView) {
    // The root itself is recyclerview_data.
    RecyclerView recyclerviewData = (RecyclerView) rootView;
    // A root of any other type fails the cast with a ClassCastException; there is no missing-view
    // NullPointerException path here.
    return new ItemContentSeasonsBinding((RecyclerView) rootView, recyclerviewData);
  }
}
