/*
 * Maps the fragment_history layout to typed fields rooted at a ConstraintLayout: a back button,
 * the list and an empty-list label. inflate produces a detached or attached root and always hands
 * it to bind. bind tries the ids in a fixed order and stops at the first one it cannot find,
 * throwing instead of returning a partial binding.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/**
 * Binding for fragment_history: back button, list and empty label.
 */
@SuppressWarnings("rawtypes")
public final class FragmentHistoryBinding implements ViewBinding {
  /**
   * Private; read through getRoot, whose return type is the concrete ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TextView textviewNoData;

  private FragmentHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonBack, @NonNull RecyclerView recyclerview,
      @NonNull TextView textviewNoData) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.recyclerview = recyclerview;
    this.textviewNoData = textviewNoData;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root's XML layout parameters are dropped and the result is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind gets the layout root; parent must be non-null to attach.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the lookup that failed.
    int id;
    // A null lookup breaks to the throw, which names the first missing view.
    missingId: {
      id = R.id.button_back;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      // Takes the first match found while walking the root's children in order, so if an earlier
      // child holds this id, a duplicate deeper in a later child is never reached.
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.textview_no_data;
      TextView textviewNoData = ViewBindings.findChildViewById(rootView, id);
      if (textviewNoData == null) {
        break missingId;
      }

      return new FragmentHistoryBinding((ConstraintLayout) rootView, buttonBack, recyclerview,
          textviewNoData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
