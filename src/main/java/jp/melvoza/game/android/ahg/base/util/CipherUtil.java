/*
 * Wraps javax.crypto AES in CBC mode with PKCS5 padding for byte arrays and strings, taking the
 * key and IV as strings. The short overloads fetch both from native methods in the ahgbase
 * library, picking the debug or release pair by BaseConfig.isDebug(). Every path ends in process,
 * which builds a fresh Cipher for each call, so no cipher state is shared between callers.
 */
package jp.melvoza.game.android.ahg.base.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.melvoza.game.android.ahg.base.config.BaseConfig;

public final class CipherUtil {
    static {
        // This must run before any native getter is called; if the library cannot be loaded, class
        // initialization fails.
        System.loadLibrary("ahgbase");
    }

    protected static final String TAG = "CipherUtil";
    
    // AES scheme
    protected static final String AES_TYPE = "AES/CBC/PKCS5Padding";
    protected static final String AES = "AES";

    protected CipherUtil() {
        // インスタンス化禁止
    }
    
    public static byte[] encrypt(byte[] source) {
        return encrypt(source, getKey(), getInitializationVector());
    }

    public static byte[] encrypt(byte[] source, String key, String initializationVector) {
        return process(source, Cipher.ENCRYPT_MODE, key, initializationVector);
    }

    public static byte[] encryptString(String source) {
        return encryptString(source, getKey(), getInitializationVector());
    }

    public static byte[] encryptString(String source, String key, String initializationVector) {
        // getBytes() here and the String constructor in decryptString use the platform default
        // charset, so both ends must share it for text to round-trip.
        byte[] data = process(source.getBytes(), Cipher.ENCRYPT_MODE, key, initializationVector);
        return data;
    }

    public static byte[] decrypt(byte[] source) {
        return decrypt(source, getKey(), getInitializationVector());
    }

    public static byte[] decrypt(byte[] source, String key, String initializationVector) {
        return process(source, Cipher.DECRYPT_MODE, key, initializationVector);
    }

    public static String decryptString(byte[] source) {
        return decryptString(source, getKey(), getInitializationVector());
    }

    public static String decryptString(byte[] source, String key, String initializationVector) {
        String data = new String(process(source, Cipher.DECRYPT_MODE, key, initializationVector));
        return data;
    }

    protected static byte[] process(byte[] source, int mode, String key, String initializationVector) {
        try {
            // AES requires the key string's bytes to number 16, 24 or 32 and the IV's to number
            // 16; other lengths surface as the IllegalStateException below.
            SecretKeySpec sksSpec = new SecretKeySpec(key.getBytes(), AES);
            IvParameterSpec param = new IvParameterSpec(initializationVector.getBytes());
            Cipher cipher = Cipher.getInstance(AES_TYPE);
            cipher.init(mode, sksSpec, param);
            return cipher.doFinal(source);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | InvalidAlgorithmParameterException
                | BadPaddingException | IllegalBlockSizeException e) {
            // Checked failures, including a wrong key or bad padding when decrypting, are rethrown
            // unchecked with the same message in both modes.
            throw new IllegalStateException("Encryption failed", e);
        }
    }
    
    protected static String getKey() {
        String key;
        
        // The key and the IV each check the flag separately, using the debug values when it is
        // set.
        if(BaseConfig.isDebug()) {
            key = getDebugCipherKey();
        } else {
            key = getCipherKey();
        }
        
        return key;
    }
    
    protected static String getInitializationVector() {
        String iv;
        
        if(BaseConfig.isDebug()) {
            iv = getDebugCipherInitializationVector();
        } else {
            iv = getCipherInitializationVector();
        }
        
        return iv;
    }
    
    protected static native String getCipherKey();
    protected static native String getCipherInitializationVector();

    protected static native String getDebugCipherKey();
    protected static native String getDebugCipherInitializationVector();
}
