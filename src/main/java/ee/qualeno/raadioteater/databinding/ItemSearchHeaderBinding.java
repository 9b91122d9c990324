/*
 * Binds item_search_header, a layout made of a single TextView that serves as both the root and
 * textviewTitle. bind only casts the given view, so no missing-ID exception is possible here. A
 * view of another type fails with ClassCastException. The inflate overloads create the layout and
 * then call bind.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ee.qualeno.raadioteater.R;

/** Binding for item_search_header. */
@SuppressWarnings("rawtypes")
public final class ItemSearchHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textviewTitle;

  private ItemSearchHeaderBinding(@NonNull TextView rootView, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout parameters only; attaching is done by the addView below when
    // requested.
    View root = inflater.inflate(R.layout.item_search_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchHeaderBinding bind(@NonNull View rootView) {
    // The root itself is textview_title.
    TextView textviewTitle = (TextView) rootView;
    // The same TextView object is stored twice, once as the root and once as the title.
    return new ItemSearchHeaderBinding((TextView) rootView, textviewTitle);
  }
}
