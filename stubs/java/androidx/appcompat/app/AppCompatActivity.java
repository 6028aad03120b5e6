// Stand-in for AndroidX appcompat's AppCompatActivity: the type that the SDK casts its activity to;
// to android.app.Activity it adds only the activity-result registry a store SDK is handed.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.activity.result.ActivityResultRegistry;

public class AppCompatActivity extends Activity {
    private final ActivityResultRegistry activityResultRegistry = new ActivityResultRegistry();

    public ActivityResultRegistry getActivityResultRegistry() {
        return activityResultRegistry;
    }
}
