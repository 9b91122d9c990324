/*
 * Inflates or binds the activity_main layout and hands out its four views as typed final fields.
 * Both inflate overloads end in bind, which looks up each view by id under the root in a fixed
 * order. It either builds the binding or throws, naming the first id it could not find. The root
 * must be a LinearLayout, because bind casts it before returning.
 */
package ee.qualeno.raadioteater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import ee.qualeno.raadioteater.R;

/**
 * Binding for activity_main: toolbar, page pager, player bar container and tab bar.
 */
@SuppressWarnings("rawtypes")
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The layout root, reachable only through getRoot; the four public fields are views beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentContainerView fragmentPlayerBar;

  @NonNull
  public final TabLayout tablayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager2 viewpager;

  /**
   * Private, so instances come only from bind after every lookup has succeeded, and no field is
   * ever null.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentContainerView fragmentPlayerBar, @NonNull TabLayout tablayout,
      @NonNull Toolbar toolbar, @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.fragmentPlayerBar = fragmentPlayerBar;
    this.tablayout = tablayout;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout parameters written on the root in XML are not applied and
    // the result is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind gets the layout root; parent must be non-null to attach.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks to the throw, which names the first missing view.
    missingId: {
      id = R.id.fragment_player_bar;
      // The lookup searches the root's children and their subtrees, not rootView itself. If both
      // this view and the tab bar were missing, the message would name fragment_player_bar because
      // it is checked first.
      FragmentContainerView fragmentPlayerBar = ViewBindings.findChildViewById(rootView, id);
      if (fragmentPlayerBar == null) {
        break missingId;
      }

      id = R.id.tablayout;
      TabLayout tablayout = ViewBindings.findChildViewById(rootView, id);
      if (tablayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // A root of any other ViewGroup type passes every lookup and then fails here with a
      // ClassCastException.
      return new ActivityMainBinding((LinearLayout) rootView, fragmentPlayerBar, tablayout, toolbar,
          viewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
