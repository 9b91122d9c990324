/*
 * Holds typed references to the search layout's views: a query text field and a result list under
 * a LinearLayout root. Both inflate overloads end in bind, which finds each child by resource id
 * and either builds the holder or throws. The references are final and set once in the private
 * constructor, so callers read them from the public fields.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/**
 * Binding for fragment_search: the query field and the result list.
 */
@SuppressWarnings("rawtypes")
public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText edittextSearch;

  @NonNull
  public final RecyclerView recyclerview;

  private FragmentSearchBinding(@NonNull LinearLayout rootView, @NonNull EditText edittextSearch,
      @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.edittextSearch = edittextSearch;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout attributes on the root element are not turned into layout
    // parameters, and the view stays detached until a caller adds getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind gets the layout root; parent must be non-null to attach.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks to the throw, which names the first missing view.
    missingId: {
      // Lookups run in this order, so if both views are absent the message names edittext_search
      // rather than recyclerview.
      id = R.id.edittext_search;
      EditText edittextSearch = ViewBindings.findChildViewById(rootView, id);
      if (edittextSearch == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type fails here
      // with a ClassCastException instead of the missing-view error.
      return new FragmentSearchBinding((LinearLayout) rootView, edittextSearch, recyclerview);
    }
    // id still holds the value set just before the failed lookup, so the reported resource name
    // matches the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
