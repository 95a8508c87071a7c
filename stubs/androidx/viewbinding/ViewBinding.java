/*
 * Stand-in for androidx.viewbinding:viewbinding, which the registry does not serve: the one-method
 * interface that the app's view-binding classes implement.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
