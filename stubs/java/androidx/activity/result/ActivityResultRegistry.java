// Stand-in for AndroidX activity's ActivityResultRegistry: the registry an activity hands to a
// store SDK for its purchase screen. The store stand-ins answer without starting a screen, so
// nothing is called on it.
package androidx.activity.result;

public class ActivityResultRegistry {
}
