/*
 * Provides three kinds of helper. Reversible AES-CBC encryption to Base64 is used for stored
 * files, with key and IV material taken from a native library at class load. One-way AES
 * encryption under an MD5-derived key returns hex. HMAC-SHA256 signatures are computed over
 * parameter values ordered by key. The file helpers swallow errors and return "", while the others
 * throw.
 */
package jp.melvoza.game.android.ahg.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

public final class CipherUtil {

    private final static String TAG = CipherUtil.class.getSimpleName();
    private static final String UTF8 = "UTF-8";
    private static final String MD5 = "MD5";
    private static final String SHA256 = "HmacSHA256";
    private static final String AES = "AES";

    static {
        // Must come before the kPair initialiser, because setup() is a native method from this
        // library and static initialisers run in textual order.
        System.loadLibrary("ahgcabase");
    }

    /**
     * The result of setup is split on commas: element 0 becomes the AES key bytes and element 1
     * the CBC IV. AES needs a key of 16, 24 or 32 bytes and CBC an IV of 16 bytes; otherwise init
     * throws and the file helpers return "".
     */
    private static final String[] kPair = setup().split(",", 0);

    protected static native String setup();

    private CipherUtil() {
    }

    /**
     * Null or empty input gives "" without encrypting, and any exception is reported and also
     * gives "", so callers cannot tell failure from empty input. Plaintext bytes use the platform
     * default charset, and the Base64 output has no line breaks.
     */
    public static String fileEncrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(kPair[0].getBytes(), "AES"), new IvParameterSpec(kPair[1].getBytes()));
            return Base64.encodeToString(cipher.doFinal(str.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            CrashReportManager.sendLogNonFatalException(e);
            LogUtil.e(TAG, "Exception is occurred.", e);
        }
        return "";
    }

    /**
     * Gives "" for empty input, invalid Base64, or a padding error such as data encrypted under
     * other key material. AHGStorageUtil treats that "" as no stored data.
     */
    public static String fileDecrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kPair[0].getBytes(), "AES"), new IvParameterSpec(kPair[1].getBytes()));
            return new String(cipher.doFinal(Base64.decode(str, Base64.NO_WRAP)));
        } catch (Exception e) {
            CrashReportManager.sendLogNonFatalException(e);
            LogUtil.e(TAG, "Exception is occurred.", e);
        }
        return "";
    }

    /**
     * The key is the 16-byte MD5 of the passcode in UTF-8, so AES-128 is used, with the provider's
     * default mode and padding for "AES". Checked failures are wrapped in IllegalStateException,
     * so callers declare nothing.
     */
    public static String encrypt(String data, String passcode) {
        try {
            SecretKeySpec key = new SecretKeySpec(generateKey(passcode), AES);
            Cipher cipher = Cipher.getInstance(key.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(data.getBytes());
            return toHex(encrypted);
        } catch (NoSuchAlgorithmException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException
                | NoSuchPaddingException | UnsupportedEncodingException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    // generate md5 16bytes
    private static byte[] generateKey(String passcode) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest messageDigest = MessageDigest.getInstance(MD5);
        messageDigest.reset();
        messageDigest.update(passcode.getBytes(UTF8));
        return messageDigest.digest();
    }

    private static final char[] hexCode = "0123456789abcdef".toCharArray();

    /**
     * Each byte becomes its high nibble and then its low nibble. Masking with 0xF removes sign
     * extension, so the byte -1 gives "ff" and 0x0A gives "0a".
     */
    private static String toHex(byte[] in) {
        final StringBuilder builder = new StringBuilder(in.length * 2);
        for (byte b : in) {
            builder.append(hexCode[(b >> 4) & 0xF]);
            builder.append(hexCode[b & 0xF]);
        }
        return builder.toString();
    }

    /**
     * Concatenates only the values, in ascending key order via TreeMap, with no separators, then
     * signs them with HMAC-SHA256 keyed by the secret's UTF-8 bytes. For example, {b="2", a="1"}
     * signs "12", and a null map signs the empty string. The result is always 64 hex characters.
     */
    public static String createGameApiSignature(String oauthConsumerSecret, Map<String, String> getParamMap)
            throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        // [start] get signature
        StringBuilder strb = new StringBuilder();
        if (null != getParamMap) {
            Map<String, String> treeMap = new TreeMap<>(getParamMap);
            for (Map.Entry<String, String> entry : treeMap.entrySet()) {
                strb.append(entry.getValue());
            }
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(oauthConsumerSecret.getBytes(UTF8), SHA256);
        Mac mac = Mac.getInstance(secretKeySpec.getAlgorithm());
        mac.init(secretKeySpec);
        byte[] signature = mac.doFinal(strb.toString().getBytes(UTF8));

        return toHex(signature);
    }

    /**
     * Works like createGameApiSignature, but each key's array is sorted in place, mutating the
     * caller's array, before its values are appended. For example, {b=["z"], a=["y","x"]} signs
     * "xyz".
     */
    public static String createGameApiSignatureArray(String oauthConsumerSecret
            , Map<String, String[]> getParamMap)
            throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        // [start] get signature
        StringBuilder strb = new StringBuilder();
        if (null != getParamMap) {
            Map<String, String[]> treeMap = new TreeMap<>(getParamMap);
            for (Map.Entry<String, String[]> entry : treeMap.entrySet()) {
                String[] values = getParamMap.get(entry.getKey());
                Arrays.sort(values);
                for (String value : values) {
                    strb.append(value);
                }
            }
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(oauthConsumerSecret.getBytes(UTF8), SHA256);
        Mac mac = Mac.getInstance(secretKeySpec.getAlgorithm());
        mac.init(secretKeySpec);
        byte[] signature = mac.doFinal(strb.toString().getBytes(UTF8));

        return toHex(signature);
    }
}
