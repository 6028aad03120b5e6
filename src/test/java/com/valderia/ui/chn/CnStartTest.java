/*
 * Tests the privacy guide a CN game shows at start, by tapping its buttons and reading what the
 * game's results receive. Agreeing reports "GuidAgree:", and showing the guide again reports it
 * once more with no tap. Refusing twice finishes the activity and kills the process without
 * reporting anything.
 */
package com.valderia.ui.chn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.valderia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The CN game's start: the privacy guide. */
@RunWith(RobolectricTestRunner.class)
public class CnStartTest extends CnGameTestBase {

    @Test
    public void theGuideAgreedReportsGuidAgreeAndIsNotShownAgain() {
        startGame(config("", ""));
        // The guide is opened through baseView, which these tests expect to be a BaseViewAdapter.
        assertTrue(baseView instanceof BaseViewAdapter);
        baseView.showGuidPageView();
        click(R.id.tv_agree);
        assertEquals("GuidAgree:", awaitResult());
        // Clearing first makes the next awaited result come from the second show, so the guide
        // answers agreed without any tap.
        results.clear();
        baseView.showGuidPageView();
        assertEquals("GuidAgree:", awaitResult());
    }

    @Test
    public void theGuideRefusedTwiceClosesTheGame() {
        startGame(config("", ""));
        baseView.showGuidPageView();
        click(R.id.tv_disagree);
        // The first refusal leads to a second refusal button. Only a tap on that second button
        // closes the game.
        click(R.id.tv_disagree_two);
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill rather than ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // No result reaches the game when the guide is refused.
        assertTrue(results.isEmpty());
    }
}
