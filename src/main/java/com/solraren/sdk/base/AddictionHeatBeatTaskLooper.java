package com.solraren.sdk.base;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdAddictionHeartBeat;
import com.solraren.sdk.realname.SolrarenSDKRealnameHeartBeat;
import com.valderia.core.utils.LogUtil;

/**
 * While a minor plays, reports the play time every interval (seconds) and keeps the latest answer
 * and the total time reported.
 */
public class AddictionHeatBeatTaskLooper {
    private final long intervalMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SolrarenSDKRealnameHeartBeat heartBeatInfo;
    private long totalTime;
    private long lastBeatAt;
    private boolean running;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            final long onlineTime = (now - lastBeatAt) / 1000;
            lastBeatAt = now;
            new CmdAddictionHeartBeat().postOnlineTime(onlineTime, new CmdAddictionHeartBeat.CmdAddictionHeartBeatListener() {
                @Override
                public void onFail(SolrarenSDKError error) {
                    LogUtil.e("addiction heartbeat failed:" + error);
                }

                @Override
                public void onSuccess(SolrarenSDKRealnameHeartBeat heatBeat) {
                    synchronized (AddictionHeatBeatTaskLooper.this) {
                        heartBeatInfo = heatBeat;
                        totalTime += onlineTime;
                    }
                }
            });
            handler.postDelayed(this, intervalMillis);
        }
    };

    public AddictionHeatBeatTaskLooper(int intervalSeconds) {
        this.intervalMillis = intervalSeconds * 1000L;
    }

    /**
     * Beats at once and then every interval; a second start while running does nothing.
     */
    public void startLoop() {
        if (running) {
            return;
        }
        running = true;
        lastBeatAt = SystemClock.elapsedRealtime();
        handler.post(beat);
    }

    public void stopLoop() {
        running = false;
        handler.removeCallbacks(beat);
    }

    /**
     * The latest answer, or null before the first one.
     */
    public synchronized SolrarenSDKRealnameHeartBeat getHeartBeatInfo() {
        return heartBeatInfo;
    }

    /**
     * The play time the server has taken, in seconds.
     */
    public synchronized long getTotalTime() {
        return totalTime;
    }
}
