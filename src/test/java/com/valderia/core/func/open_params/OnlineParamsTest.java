/*
 * Feeds one JSON online config into the OnlineParams singleton and checks how each section maps to
 * typed getters: login settings, the notice built from kv pairs, the event filter list, the
 * attribute-init switch and the cn params. The OverseaSDKParams singleton is cleared by reflection
 * so that getInstance rebuilds it from the config just parsed. The test then checks its login and
 * share settings and waits until the share image has been fetched into the image cache. The second
 * test shows that a share entrance given as a plain string instead of an object is skipped.
 */
package com.valderia.core.func.open_params;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloaderFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineParamsTest {

    @Test
    public void onlineConfigIsParsedIntoTheSdkAndOverseaParams() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        // The share image URL is served by the local backend, so the download the share config
        // triggers can complete in the test.
        String img = BackendServer.start().baseUrl() + "/images/8x8.png";
        String config = "{\"sdk_params\":{"
                + "\"loginui_config\":{\"priorityLoginType\":\"facebook\",\"showRewarded\":\"1\",\"pasteboardGiftCode\":\"GIFT\"},"
                + "\"noticeList\":[{\"title\":\"T\",\"content\":\"C\",\"link\":\"L\",\"params\":["
                + "{\"kv\":\"btn1_txt=OK\"},{\"kv\":\"btn1_link=L2\"},{\"kv\":\"themeColor=#fff\"}]}],"
                + "\"fbEventFliter\":[{\"fliterAll\":\"0\",\"events\":\"a;b;\"}],"
                + "\"switching\":{\"attributeInit\":[{\"attributeInit\":\"0\"}]},"
                + "\"cn_sdk_params\":[{\"k\":\"v\"}],"
                + "\"oversea_sdk_params\":[{\"login_logo_url\":\"logo\",\"mobileLogin_enable\":true,"
                + "\"limit_login_methods\":\"email,device\",\"default_product_id\":\"p1\","
                + "\"facebook_share_configs\":[{\"enable\":true,\"entrance_config_list\":[{\"entrance\":\"main\","
                + "\"title\":\"share\",\"img_list\":\"" + img + "\"}]}]}]}}";
        OnlineParams params = OnlineParams.getInstance();
        params.parseJsonInfo(new JSONObject(config));

        // The "facebook" value is returned upper-cased.
        assertEquals("FACEBOOK", params.getLoginParams().getPriorityLoginType());
        assertTrue(params.getLoginParams().isShowRewarded());
        // The notice values come from the "key=value" strings in params: btn1_txt gives the button
        // text, and btn1_link supplies the link returned instead of the top-level "L".
        assertEquals("OK", params.getNoticeListData().getBtn_txt());
        assertEquals("L2", params.getNoticeListData().getLink());
        assertEquals("#fff", params.getNoticeListData().getThemeColor());
        // "a;b;" is split on ';' and the trailing empty piece is dropped, leaving two events.
        assertArrayEquals(new String[]{"a", "b"}, params.getFbEventFliter().getEvents());
        // The string "0" is read as false.
        assertFalse(params.getAttributeInit().isAttributeInit());
        assertEquals("v", params.getCnSDKParamObject().getString("k"));

        // The oversea params are read from the online config once per process: drop any earlier test's.
        java.lang.reflect.Field instance = OverseaSDKParams.class.getDeclaredField("overseaSDKParams");
        instance.setAccessible(true);
        instance.set(null, null);
        OverseaSDKParams oversea = OverseaSDKParams.getInstance();
        assertEquals("logo", oversea.getLogin_logo_url());
        assertTrue(oversea.isMobileLogin_enable());
        // The comma-separated "email,device" becomes a two-element list in the same order.
        assertEquals(List.of("email", "device"), oversea.getLimit_login_methods());
        OverseaSDKParams.CommonShareConfig facebook = oversea.getFacebookShareConfig();
        assertTrue(facebook.isEnable());
        assertEquals("main", facebook.getEntryConfigList().get(0).getEntrance());
        // The config has no line share section, so its getter yields null rather than an empty
        // config.
        assertNull(oversea.getLineShareConfig());

        // the share images are fetched into the image cache under the MD5 of their URL
        ImageDownloadBean bean = new ImageDownloadBean(MD5Util.getMD5String(img) + ".png", img);
        String cached = null;
        for (int i = 0; i < 200 && cached == null; i++) {
            Thread.sleep(25);
            cached = ImageDownloaderFactory.getInstance().create(app).getImageCache(bean);
        }
        assertNotNull(cached);
    }

    @Test
    public void aShareEntranceThatIsNotAnObjectIsPassedOver() throws Exception {
        ApplicationContextHolder.init(RuntimeEnvironment.getApplication());
        OnlineParams.getInstance().parseJsonInfo(new JSONObject("{\"sdk_params\":{\"oversea_sdk_params\":[{"
                + "\"facebook_share_configs\":[{\"enable\":true,\"entrance_config_list\":[\"main\",{\"entrance\":\"shop\"}]}]}]}}"));
        // Without this reset getInstance would return the instance built from an earlier config,
        // and the entrance list below would not come from this JSON.
        java.lang.reflect.Field instance = OverseaSDKParams.class.getDeclaredField("overseaSDKParams");
        instance.setAccessible(true);
        instance.set(null, null);
        List<OverseaSDKParams.ShareEntryConfig> entries = OverseaSDKParams.getInstance().getFacebookShareConfig().getEntryConfigList();
        // Of ["main", {"entrance":"shop"}], only the object is kept, so one entry remains.
        assertEquals(1, entries.size());
        assertEquals("shop", entries.get(0).getEntrance());
    }
}
