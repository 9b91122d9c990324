/*
 * Binds item_tag, whose layout is a single Button that is both the root and buttonAction. bind
 * casts the given view without any ID lookup, so a non-Button root fails the cast rather than
 * raising a missing-view error. The inflate overloads create the layout and call bind.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ee.qualeno.raadioteater.R;

/** Binding for item_tag. */
@SuppressWarnings("rawtypes")
public final class ItemTagBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button buttonAction;

  private ItemTagBinding(@NonNull Button rootView, @NonNull Button buttonAction) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout parameters; addView attaches
    // when requested.
    View root = inflater.inflate(R.layout.item_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTagBinding bind(@NonNull View rootView) {
    // The root itself is button_action.
    Button buttonAction = (Button) rootView;
    // The root and buttonAction refer to the same Button, so a click listener set on either acts
    // on one widget.
    return new ItemTagBinding((Button) rootView, buttonAction);
  }
}
