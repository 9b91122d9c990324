/*
 * Binds fragment_profile into six typed views beneath a LinearLayout root: a user label and
 * button, a divider, the privacy-policy text, a list and an info text. bind resolves the six child
 * ids one after another and throws a NullPointerException naming the first missing one. Only when
 * all are found is the root cast and the binding built. Both inflate overloads also go through
 * this path.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/**
 * Binding for fragment_profile: user name and login button, page list, privacy link and app info.
 */
@SuppressWarnings("rawtypes")
public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Returned by getRoot; the six public views lie beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonUser;

  /**
   * Typed only as View, so any widget that carries the divider id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView privacyPolicyText;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TextView textviewInfo;

  @NonNull
  public final TextView textviewUser;

  private FragmentProfileBinding(@NonNull LinearLayout rootView, @NonNull Button buttonUser,
      @NonNull View divider, @NonNull TextView privacyPolicyText,
      @NonNull RecyclerView recyclerview, @NonNull TextView textviewInfo,
      @NonNull TextView textviewUser) {
    this.rootView = rootView;
    this.buttonUser = buttonUser;
    this.divider = divider;
    this.privacyPolicyText = privacyPolicyText;
    this.recyclerview = recyclerview;
    this.textviewInfo = textviewInfo;
    this.textviewUser = textviewUser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate with no parent; callers add getRoot themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind gets the layout root; parent must be non-null to attach.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so the throw names the one that failed. If textview_info and
    // textview_user are both missing, it reports textview_info.
    int id;
    // A null lookup breaks to the throw, which names the first missing view.
    missingId: {
      id = R.id.button_user;
      // Assigning the result to a Button casts it, so if this id is on a widget of another class
      // the code throws ClassCastException instead of reaching the missing-view message.
      Button buttonUser = ViewBindings.findChildViewById(rootView, id);
      if (buttonUser == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.privacy_policy_text;
      TextView privacyPolicyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.textview_info;
      TextView textviewInfo = ViewBindings.findChildViewById(rootView, id);
      if (textviewInfo == null) {
        break missingId;
      }

      id = R.id.textview_user;
      TextView textviewUser = ViewBindings.findChildViewById(rootView, id);
      if (textviewUser == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the LinearLayout cast is the last check.
      return new FragmentProfileBinding((LinearLayout) rootView, buttonUser, divider,
          privacyPolicyText, recyclerview, textviewInfo, textviewUser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
