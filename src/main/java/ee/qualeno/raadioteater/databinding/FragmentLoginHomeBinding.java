/*
 * Holds the views of the fragment_login_home layout: six required children and the
 * ConstraintLayout root. Both inflate overloads end in bind. bind looks up every child by id and
 * builds the instance only if each lookup succeeds, so no public field is ever null. A missing
 * child stops the lookups and raises a NullPointerException that names its resource.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

@SuppressWarnings("rawtypes")
public final class FragmentLoginHomeBinding implements ViewBinding {
  /**
   * The same view bind received. getRoot returns it typed as ConstraintLayout, so callers get
   * layout-specific methods without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonDismiss;

  @NonNull
  public final Button buttonLogin;

  @NonNull
  public final Button buttonNewAccount;

  @NonNull
  public final RelativeLayout layoutNavigation;

  @NonNull
  public final TextView textviewHint;

  @NonNull
  public final TextView textviewTitle;

  private FragmentLoginHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonDismiss, @NonNull Button buttonLogin,
      @NonNull Button buttonNewAccount, @NonNull RelativeLayout layoutNavigation,
      @NonNull TextView textviewHint, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.buttonDismiss = buttonDismiss;
    this.buttonLogin = buttonLogin;
    this.buttonNewAccount = buttonNewAccount;
    this.layoutNavigation = layoutNavigation;
    this.textviewHint = textviewHint;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout root itself and not the
    // parent. Attaching, when requested, is done separately by addView.
    View root = inflater.inflate(R.layout.fragment_login_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginHomeBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order dismiss, login, newAccount, navigation, hint, title. The first
    // one that returns null sends control past the return statement, and id then names that view.
    missingId: {
      id = R.id.button_dismiss;
      ImageButton buttonDismiss = ViewBindings.findChildViewById(rootView, id);
      if (buttonDismiss == null) {
        break missingId;
      }

      id = R.id.button_login;
      Button buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.button_newAccount;
      Button buttonNewAccount = ViewBindings.findChildViewById(rootView, id);
      if (buttonNewAccount == null) {
        break missingId;
      }

      id = R.id.layout_navigation;
      RelativeLayout layoutNavigation = ViewBindings.findChildViewById(rootView, id);
      if (layoutNavigation == null) {
        break missingId;
      }

      id = R.id.textview_hint;
      TextView textviewHint = ViewBindings.findChildViewById(rootView, id);
      if (textviewHint == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // The root cast happens last, so a layout that lacks a child is reported as a missing view
      // even if its root type is also wrong.
      return new FragmentLoginHomeBinding((ConstraintLayout) rootView, buttonDismiss, buttonLogin,
          buttonNewAccount, layoutNavigation, textviewHint, textviewTitle);
    }
    // This code runs only after a break; a successful bind returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
