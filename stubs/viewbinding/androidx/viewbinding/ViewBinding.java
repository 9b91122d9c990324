// Stand-in of AndroidX's view-binding runtime (androidx.databinding:viewbinding is served by no registry reached here).
package androidx.viewbinding;

import android.view.View;

/** A binding holds the root view of the layout it was inflated from. */
public interface ViewBinding {
  View getRoot();
}
