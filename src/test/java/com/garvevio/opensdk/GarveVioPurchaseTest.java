/*
 * Tests purchases made through the checkout dialog. Each test starts logged in as "buyer", with a
 * "gem" product in the store. The dialog's WebView only records the URL it was asked to load, so
 * the helpers fetch the check-out page over HTTP themselves, optionally mark its order paid on the
 * store, follow the page's pay and result links, and hand the result URL to the dialog's
 * WebViewClient; the SDK then finishes the purchase. The tests then check the callback outcome and
 * what consume, order info, queries and restore return for the order.
 */
package com.garvevio.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.garvevio.opensdk.view.WebDialogLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.StoreRoutes;

/** Purchases through the checkout dialog, and what follows them: consume, order info, restore. */
@RunWith(RobolectricTestRunner.class)
public class GarveVioPurchaseTest extends StoreTestBase {

    @Before
    public void login() throws Exception {
        // The product has to be in the store before any purchase can find it.
        StoreRoutes.addProduct("gem", "Gems", "0.99");
        init("buyer").okJson();
    }

    @Test
    public void anUnpaidCheckoutEndsCanceled() throws Exception {
        Pay pay = new Pay();
        GarveVioOpenSDK.getInstance().purchase(pay, activity, "gem", "cp-1", "payload-1");
        // The purchase arguments reach the page as query parameters of the URL the dialog loaded.
        Uri page = Uri.parse(checkoutUrl());
        assertEquals("cp-1", page.getQueryParameter("cpOrderId"));
        assertEquals("payload-1", page.getQueryParameter("developerPayload"));
        assertEquals("gem", page.getQueryParameter("product_id"));

        // The order is not marked paid, so reaching the result page ends the purchase in onCancel
        // and the dialog is removed.
        finishCheckout(false);
        assertTrue(await(pay).canceled);
        assertNull(dialog());
    }

    @Test
    public void aPaidCheckoutCompletesWithTheSignedOrder() throws Exception {
        JSONObject order = buyPaid("cp-2");
        assertEquals("paid", order.getString("status"));
        assertEquals("cp-2", order.getString("cp_order_id"));
        // The complete reply verifies with the test's public key, because startStore gave
        // StoreRoutes the private half to sign with.
        assertTrue(GarveVioOpenSDK.checkResponseSignByKey(lastOrderReply, publicKey(KEYS)));
    }

    @Test
    public void closePaymentUIClosesTheCheckout() throws Exception {
        Pay pay = new Pay();
        GarveVioOpenSDK.getInstance().purchase(pay, activity, "gem");
        // Idling the main looper lets the dialog be shown before it is closed.
        shadowOf(Looper.getMainLooper()).idle();
        GarveVioOpenSDK.getInstance().closePaymentUI();
        // The close takes effect on the main looper, so it is idled again before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.canceled);
        assertNull(dialog());
    }

    @Test
    public void aPaidPurchaseIsListedOnceAndConsumedOnce() throws Exception {
        JSONObject order = buyPaid("cp-3");
        String id = order.getString("purchase_id");

        Result listed = new Result();
        GarveVioOpenSDK.getInstance().queryPurchases(listed);
        assertTrue(await(listed).ok.contains(id));
        Result restored = new Result();
        GarveVioOpenSDK.getInstance().restorePurchases(restored, "gem");
        assertTrue(await(restored).ok.contains(id));

        Result consumed = new Result();
        GarveVioOpenSDK.getInstance().consume(consumed, id, order.getString("token"));
        // getDataFromResponse pulls the order object out of the reply; the first consume marks it
        // consumed.
        assertEquals("consumed", new JSONObject(GarveVioOpenSDK.getDataFromResponse(await(consumed).ok)).getString("status"));
        Result twice = new Result();
        GarveVioOpenSDK.getInstance().consume(twice, id, order.getString("token"));
        // A second consume of the same order is refused with 409.
        assertEquals(409, await(twice).errCode());

        Result info = new Result();
        GarveVioOpenSDK.getInstance().getOrderInfoById(info, id);
        assertEquals("consumed", new JSONObject(GarveVioOpenSDK.getDataFromResponse(await(info).ok)).getString("status"));
        Result after = new Result();
        GarveVioOpenSDK.getInstance().restorePurchases(after);
        // Without a product filter, the restore no longer lists the consumed order.
        assertFalse(await(after).ok.contains(id));
    }

