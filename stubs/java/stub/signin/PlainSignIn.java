/*
 * Stand-in for the sign-in SDKs that no first-commit line names: Google Play Games, OPPO, VIVO,
 * Nutaku and QianGuo. A test or the example registers the identity that a platform's sign-in
 * completes with; with none registered, the user cancels. Results arrive on the main looper, as
 * from a sign-in screen.
 */
package stub.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlainSignIn {

    /** The identity a platform's sign-in answers. */
    public static final class Identity {
        public final String id;
        public final String token;
        public final String name;

        public Identity(String id, String token, String name) {
            this.id = id;
            this.token = token;
            this.name = name;
        }
    }

    public interface Callback {
        void onSignedIn(Identity identity);

        void onCancel();
    }

    private static final Map<String, Identity> registered = new ConcurrentHashMap<>();
    private static final Map<String, Identity> signedIn = new ConcurrentHashMap<>();

    private PlainSignIn() {
    }

    /** The next sign-in on this platform completes with this identity. */
    public static void register(String platform, String id, String token, String name) {
        registered.put(platform, new Identity(id, token, name));
    }

    /** Forgets every registered and signed-in identity. */
    public static void reset() {
        registered.clear();
        signedIn.clear();
    }

    /** The identity signed in on this platform now, or null. */
    public static Identity current(String platform) {
        return signedIn.get(platform);
    }

    public static void signIn(String platform, Activity activity, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Identity identity = registered.get(platform);
            if (identity == null) {
                callback.onCancel();
            } else {
                signedIn.put(platform, identity);
                callback.onSignedIn(identity);
            }
        });
    }

    public static void signOut(String platform) {
        signedIn.remove(platform);
    }
}
