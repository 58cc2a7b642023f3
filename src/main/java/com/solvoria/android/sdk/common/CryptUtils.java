package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.exception.CryptException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class CryptUtils {

    public static String decryptString(String str) throws CryptException {
        return decryptStringWithCharset(str, "UTF-8");
    }

    public static byte[] encryptBytes(byte[] bArr, byte[] bArr2) throws CryptException {
        if (bArr == null) {
            return null;
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(bArr2, getAesAlgorithm());
        try {
            Cipher instance = Cipher.getInstance(getAesAlgorithm());
            instance.init(1, secretKeySpec);
            return instance.doFinal(bArr);
        } catch (NoSuchAlgorithmException th) {
            throw new CryptException(th);
        } catch (NoSuchPaddingException th) {
            throw new CryptException(th);
        } catch (InvalidKeyException th) {
            throw new CryptException(th);
        } catch (IllegalBlockSizeException th) {
            throw new CryptException(th);
        } catch (BadPaddingException th) {
            throw new CryptException(th);
        }
    }

    public static byte[] hexToBytes(String str) {
        try {
            byte[] bArr = new byte[((int) Math.ceil(((double) str.length()) / 2.0d))];
            int i = 0;
            while (i < str.length()) {
                // an odd trailing digit is parsed on its own
                bArr[i / 2] = new Integer(Integer.parseInt(i + 1 >= str.length() ? str.substring(i, i + 1) : str.substring(i, i + 2), 16)).byteValue();
                i += 2;
            }
            return bArr;
        } catch (NumberFormatException th) {
            throw new CryptException(th);
        }
    }

    public static byte[] getKey() {
        return CryptKeys.getPrimaryKey();
    }

    public static String decryptStringWithCharset(String str, String str2) throws CryptException {
        return decryptStringWithKey(str, str2, CryptKeys.getAlternateKey());
    }

    public static String decryptStringWithKey(String str, String str2, byte[] bArr) throws CryptException {
        if (str == null) {
            return null;
        }
        byte[] decryptBytes = decryptBytes(hexToBytes(str), bArr);
        try {
            return new String(decryptBytes, str2);
        } catch (UnsupportedEncodingException th) {
            throw new CryptException(th);
        }
    }

    public static byte[] decryptBytes(byte[] bArr, byte[] bArr2) throws CryptException {
        if (bArr == null) {
            return null;
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(bArr2, getAesAlgorithm());
        try {
            Cipher instance = Cipher.getInstance(getAesAlgorithm());
            instance.init(2, secretKeySpec);
            return instance.doFinal(bArr);
        } catch (NoSuchAlgorithmException th) {
            throw new CryptException(th);
        } catch (NoSuchPaddingException th) {
            throw new CryptException(th);
        } catch (InvalidKeyException th) {
            throw new CryptException(th);
        } catch (IllegalBlockSizeException th) {
            throw new CryptException(th);
        } catch (BadPaddingException th) {
            throw new CryptException(th);
        }
    }

    public static String encryptString(String str) throws CryptException {
        return encryptStringWithCharset(str, "UTF-8");
    }

    public static String encryptStringWithCharset(String str, String str2) throws CryptException {
        return encryptStringWithKey(str, str2, CryptKeys.getAlternateKey());
    }

    public static String encryptStringWithKey(String str, String str2, byte[] bArr) throws CryptException {
        if (str == null) {
            return null;
        }
        try {
            return bytesToHex(encryptBytes(str.getBytes(str2), bArr));
        } catch (UnsupportedEncodingException th) {
            throw new CryptException(th);
        }
    }

    public static final String bytesToHex(byte[] bArr) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bArr.length; i++) {
            String hexString = Integer.toHexString(bArr[i] & 255);
            if (hexString.length() == 1) {
                stringBuffer.append('0');
                stringBuffer.append(hexString);
            } else {
                stringBuffer.append(hexString);
            }
        }
        return stringBuffer.toString();
    }

    static String getAesCbcPkcs5Transformation() {
        return "AES/CBC/PKCS5Padding";
    }

    static String getAesAlgorithm() {
        return "AES";
    }

    static String getDesAlgorithm() {
        return "DES";
    }

    static String getDesCfbTransformation() {
        return "DES/CFB/NoPadding";
    }

    static String getAesCbcIso10126Transformation() {
        return "AES/CBC/ISO10126Padding";
    }

    static String getBlowfishAlgorithm() {
        return "Blowfish";
    }
}
