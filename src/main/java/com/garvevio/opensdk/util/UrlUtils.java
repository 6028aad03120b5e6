/*
 * Builds URLs and form bodies. Query strings are built by URL-encoding name/value pairs and
 * appending them to a URL. Form data is written as UTF-8 encoded key=value pairs joined by '&'.
 * Small helpers give null-tolerant encoding, decoding and string conversion. appendParams flattens
 * a map into alternating names and values so that appendQuery handles both cases.
 */
package com.garvevio.opensdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UrlUtils {

    public static final String ENCODING = "UTF-8";
    public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    public static final String CHECKOUT_PATH = "/web/check-out";

    public static final String toStringOrNull(final Object obj) {
        // Used by writeFormData to turn entry keys and values into strings; null stays null.
        return obj == null ? null : obj.toString();
    }

    public static String urlDecode(String str) {
        try {
            // Null decodes to an empty string; "+" becomes a space.
            return str==null ? "" : URLDecoder.decode(str, ENCODING);
        } catch (UnsupportedEncodingException e) {
            // Should never happen.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String appendParams(final String url, final Map<String, Object> params) {
        // Names go to even indexes and values to odd ones, e.g. {a=1, b=null} gives [a, 1, b,
        // "null"], because String.valueOf turns null into that text. The order follows the map's
        // iteration order.
        String[] paramArray = new String[params.size()*2];
        Iterator<String> nameIter = params.keySet().iterator();
        int index = 0;
        while (nameIter.hasNext()) {
            paramArray[index] = nameIter.next();
            paramArray[index + 1] = String.valueOf(params.get(paramArray[index]));
            index += 2;
        }
        return appendQuery(url, paramArray);
    }

    /**
     * Keeps the first value for a repeated key and ignores later ones; a null collection gives an
     * empty map.
     */
    public static<T extends Map.Entry<String, String>> Map<String, String> toMap(Collection<T> params) {
        Map<String, String> map = new HashMap<String, String>();
        if(null!=params){
            for (Map.Entry<String, String> entry : params) {
                String key = entry.getKey();
                if(!map.containsKey(key)){
                    map.put(key, entry.getValue());
                }
            }
        }
        return map;
    }

    public static String appendQuery(final String url, final String... params) {
        // A URL that already has a query gets "&", any other gets "?". Example:
        // appendQuery("/p?x=1", "a", "b") gives "/p?x=1&a=b"; with no params the result ends in
        // the delimiter.
        final String delimit = url.contains("?") ? "&" : "?";
        final StringBuilder sb = new StringBuilder(url + delimit);
        for (int i = 0; i < params.length; i+=2) {
            if(i>0) sb.append("&");
            // params must have even length, or params[i+1] throws. Names and values are
            // URL-encoded, so "a b" becomes "a+b".
            sb.append(urlEncode(params[i]) + "=" + urlEncode(params[i+1]));
        }
        return sb.toString();
    }

    public static<T extends Map.Entry<String, String>> String toFormString(Collection<T> params)
            throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeFormData(params, bos);
        // Decodes with the platform default charset; URL-encoded output is ASCII, so this matches
        // the UTF-8 bytes written.
        return new String(bos.toByteArray());
    }

    public static<T extends Map.Entry<String, String>> void writeFormData(Collection<T> params, OutputStream out)
            throws IOException{

        // A null collection writes nothing.
        if(null!=params){
            boolean first = true;
            for (Map.Entry<String, String> entry : params) {
                if (first) {
                    first = false;
                } else {
                    out.write('&');
                }
                // Keys and values are written URL-encoded as UTF-8. A null key or value throws
                // NullPointerException.
                out.write(URLEncoder.encode(UrlUtils.toStringOrNull(entry.getKey()), ENCODING).getBytes(ENCODING));
                out.write('=');
                out.write(URLEncoder.encode(UrlUtils.toStringOrNull(entry.getValue()), ENCODING).getBytes(ENCODING));
            }
        }
    }

    public static boolean isEmpty(String str){
        return str==null || str.length()==0;
    }

    public static String urlEncode(String str) {
        try {
            // Null encodes to an empty string, so a null value in appendQuery yields "name=".
            return str==null ? "" : URLEncoder.encode(str, ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
