// Stand-in for androidx.appcompat's AppCompatActivity (not served on Maven Central): the platform
// Activity, which gives the same action bar on the platform's own themes.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
