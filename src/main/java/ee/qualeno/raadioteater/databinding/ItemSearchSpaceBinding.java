/*
 * Binds item_search_space, a layout consisting only of a Space view, so the binding exposes
 * nothing beyond getRoot. bind just casts the view without any lookup and cannot throw the
 * missing-view error. The inflate overloads create the layout and call bind.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ee.qualeno.raadioteater.R;

/** Binding for item_search_space. */
@SuppressWarnings("rawtypes")
public final class ItemSearchSpaceBinding implements ViewBinding {
  @NonNull
  private final Space rootView;

  private ItemSearchSpaceBinding(@NonNull Space rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Space getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout parameters only; the view is added to it below when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_search_space, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchSpaceBinding bind(@NonNull View rootView) {
    // The root must be a Space, otherwise the cast throws ClassCastException.
    return new ItemSearchSpaceBinding((Space) rootView);
  }
}
