/*
 * Builds two signed strings for a notification service. The game token joins any extra arguments'
 * toString values, a random UUID nonce, a millisecond timestamp, the game ID and the user ID,
 * signs them with HMAC-SHA1 under the secret key, and returns nonce:timestamp:Base64(HMAC). The
 * header credential AES/CBC-encrypts a value and returns URL-encoded userId:ciphertext:IV. The
 * methods share no state.
 */
package jp.melvoza.game.common.gpnoti.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.Key;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 署名済み文字列の生成ユーティリティ
 *
 */
public class SignatureCreateUtil {

    public static final String CREDENTIAL_HEADER_KEY = "GP-NOTIFICATION-CREDENTIAL";

    private SignatureCreateUtil() {
    }

    /**
     * ゲームトークンを生成する
     * 
     * @param gameId
     *            GAMEIDの値
     * @param userId
     *            ユーザーのユニークID値
     * @param secretKey
     *            SECRETKEYの値
     * @param arg
     *            任意の引数
     * @throws UnsupportedEncodingException
     *             文字コード設定時に失敗した場合
     * @throws NoSuchAlgorithmException
     *             HMAC生成のアルゴリズムが見つからなかった場合
     * @throws InvalidKeyException
     *             署名生成時に問題があった場合
     */
    public static String createGameToken(final String gameId, final String userId,
            final String secretKey, Object... arg)
            throws Exception {
        StringBuilder builder = new StringBuilder();

        String nonce = UUID.randomUUID().toString();
        String timestamp = Long.toString(System.currentTimeMillis());

        // Extra arguments go first in the signed string, in call order; a null argument throws
        // NullPointerException here.
        for (int i = 0; i < arg.length; i++) {
            builder.append(arg[i].toString());
        }
        builder.append(nonce).append(timestamp).append(gameId).append(userId);
        String valstr = builder.toString();
        Key key = new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA1");

        Mac mac = Mac.getInstance(key.getAlgorithm());

        mac.init(key);

        byte[] rawHmac = mac.doFinal(valstr.getBytes("UTF-8"));

        StringBuilder tokenBuilder = new StringBuilder();

        // Nonce and timestamp sit in clear beside the signature because both are part of the
        // signed string; NO_WRAP keeps the signature on one line.
        tokenBuilder.append(nonce).append(":").append(timestamp).append(":")
                .append(new String(Base64.encode(rawHmac, Base64.NO_WRAP)));

        return tokenBuilder.toString();
    }

    public static String createCredentialForHttpHeader(final String userId, final String key,
            final String value) throws Exception {
        StringBuilder result = new StringBuilder();

        result.append(userId);
        result.append(":");

        // The key needs at least 16 characters or substring throws; those characters'
        // platform-charset bytes form the AES key.
        String deviceToken = key.substring(0, 16);

        SecretKeySpec secretKeySpec = new SecretKeySpec(deviceToken.getBytes(), "AES");
        final String algorismName = "AES/CBC/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(algorismName);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

        byte[] encryptedDeviceToken = cipher.doFinal(value.getBytes());

        result.append(Base64.encodeToString(encryptedDeviceToken, Base64.DEFAULT));
        result.append(":");

        // No IV was passed to init, so the cipher picked one itself; it is appended so the
        // ciphertext can be decrypted.
        byte[] iv = cipher.getIV();
        result.append(Base64.encodeToString(iv, Base64.DEFAULT));

        return URLEncoder.encode(result.toString(), "utf-8");
    }
}
