/*
 * Wraps the fragment_home layout in typed fields under a FrameLayout root: the retry button, the
 * error block, the progress bar, the list and the swipe-to-refresh container. inflate always ends
 * in bind, which resolves the five ids in sequence. It throws a NullPointerException naming the
 * first id it cannot resolve, so a returned binding has every field set.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/**
 * Binding for fragment_home: the refreshable list, its progress bar and the error block with retry.
 */
@SuppressWarnings("rawtypes")
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Exposed through getRoot; the five public fields sit beneath it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonRetry;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final SwipeRefreshLayout swiper;

  private FragmentHomeBinding(@NonNull FrameLayout rootView, @NonNull Button buttonRetry,
      @NonNull LinearLayout layoutError, @NonNull ProgressBar progressbar,
      @NonNull RecyclerView recyclerview, @NonNull SwipeRefreshLayout swiper) {
    this.rootView = rootView;
    this.buttonRetry = buttonRetry;
    this.layoutError = layoutError;
    this.progressbar = progressbar;
    this.recyclerview = recyclerview;
    this.swiper = swiper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate; the caller attaches getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind gets the layout root; parent must be non-null to attach.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks to the throw, which names the first missing view.
    missingId: {
      id = R.id.button_retry;
      // Lookups search beneath the root. A root that is not a ViewGroup makes this first lookup
      // return null, so the error reports button_retry.
      Button buttonRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonRetry == null) {
        break missingId;
      }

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

      // Checked last: if every other view is present and only this one is missing, bind reports
      // swiper.
      id = R.id.swiper;
      SwipeRefreshLayout swiper = ViewBindings.findChildViewById(rootView, id);
      if (swiper == null) {
        break missingId;
      }

      // The cast happens only after every lookup has succeeded, so a root that is not a
      // FrameLayout but has all ids present throws ClassCastException instead.
      return new FragmentHomeBinding((FrameLayout) rootView, buttonRetry, layoutError, progressbar,
          recyclerview, swiper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name, in package:id/name form, is appended to the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
