/*
 * Binds the fragment_page_section layout, whose only required child is a RecyclerView under a
 * ConstraintLayout root. inflate creates the layout and passes it to bind. bind checks for the
 * list and either returns a binding holding it or throws an exception that names the missing id.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

@SuppressWarnings("rawtypes")
public final class FragmentPageSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewData;

  private FragmentPageSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerviewData) {
    this.rootView = rootView;
    this.recyclerviewData = recyclerviewData;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPageSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPageSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_page_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPageSectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before the search so that, if the search fails, the exception below can report
      // this resource.
      id = R.id.recyclerview_data;
      RecyclerView recyclerviewData = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewData == null) {
        break missingId;
      }

      // The root is cast only after the child is found; a root that is not a ConstraintLayout
      // fails here with ClassCastException.
      return new FragmentPageSectionBinding((ConstraintLayout) rootView, recyclerviewData);
    }
    // The labelled block and the shared id follow the same pattern as the larger bindings, even
    // though there is just one view to check here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
