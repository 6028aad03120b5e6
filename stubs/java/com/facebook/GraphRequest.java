/*
 * Stand-in for the Facebook SDK (com.facebook.GraphRequest), the /me request only. The reply holds
 * the asked fields of the user that LoginManager's stand-in registered, when the token is that
 * user's; it arrives on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers /me with no network call: executeAsync posts to the main looper and copies the asked
 * fields from the user registered with LoginManager's stub, where the real SDK queries the Graph
 * API.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = LoginManager.standInUserFor(accessToken);
                if (me == null) {
                    callback.onCompleted(null, new GraphResponse(null, "invalid access token"));
                    return;
                }
                JSONObject object = new JSONObject();
                String fields = parameters.getString("fields", "id,name");
                try {
                    for (String field : fields.split(",")) {
                        if (me.has(field.trim())) {
                            object.put(field.trim(), me.get(field.trim()));
                        }
                    }
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(null, e.toString()));
                    return;
                }
                callback.onCompleted(object, new GraphResponse(object, null));
            }
        });
    }
}
