package com.valderia.core.utils.encrypt;

import java.io.UnsupportedEncodingException;

public class Base64 {

    /** The text's bytes in the charset, as standard Base64 on one line; "" for null. */
    public static String encode(String text, String charsetName) {
        if (text == null) {
            return "";
        }
        try {
            return android.util.Base64.encodeToString(text.getBytes(charsetName), android.util.Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
