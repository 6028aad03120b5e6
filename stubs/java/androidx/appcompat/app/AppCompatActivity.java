// Stand-in for AndroidX appcompat's AppCompatActivity: the type that the SDK casts its activity to;
// it adds nothing to android.app.Activity that a caller uses.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
