// Stand-in for AndroidX AppCompat's AppCompatActivity (served only as an AAR that this build
// cannot merge): the app uses it as a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
