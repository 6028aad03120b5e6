/*
 * Checks the SDK's static signature helpers on replies the test builds and signs itself with
 * SHA256withRSA and the private half of KEYS. Verification uses either the default public key set
 * up by startStore and initialize, or a key passed in explicitly. Replies come in two encodings:
 * legacy replies, where data is a raw JSON object signed as text, and version 2 replies, where
 * data is a Base64 string and that string itself is signed.
 */
package com.garvevio.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The signature checks a game runs on store data, with a key pair the test makes. */
@RunWith(RobolectricTestRunner.class)
public class GarveVioSignatureTest extends StoreTestBase {

    /**
     * The signed data; tests tamper with it by changing "paid" to "free".
     */
    private static final String DATA = "{\"purchase_id\":\"GV9\",\"status\":\"paid\"}";

    @Test
    public void checkResponseSignUsesTheKeyInitializeInstalled() throws Exception {
        // Nobody is signed in, so this ends in a 401; the test only needs initialize to have run.
        init(null);
        String reply = "{\"code\":200,\"data\":" + DATA + ",\"signature\":\"" + sign(DATA) + "\"}";
        assertTrue(GarveVioOpenSDK.checkResponseSign(reply));
        // Changing a single word in the data makes the same signature fail.
        assertFalse(GarveVioOpenSDK.checkResponseSign(reply.replace("paid", "free")));
    }

    @Test
    public void checkResponseSignByKeyAcceptsOnlyTheSigningKey() throws Exception {
        String reply = "{\"code\":200,\"data\":" + DATA + ",\"signature\":\"" + sign(DATA) + "\"}";
        assertTrue(GarveVioOpenSDK.checkResponseSignByKey(reply, publicKey(KEYS)));
        // A key from a fresh pair fails, and so does a reply that has no signature field.
        assertFalse(GarveVioOpenSDK.checkResponseSignByKey(reply, publicKey(newKeyPair())));
        assertFalse(GarveVioOpenSDK.checkResponseSignByKey("{\"code\":200}", publicKey(KEYS)));
    }

    @Test
    public void checkDataSignByKeyForBothEncodings() throws Exception {
        assertTrue(GarveVioOpenSDK.checkDataSignByKey(DATA, sign(DATA), publicKey(KEYS)));
        assertFalse(GarveVioOpenSDK.checkDataSignByKey(DATA.replace("paid", "free"), sign(DATA), publicKey(KEYS)));

        String v2 = Base64.getEncoder().encodeToString(DATA.getBytes(StandardCharsets.UTF_8));
        // With version 2, the Base64 text is what gets signed; a signature over the decoded JSON
        // fails.
        assertTrue(GarveVioOpenSDK.checkDataSignByKey(v2, sign(v2), publicKey(KEYS), 2));
        assertFalse(GarveVioOpenSDK.checkDataSignByKey(v2, sign(DATA), publicKey(KEYS), 2));
    }

    @Test
    public void getDataFromResponseDecodesVersion2AndSlicesLegacy() throws Exception {
        String v2 = Base64.getEncoder().encodeToString(DATA.getBytes(StandardCharsets.UTF_8));
        String reply = "{\"code\":200,\"data\":\"" + v2 + "\",\"encVersion\":2,\"signature\":\"" + sign(v2) + "\"}";
        // A version 2 reply carries data as a quoted Base64 string and encVersion 2.
        assertTrue(GarveVioOpenSDK.isEncVersion2(reply));
        assertEquals(DATA, GarveVioOpenSDK.getDataFromResponse(reply));
        // The data source is the raw Base64, as it was signed; the data is its decoded JSON.
        assertEquals(v2, GarveVioOpenSDK.getDataSourceFromResponse(reply));

        String legacy = "{\"code\":200,\"data\":" + DATA + ",\"signature\":\"x\"}";
        // In a legacy reply the data object is taken out as text identical to DATA; the signature
        // "x" plays no part here.
        assertEquals(DATA, GarveVioOpenSDK.getDataFromResponse(legacy));
    }
}
