package com.valderia.ui.chn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valderia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CN game's start: the privacy guide. */
@RunWith(RobolectricTestRunner.class)
public class CnStartTest extends CnGameTestBase {

    @Test
    public void theGuideAgreedReportsGuidAgreeAndIsNotShownAgain() {
        startGame(config("", ""));
        assertTrue(baseView instanceof BaseViewAdapter);
        baseView.showGuidPageView();
        click(R.id.tv_agree);
        assertEquals("GuidAgree:", awaitResult());
        results.clear();
        baseView.showGuidPageView();
        assertEquals("GuidAgree:", awaitResult());
    }
}
