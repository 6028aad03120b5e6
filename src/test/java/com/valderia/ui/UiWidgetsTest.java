package com.valderia.ui;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;

import com.valderia.ui.oversea.Item;
import com.valderia.ui.oversea.ItemAdapter;
import com.valderia.ui.utils.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The parts of the login screens that run without the SDK core: the send-code countdown and the
 * list of accounts used before.
 */
@RunWith(RobolectricTestRunner.class)
public class UiWidgetsTest {

    /**
     * The CN SMS page opens the code page directly only while the resend button does not read its
     * end text, so the countdown must show seconds, block the button, and give the text back.
     */
    @Test
    public void sendCodeCountdownBlocksTheButtonAndGivesItsTextBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        ViewUtil.countTimer(activity, button, "重新发送", 0xFFD9D9D9, 0xFF404040, 60).start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(button.getText().toString().matches("\\d+s"));
        assertFalse(button.isEnabled());
        assertEquals(0xFFD9D9D9, button.getCurrentTextColor());

        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新发送", button.getText().toString());
        assertTrue(button.isEnabled());
        assertEquals(0xFF404040, button.getCurrentTextColor());
    }

    @Test
    public void forgettingAnAccountRemovesItsRowAndNamesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Item> items = new ArrayList<>(Arrays.asList(new Item("a@example.com", "pw1"), new Item("b@example.com", "pw2")));
        List<String> forgotten = new ArrayList<>();
        ItemAdapter adapter = new ItemAdapter(activity, R.layout.uicore_adapter_listview, items, forgotten::add);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);

        adapter.getView(1, null, listView).findViewById(R.id.adapter_listview_iv0).performClick();

        assertEquals(Arrays.asList("b@example.com"), forgotten);
        assertEquals(1, adapter.getCount());
        assertEquals("a@example.com", items.get(0).getAccount_name());
    }
}
