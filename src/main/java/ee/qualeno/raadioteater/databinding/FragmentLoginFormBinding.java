/*
 * Gives typed access to the views of the fragment_login_form layout so callers can use them
 * without repeated id lookups. inflate builds the layout and hands its root to bind, or a caller
 * can pass an existing root to bind directly. bind finds ten required child views by id in a fixed
 * order and creates the object only when all of them exist; otherwise it throws an error naming
 * the first id it could not find. The references never change afterwards, and getRoot returns the
 * ConstraintLayout that holds them.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/**
 * The constructor is private, so instances come only from bind, either directly or through
 * inflate.
 */
@SuppressWarnings("rawtypes")
public final class FragmentLoginFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final ImageButton buttonDismiss;

  @NonNull
  public final Button buttonForgotPassword;

  @NonNull
  public final Button buttonLogin;

  @NonNull
  public final EditText edittextEmail;

  @NonNull
  public final EditText edittextPassword;

  @NonNull
  public final RelativeLayout layoutNavigation;

  @NonNull
  public final TextView textviewEmail;

  @NonNull
  public final TextView textviewPassword;

  @NonNull
  public final TextView textviewTitle;

  private FragmentLoginFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonBack, @NonNull ImageButton buttonDismiss,
      @NonNull Button buttonForgotPassword, @NonNull Button buttonLogin,
      @NonNull EditText edittextEmail, @NonNull EditText edittextPassword,
      @NonNull RelativeLayout layoutNavigation, @NonNull TextView textviewEmail,
      @NonNull TextView textviewPassword, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonDismiss = buttonDismiss;
    this.buttonForgotPassword = buttonForgotPassword;
    this.buttonLogin = buttonLogin;
    this.edittextEmail = edittextEmail;
    this.edittextPassword = edittextPassword;
    this.layoutNavigation = layoutNavigation;
    this.textviewEmail = textviewEmail;
    this.textviewPassword = textviewPassword;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginFormBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached anywhere, and the caller must add getRoot to a view
    // tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when the view is not attached, so the inflater can build layout
    // params for the root from it; any attaching is done by hand on the next lines.
    View root = inflater.inflate(R.layout.fragment_login_form, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginFormBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, and a failed lookup breaks to the code after this
    // block, so id still holds the view that was missing. Checking stops at the first gap: if
    // button_back is found but button_dismiss is not, the message names button_dismiss and nothing
    // after it is checked.
    missingId: {
      id = R.id.button_back;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_dismiss;
      ImageButton buttonDismiss = ViewBindings.findChildViewById(rootView, id);
      if (buttonDismiss == null) {
        break missingId;
      }

      id = R.id.button_forgotPassword;
      Button buttonForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (buttonForgotPassword == null) {
        break missingId;
      }

      id = R.id.button_login;
      Button buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.edittext_email;
      EditText edittextEmail = ViewBindings.findChildViewById(rootView, id);
      if (edittextEmail == null) {
        break missingId;
      }

      id = R.id.edittext_password;
      EditText edittextPassword = ViewBindings.findChildViewById(rootView, id);
      if (edittextPassword == null) {
        break missingId;
      }

      id = R.id.layout_navigation;
      RelativeLayout layoutNavigation = ViewBindings.findChildViewById(rootView, id);
      if (layoutNavigation == null) {
        break missingId;
      }

      id = R.id.textview_email;
      TextView textviewEmail = ViewBindings.findChildViewById(rootView, id);
      if (textviewEmail == null) {
        break missingId;
      }

      id = R.id.textview_password;
      TextView textviewPassword = ViewBindings.findChildViewById(rootView, id);
      if (textviewPassword == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // The cast runs only after all ten children are found; a root that is not a ConstraintLayout
      // then fails with ClassCastException instead of the missing-view error.
      return new FragmentLoginFormBinding((ConstraintLayout) rootView, buttonBack, buttonDismiss,
          buttonForgotPassword, buttonLogin, edittextEmail, edittextPassword, layoutNavigation,
          textviewEmail, textviewPassword, textviewTitle);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
