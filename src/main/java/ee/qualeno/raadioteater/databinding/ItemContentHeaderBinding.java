/*
 * Holds the views of a content header: a back button, a card wrapping an image, the image itself,
 * a description and a title, all under a ConstraintLayout root. inflate produces the view and
 * forwards it to bind. bind checks the five children one by one, in a fixed order, before calling
 * the private constructor. The constructor is reachable only from bind, so every instance has all
 * five references set.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ee.qualeno.raadioteater.R;

/** Binding for item_content_header. */
@SuppressWarnings("rawtypes")
public final class ItemContentHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final CardView cardviewImage;

  @NonNull
  public final ImageView imageview;

  @NonNull
  public final TextView textviewDescription;

  @NonNull
  public final TextView textviewTitle;

  private ItemContentHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonBack, @NonNull CardView cardviewImage,
      @NonNull ImageView imageview, @NonNull TextView textviewDescription,
      @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.cardviewImage = cardviewImage;
    this.imageview = imageview;
    this.textviewDescription = textviewDescription;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContentHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and attaching by hand keeps the returned view as the
    // layout root rather than the parent, which bind needs for its lookups and root cast.
    // Attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.item_content_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContentHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The checks run in order: button_back, cardview_image, imageview, textview_description,
      // textview_title. If cardview_image and textview_title are both absent, the exception names
      // cardview_image, because the break happens at the second check.
      id = R.id.button_back;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.cardview_image;
      CardView cardviewImage = ViewBindings.findChildViewById(rootView, id);
      if (cardviewImage == null) {
        break missingId;
      }

      // imageview is searched from the root, not from inside the card. It is found wherever it
      // sits among the root's descendants.
      id = R.id.imageview;
      ImageView imageview = ViewBindings.findChildViewById(rootView, id);
      if (imageview == null) {
        break missingId;
      }

      id = R.id.textview_description;
      TextView textviewDescription = ViewBindings.findChildViewById(rootView, id);
      if (textviewDescription == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // All five lookups have succeeded here; the root cast is the last step that can fail.
      return new ItemContentHeaderBinding((ConstraintLayout) rootView, buttonBack, cardviewImage,
          imageview, textviewDescription, textviewTitle);
    }
    // id holds the constant assigned just before the lookup that broke out, so the message names
    // exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
