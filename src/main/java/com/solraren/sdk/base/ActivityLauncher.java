package com.solraren.sdk.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

/**
 * Starts an activity for a result and hands the result to a callback, through a headless fragment
 * on the caller's activity, so the host activity need not forward it.
 */
public class ActivityLauncher {

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private static final String TAG = "SolrarenActivityLauncher";

    private final Activity activity;

    private ActivityLauncher(Activity activity) {
        this.activity = activity;
    }

    public static ActivityLauncher init(Activity activity) {
        return new ActivityLauncher(activity);
    }

    public void startActivityForResult(Intent intent, Callback callback) {
        android.app.FragmentManager manager = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        fragment.start(intent, callback);
    }

    /**
     * Keeps the callbacks by request code until their results come.
     */
    public static class ResultFragment extends Fragment {
        private final android.util.SparseArray<Callback> callbacks = new android.util.SparseArray<>();
        private int nextRequestCode = 0x5A00;

        void start(Intent intent, Callback callback) {
            int requestCode = nextRequestCode++;
            callbacks.put(requestCode, callback);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Callback callback = callbacks.get(requestCode);
            callbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            }
        }
    }
}
