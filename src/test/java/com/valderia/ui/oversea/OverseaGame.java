package com.valderia.ui.oversea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.info.LoginWithAccountRequest;
import com.solraren.authcore.info.LoginWithEmailRequest;
import com.solraren.authcore.info.SolrarenSDKInitResult;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.info.SolrarenSDKConfiguration;
import com.solraren.core.info.SolrarenSDKError;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.ui.BaseView;
import com.valderia.ui.SolrarenSDKUIManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stub.backend.AccountRoutes;
import stub.backend.BackendServer;
import stub.backend.FrameworkRoutes;
import stub.signin.PlainSignIn;

/**
 * The game's part for the overseas screens: the app with the configured distributor, app init and
 * SDK init against the backend stand-in, the game's activity (which hands activity results to the
 * SDK, as a game does), its BaseView with a UIListener that keeps what it hears, and taps and
 * typing on the views on screen.
 */
class OverseaGame {

    /** The game's activity: it hands activity results (the Facebook login screen's) to the SDK. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            SolrarenSDKCore.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final BackendServer server = BackendServer.start();
    final Activity activity;
    final BaseView baseView;
    final List<String> heard = new CopyOnWriteArrayList<>();

    OverseaGame(String distributor) {
        this(distributor, "{}");
    }

    /** The game with this online config (the root JSON the SDK init brings). */
    OverseaGame(String distributor, String onlineConfig) {
        FrameworkRoutes.setOnlineConfig("10001", onlineConfig);
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("distributor", distributor);
        AccountRoutes.reset();
        PlainSignIn.reset();
        LoginManager.standInReset();
        SolrarenSDKCore.getInstance().setSdkUrl(server.baseUrl());
        SolrarenSDKCore.getInstance().appInit(app);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        SolrarenSDKLoginManager.getInstance().clearLoginInfo(activity);
        AtomicReference<Object> init = new AtomicReference<>();
        SolrarenSDKCore.getInstance().SDKInit(activity, new SolrarenSDKConfiguration("1.0"), new SolrarenSDKCallback<SolrarenSDKInitResult>() {
            public void success(SolrarenSDKInitResult result) {
                init.set(result);
            }

            public void failure(SolrarenSDKError error) {
                init.set(error);
            }
        });
        idleUntil(() -> init.get() != null);
        // Only the first SDK init of the process applies the server's online config; later games
        // in the same process are given theirs as that init applies it.
        try {
            OnlineParams.getInstance().parseJsonInfo(new JSONObject(onlineConfig));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        baseView = SolrarenSDKUIManager.getInstance().getBaseView(activity);
        baseView.setUIListener((type, json) -> heard.add(type + " " + json));
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Lets pending network answers and posted work run. */
    void settle() {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** The shown view with this id, in the screen added last; null when none shows. */
    <T extends View> T find(int id) {
        ViewGroup content = content();
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View v = content.getChildAt(i).findViewById(id);
            if (v != null && v.isShown()) {
                return (T) v;
            }
        }
        return null;
    }

    /** Waits for the view with this id to show, and returns it. */
    <T extends View> T await(int id) {
        idleUntil(() -> find(id) != null);
        T v = find(id);
        if (v == null) {
            throw new AssertionError("not on screen: " + activity.getResources().getResourceEntryName(id));
        }
        return v;
    }

    void tap(int id) {
        await(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    void type(int id, String text) {
        EditText editText = await(id);
        editText.setText(text);
    }

    String text(int id) {
        return ((TextView) await(id)).getText().toString();
    }

    /** Waits until the UIListener heard a result starting with this, and returns it. */
    String awaitHeard(String prefix) {
        idleUntil(() -> heardOf(prefix) != null);
        return heardOf(prefix);
    }

    String heardOf(String prefix) {
        for (String s : heard) {
            if (s.startsWith(prefix)) {
                return s;
            }
        }
        return null;
    }

    /** Answers the Facebook login screen the SDK started, as the user leaves it. */
    void returnFromFacebook() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent());
    }

    /** An e-mail account with this password, made through the SDK as a register screen does; then logged out. */
    void emailAccount(String email, String password) {
        AtomicReference<Object> done = new AtomicReference<>();
        SolrarenSDKLoginManager.getInstance().fetchEmailAuthCode(activity, email, new SolrarenSDKCallback<String>() {
            public void success(String result) {
                LoginWithEmailRequest request = new LoginWithEmailRequest(email, password);
                request.setCode(AccountRoutes.emailCode(email));
                request.setCreateAccount(true);
                SolrarenSDKLoginManager.getInstance().loginWithEmail(activity, request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                    public void success(SolrarenSDKLoginResult result) {
                        done.set(result);
                    }

                    public void failure(SolrarenSDKError error) {
                        done.set(error);
                    }
                });
            }

            public void failure(SolrarenSDKError error) {
                done.set(error);
            }
        });
        idleUntil(() -> done.get() != null);
        if (!(done.get() instanceof SolrarenSDKLoginResult)) {
            throw new AssertionError("no e-mail account: " + done.get());
        }
        SolrarenSDKLoginManager.getInstance().clearLoginInfo(activity);
    }

    /** An account with this name and password, made through the SDK; then logged out. */
    void namedAccount(String name, String password) {
        AtomicReference<Object> done = new AtomicReference<>();
        LoginWithAccountRequest request = new LoginWithAccountRequest(name, password, true);
        request.setCreateAccount(true);
        SolrarenSDKLoginManager.getInstance().loginWithAccount(activity, request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            public void success(SolrarenSDKLoginResult result) {
                done.set(result);
            }

            public void failure(SolrarenSDKError error) {
                done.set(error);
            }
        });
        idleUntil(() -> done.get() != null);
        if (!(done.get() instanceof SolrarenSDKLoginResult)) {
            throw new AssertionError("no account: " + done.get());
        }
        SolrarenSDKLoginManager.getInstance().clearLoginInfo(activity);
    }

    /** Logs in through the login the game starts (the device's own account on a first start). */
    String logIn() {
        baseView.showLoginView();
        String login = awaitHeard("LoginSuccess");
        heard.clear();
        return login;
    }
}
