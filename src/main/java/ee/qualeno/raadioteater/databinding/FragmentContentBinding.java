/*
 * Binds fragment_content to three typed views under a FrameLayout root: the error block, a
 * progress bar and the list. Both inflate forms lead into bind, which checks the ids one after
 * another. It returns a binding only once all three are found, so callers never see a partly
 * filled instance.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/**
 * Binding for fragment_content: the list, its progress bar and the error block.
 */
@SuppressWarnings("rawtypes")
public final class FragmentContentBinding implements ViewBinding {
  /**
   * The same view that was passed to bind; getRoot returns it unchanged.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final RecyclerView recyclerview;

  private FragmentContentBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout layoutError,
      @NonNull ProgressBar progressbar, @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.layoutError = layoutError;
    this.progressbar = progressbar;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the root's XML layout parameters are ignored and the view comes back
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind gets the layout root; parent must be non-null to attach.
    View root = inflater.inflate(R.layout.fragment_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContentBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks to the throw, which names the first missing view.
    missingId: {
      // Only the root's children and their subtrees are searched, so an id carried by the root
      // itself counts as missing.
      id = R.id.layout_error;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // The order of the checks decides the message: if the progress bar and the list are both
      // absent, the error names progressbar.
      return new FragmentContentBinding((FrameLayout) rootView, layoutError, progressbar,
          recyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the int id into its package:type/name form for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
