/*
 * Checks RSA signatures on server responses and provides Base64 helpers. A response is JSON with
 * "data" and "signature". In the v2 form (encVersion 2), data is a string and the signature covers
 * that string. Otherwise the signed text is the raw characters between "data": and ,"signature" in
 * the response as received. verifyAndCallback does the parsing and reports through an optional
 * callback; the public verify methods pass it either the key cached by setPublicKey or one parsed
 * from PEM text on each call. The signature algorithm name is read from the SdkContext config on
 * each check.
 */
package com.garvevio.opensdk.util;

import android.util.Base64;

import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureVerifier {

    /**
     * Last key text given to setPublicKey; used to skip re-parsing the same text.
     */
    private static String publicKeyString;
    /**
     * Parsed key used by verifyWithCallback; null until setPublicKey parses a key, and null again
     * after it is cleared.
     */
    private static RSAPublicKey publicKey;

    /**
     * 获取base64解码后的数据
     */
    public static String base64Decode(String dataInBase64) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which this catch
            // does not handle.
            return new String(Base64.decode(dataInBase64, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SdkLogger.error(e.getMessage());
            return "";
        }
    }

    /**
     * 内部使用，从服务返回数据中获取data内的内容。
     *
     * @param msg       data和signature字段
     * @param useBase64 v2是否需要base64解码
     */
    public static String extractData(String msg, boolean useBase64) {
        // Returns null for empty input, for unparsable JSON, and for a non-v2 body whose markers
        // are missing or out of order.
        if (StringUtils.isEmpty(msg)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(msg);
            if (isV2Format(obj)) {
                String data = obj.optString("data");
                SdkLogger.debug("v2data = " + data);
                if (useBase64) {
                    return base64Decode(data);
                } else {
                    return data;
                }
            } else {
                // Slices the raw text instead of reparsing, so the result keeps the server's exact
                // characters, including key order and spacing.
                int dataIndex = msg.indexOf("\"data\":");
                int sigIndex = msg.indexOf(",\"signature\"");
                // Position 0 is the opening brace, hence > 0. Example: for
                // {"data":{"a":1},"signature":"s"}, dataIndex is 1, sigIndex is 15, startIndex is
                // 8 and the slice is {"a":1}.
                if (dataIndex > 0 && sigIndex > 0 && dataIndex < sigIndex) {
                    int startIndex = dataIndex + "\"data\":".length();
                    String data = msg.substring(startIndex, sigIndex);
                    SdkLogger.debug("data = " + data);
                    return data;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 内部使用，验证服务返回信息，由系统完成回调
     */
    public static boolean verifyWithCallback(String msg, GarveVioCallback callback) {
        // Uses the cached key; with none set, the callback receives a 1007 error.
        return verifyAndCallback(msg, publicKey, callback);
    }

    /**
     * 内部使用，验证服务返回信息
     */
    public static boolean verifyWithKey(String data, String publicKey) {
        // A key that fails to parse is logged and reported as false rather than thrown.
        boolean b = false;
        try {
            RSAPublicKey rsaKey = parsePublicKey(publicKey);
            b = verifyAndCallback(data, rsaKey, null);
        } catch (Exception ex) {
            String msg = "验签异常：" + ex.getMessage();
            SdkLogger.error(msg);
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * 内部使用，验证服务返回信息
     *
     * @param encVersion v2需要拼接后再验证
     */
    public static boolean verifyEncrypted(String data, String signature, String publicKey, int encVersion) {
        // Rebuilds a response body so the usual rules apply. In v2, data stays a string, so the
        // signature is checked over it directly. Otherwise data is parsed and reserialized as an
        // object, which is then sliced out of body.toString(); data that is not a JSON object
        // makes this return false.
        boolean b = false;
        try {
            JSONObject body = new JSONObject();
            body.put("code", 200);
            if (2 == encVersion) {
                body.put("data", data);
                body.put("encVersion", encVersion);
            } else {
                body.put("data", new JSONObject(data));
            }
            // Put after data, so in the serialized body the slice finds "data" before
            // ",\"signature\"".
            body.put("signature", signature);
            body.put("algorithm", "sha256");
            RSAPublicKey rsaKey = parsePublicKey(publicKey);
            b = verifyAndCallback(body.toString(), rsaKey, null);
        } catch (Exception ex) {
            String msg = "验签异常：" + ex.getMessage();
            SdkLogger.error(msg);
            ex.printStackTrace();
        }
        return b;
    }

    private static boolean verifySignature(String msg, String sign, RSAPublicKey publicKey) {
        boolean b = false;
        String errMsg = null;
        try {
            // The signature arrives as Base64 text; a decode error falls into the generic catch
            // and gives false.
            byte[] sig = Base64.decode(sign.getBytes(), Base64.DEFAULT);
            SdkLogger.debug("sign method: " + SdkContext.getConfig().getSignAlgorithm());
            java.security.Signature sigChecker = java.security.Signature
                    .getInstance(SdkContext.getConfig().getSignAlgorithm());
            sigChecker.initVerify(publicKey);
            sigChecker.update(msg.getBytes(StandardCharsets.UTF_8));
            b = sigChecker.verify(sig);
            SdkLogger.debug("check sign result: " + b);
        } catch (java.security.NoSuchAlgorithmException e) {
            errMsg = "NoSuchAlgorithmException";
            e.printStackTrace();
        } catch (NullPointerException e) {
            errMsg = "NullPointerException";
            e.printStackTrace();
        } catch (java.security.InvalidKeyException e) {
            errMsg = "InvalidKeyException";
            e.printStackTrace();
        } catch (Exception ex) {
            errMsg = "Exception: " + ex.getMessage();
            ex.printStackTrace();
        }
        if (StringUtils.isNotNull(errMsg)) {
            SdkLogger.error(errMsg);
        }
        return b;
    }

    /**
     * 验证服务返回信息
     */
    private static boolean verifyAndCallback(String msg, RSAPublicKey key, GarveVioCallback callback) {
        // Error codes: 1007 means no key; 1001 means an unparsable body or missing markers; 1008
        // means empty data or a mismatched signature. The suffix 1 or 2 separates the v2 path from
        // the raw-slice path.
        String errInfo = null;
        if (StringUtils.isNotNull(key)) {
            try {
                String signature;
                JSONObject obj = new JSONObject(msg);
                if (isV2Format(obj)) {
                    String data = obj.optString("data");
                    signature = obj.optString("signature");
                    SdkLogger.debug("v2data = " + data);
                    SdkLogger.debug("signature = " + signature);
                    // In v2 the check runs over the data string after JSON unescaping, not over
                    // the raw response text.
                    if (StringUtils.isEmpty(data) || !verifySignature(data, signature, key)) {
                        errInfo = new ResponseThrowable(1008, "check sign error " + 1).toString();
                    }
                } else {
                    int dataIndex = msg.indexOf("\"data\":");
                    int sigIndex = msg.indexOf(",\"signature\"");
                    if (dataIndex > 0 && sigIndex > 0 && dataIndex < sigIndex) {
                        int startIndex = dataIndex + "\"data\":".length();
                        String data = msg.substring(startIndex, sigIndex);
                        SdkLogger.debug("data = " + data);
                        signature = obj.optString("signature");
                        if (StringUtils.isEmpty(data) || !verifySignature(data, signature, key)) {
                            errInfo = new ResponseThrowable(1008, "check sign error " + 2).toString();
                        }
                    } else {
                        errInfo = new ResponseThrowable(1001, "parse data error!").toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errInfo = new ResponseThrowable(1001, "parse data error").toString();
            }
        } else {
            errInfo = new ResponseThrowable(1007, "cannot find public key").toString();
        }
        if (StringUtils.isNotNull(errInfo)) {
            if (callback != null) {
                callback.onError(errInfo);
            }
            return false;
        } else {
            if (callback != null) {
                // On success the callback receives the whole original message, not only data.
                callback.onSuccess(msg);
            }
        }
        return true;
    }

    /**
     * 通用逻辑，当验证为V2格式数据，使用对数据进行Base64
     *
     * @return true 是V2版本，经过Base64处理
     */
    public static boolean isV2Format(JSONObject obj) {
        // A missing or non-numeric encVersion counts as 0, which means not v2.
        int version = obj.optInt("encVersion", 0);
        return 2 == version;
    }

    /**
     * 获取base64编码数据
     */
    public static String base64Encode(String originalData) {
        try {
            // Base64.DEFAULT inserts line breaks, so the encoded text contains newlines;
            // base64Decode uses the same flag and accepts them.
            String str = new String(Base64.encode(originalData.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), "UTF-8");
            return str;
        } catch (UnsupportedEncodingException e) {
            SdkLogger.error(e.getMessage());
            return "";
        }
    }

    private static RSAPublicKey parsePublicKey(String keyString) throws Exception {
        // Strips the PEM header and footer and decodes the rest (line breaks are skipped) into the
        // DER bytes of an X.509 key.
        byte[] encodedKey = Base64.decode(keyString.replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", ""), Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
        return publicKey;
    }

    /**
     * 存储公钥，并返回是否成功设置，
     *
     * @return null成功，
     */
    public static String setPublicKey(String publicKeyStr) {
        // Empty input clears both fields and returns null, as does text equal to the stored text;
        // otherwise the return value is the exception message on failure.
        String errMsg = null;
        if (StringUtils.isEmpty(publicKeyStr)) {
            publicKey = null;
            publicKeyString = null;
        } else if (!publicKeyStr.equals(publicKeyString)) {
            publicKeyString = publicKeyStr;
            try {
                // If parsing fails, publicKey keeps its previous value.
                publicKey = parsePublicKey(publicKeyStr);
            } catch (NoSuchAlgorithmException e) {
                errMsg = e.getMessage();//无此算法
                SdkLogger.error("无此算法");
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                errMsg = e.getMessage();//公钥非法
                SdkLogger.error("公钥非法");
                e.printStackTrace();
            } catch (NullPointerException e) {
                errMsg = e.getMessage();//公钥数据为空
                SdkLogger.error("公钥数据为空");
                e.printStackTrace();
            } catch (Exception ex) {
                String msg = "验签异常：" + ex.getMessage();
                errMsg = ex.getMessage();
                SdkLogger.error(msg);
                ex.printStackTrace();
            }
        }
        return errMsg;
    }
}
