/*
 * Binds item_profile, whose whole layout is one TextView: the root and textviewTitle are the same
 * object. No ID lookup takes place, so bind never throws the missing-view error. A root that is
 * not a TextView fails the cast instead.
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

/** Binding for item_profile. */
@SuppressWarnings("rawtypes")
public final class ItemProfileBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textviewTitle;

  private ItemProfileBinding(@NonNull TextView rootView, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; addView attaches only when asked, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfileBinding bind(@NonNull View rootView) {
    // The root itself is textview_title.
    TextView textviewTitle = (TextView) rootView;
    // Both fields receive the same view, so text set through textviewTitle or through getRoot
    // lands on one widget.
    return new ItemProfileBinding((TextView) rootView, textviewTitle);
  }
}