    @Test
    public void thePurchasesQueryCarriesItsParametersOnce() throws Exception {
        Result verified = new Result();
        // One purchase query completes against the main server first; only the restore call below
        // is routed to the side server.
        GarveVioOpenSDK.getInstance().queryPurchases(verified);
        await(verified);
        try (SideServer side = new SideServer()) {
            // Releasing the side server before the call lets it answer at once, so await(restored)
            // returns instead of timing out.
            side.release.countDown();
            Result restored = new Result();
            side.via(() -> GarveVioOpenSDK.getInstance().restorePurchases(restored, "gem"));
            await(restored);
            String query = side.queries.get(0);
            assertTrue(query, query.contains("productIds=gem"));
            // indexOf equals lastIndexOf only when the name occurs once, and the assertion above
            // has already shown it occurs at least once.
            assertEquals(query, query.indexOf("productIds="), query.lastIndexOf("productIds="));
        }
    }

    @Test
    public void anUnpaidOrderCannotBeConsumed() throws Exception {
        Pay pay = new Pay();
        GarveVioOpenSDK.getInstance().purchase(pay, activity, "gem", "cp-4", "");
        // Fetching the page without paying is enough to create the order and read its id.
        String id = orderOf(get(checkoutUrl()));
        Result info = new Result();
        GarveVioOpenSDK.getInstance().getOrderInfoById(info, id);
        JSONObject order = new JSONObject(GarveVioOpenSDK.getDataFromResponse(await(info).ok));
        assertEquals("unpaid", order.getString("status"));

        Result consumed = new Result();
        GarveVioOpenSDK.getInstance().consume(consumed, id, order.getString("token"));
        // Consuming an order still unpaid is refused with 400.
        assertEquals(400, await(consumed).errCode());
    }

    /**
     * Raw onComplete string from the last buyPaid, kept so the signature can be checked on the
     * reply exactly as received.
     */
    private String lastOrderReply;

    /** Buys a gem, the test marking the order paid, and returns the order the callback got. */
    private JSONObject buyPaid(String cpOrderId) throws Exception {
        Pay pay = new Pay();
        GarveVioOpenSDK.getInstance().purchase(pay, activity, "gem", cpOrderId, "");
        // Called for its idle and URL check, so that the dialog has loaded the page before
        // finishCheckout reads it.
        checkoutUrl();
        finishCheckout(true);
        await(pay);
        assertNull(pay.error);
        lastOrderReply = pay.complete;
        return new JSONObject(GarveVioOpenSDK.getDataFromResponse(pay.complete));
    }

    private PaymentDialog dialog() {
        // Looked up through the framework FragmentManager by tag; returns null once the dialog is
        // dismissed.
        return (PaymentDialog) activity.getFragmentManager().findFragmentByTag("PaymentDialog");
    }

    private WebView webView() {
        return ((WebDialogLayout) dialog().getView()).getWebView();
    }

    /** The check-out page the dialog loaded. */
    private String checkoutUrl() {
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView()).getLastLoadedUrl();
        // The page comes from the test server because startStore pointed webBaseUrl at its store
        // path.
        assertTrue(url, url.startsWith(server.baseUrl() + StoreRoutes.PATH + "/web/check-out?"));
        return url;
    }

    /** Plays the page: opens it, optionally marks its order paid, follows Pay to the result URL. */
    private void finishCheckout(boolean paid) throws Exception {
        String pageUrl = shadowOf(webView()).getLastLoadedUrl();
        String html = get(pageUrl);
        if (paid) {
            StoreRoutes.markPaid(orderOf(html));
        }
        // Links are resolved against the page they came from; if the page gave "pay?o=1", a page
        // at .../web/check-out?... would resolve it to .../web/pay?o=1.
        String payUrl = new URL(new URL(pageUrl), link(html, "pay")).toString();
        String resultUrl = new URL(new URL(payUrl), link(get(payUrl), "result")).toString();
        WebView webView = webView();
        // The SDK has to take over the result URL, returning true, so that it can end the purchase
        // instead of letting the page load.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, resultUrl));
    }

    private static String orderOf(String html) {
        // The order id is the text of the paragraph with id "order"; [^<]+ stops at the closing
        // tag.
        Matcher m = Pattern.compile("<p id=\"order\">([^<]+)</p>").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    private static String link(String html, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        // The href is HTML-escaped, so "r?a=1&amp;b=2" becomes "r?a=1&b=2" before it is used as a
        // URL.
        return m.group(1).replace("&amp;", "&");
    }
}
