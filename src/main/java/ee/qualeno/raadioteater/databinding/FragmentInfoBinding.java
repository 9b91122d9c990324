/*
 * Gives typed access to the fragment_info views under a LinearLayout root: a dismiss button and
 * three text views for the title, subtitle and description. Instances are built only through bind,
 * which resolves the ids in the order the fields are declared and throws on the first missing one.
 * inflate only produces the root view and passes it on.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/**
 * Binding for fragment_info: dismiss button, headings and description.
 */
@SuppressWarnings("rawtypes")
public final class FragmentInfoBinding implements ViewBinding {
  /**
   * The same view that bind received; getRoot returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonDismiss;

  @NonNull
  public final TextView textviewDescription;

  @NonNull
  public final TextView textviewSubtitle;

  @NonNull
  public final TextView textviewTitle;

  /**
   * Private; every field is assigned from a lookup result that was checked to be non-null.
   */
  private FragmentInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageButton buttonDismiss,
      @NonNull TextView textviewDescription, @NonNull TextView textviewSubtitle,
      @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.buttonDismiss = buttonDismiss;
    this.textviewDescription = textviewDescription;
    this.textviewSubtitle = textviewSubtitle;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so XML layout parameters on the root are ignored and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind gets the layout root; parent must be non-null to attach.
    View root = inflater.inflate(R.layout.fragment_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInfoBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so the throw below can name whichever id failed.
    int id;
    // A null lookup breaks to the throw, which names the first missing view.
    missingId: {
      id = R.id.button_dismiss;
      ImageButton buttonDismiss = ViewBindings.findChildViewById(rootView, id);
      if (buttonDismiss == null) {
        break missingId;
      }

      id = R.id.textview_description;
      // The text views are checked as description, subtitle, title, so if both subtitle and title
      // are absent the message names textview_subtitle.
      TextView textviewDescription = ViewBindings.findChildViewById(rootView, id);
      if (textviewDescription == null) {
        break missingId;
      }

      id = R.id.textview_subtitle;
      TextView textviewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewSubtitle == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // The final cast; a root of another type passes all lookups and then throws
      // ClassCastException.
      return new FragmentInfoBinding((LinearLayout) rootView, buttonDismiss, textviewDescription,
          textviewSubtitle, textviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
