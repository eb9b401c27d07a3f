// Stand-in for AndroidX View Binding's ViewBinding (not served here): a binding hands out its root.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
