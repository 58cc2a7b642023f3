/*
 * Builds hex HMAC-SHA256 request signatures. Parameter values are ordered by key through a TreeMap
 * and concatenated without keys or separators. The result is signed with the UTF-8 bytes of the
 * given key and rendered by toHex as lowercase hex.
 */
package jp.melvoza.game.android.purchase.api;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PurchaseApiSignature {
    private static final String SHA256 = "HmacSHA256";
    private static final String UTF8 = "UTF-8";


    private PurchaseApiSignature() {
    }


    private static final char[] hexCode = "0123456789abcdef".toCharArray();
    /**
     * Writes two characters per byte, high nibble first; masking with 0xF drops sign extension, so
     * byte 0xAB (-85) gives "ab", and the 32-byte MAC gives 64 characters.
     */
    private static String toHex(byte[] dest) {
        StringBuilder r = new StringBuilder(dest.length * 2);
        for (byte b : dest) {
            r.append(hexCode[(b >> 4) & 0xF]);
            r.append(hexCode[b & 0xF]);
        }
        return r.toString();
    }
    public static String createGameApiSignature(String privateKey, Map<String, String> params) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {

        // ここでパラメータをソート
        StringBuilder sortParam = new StringBuilder();
        if (params != null) {
            // Keys sort in natural String order, so {b=2, a=1} signs the message "12"; a null map
            // signs an empty message, and a null value is appended as "null".
            TreeMap<String, String> sortMap = new TreeMap<>(params);
            for (Map.Entry<String, String> entry : sortMap.entrySet()) {
                sortParam.append(entry.getValue());
            }
        }

        SecretKeySpec sk = new SecretKeySpec(privateKey.getBytes(UTF8), SHA256);
        Mac mac = Mac.getInstance(sk.getAlgorithm());
        mac.init(sk);

        return toHex(mac.doFinal(sortParam.toString().getBytes(UTF8)));
    }

    public static String createGameApiSignatureArray(String privateKey, Map<String, String[]> params) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {

        // ここでパラメータをソート
        StringBuilder sortParam = new StringBuilder();
        if (params != null) {
            TreeMap<String, String[]> sortMap = new TreeMap<>(params);
            for (Map.Entry<String, String[]> entry : sortMap.entrySet()) {
                String[] values = params.get(entry.getKey());
                // Sorts each caller's array in place before appending its values, so {k=[b, a]}
                // signs "ab"; a null array throws NullPointerException.
                Arrays.sort(values);
                for (String value : values) {
                    sortParam.append(value);
                }
            }
        }

        SecretKeySpec sk = new SecretKeySpec(privateKey.getBytes(UTF8), SHA256);
        Mac mac = Mac.getInstance(sk.getAlgorithm());
        mac.init(sk);

        return toHex(mac.doFinal(sortParam.toString().getBytes(UTF8)));
    }
}
