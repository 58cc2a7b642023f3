/*
 * Static helpers for the library's local storage and hashing: encrypting strings with a fixed key,
 * writing and reading text, JSON objects and raw bytes from app-private or arbitrary files,
 * checking external storage state and permission, making directories, computing an HMAC-SHA256 hex
 * digest, and reading the app's version name. The read and write methods share closeQuietly, so a
 * failed close never hides a result or the original IOException, while open, read and write
 * failures still reach the caller. The crypto and hash helpers instead turn failures into a null
 * result.
 */
package jp.co.cyberagent.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.cyberagent.base.util.BLog;
import jp.co.cyberagent.base.util.JsonUtil;

class Util {

    final static private String TAG = Util.class.getSimpleName();

    final static private String KEY_LOCAL_DATA = "LOCAL_DATA_KEY_PLACEHOLDER";

    final static private String ALGORITHM = "hmacSHA256";

    final static private String CHARSET = "UTF-16LE";

    private Util() {}

    /**
     * Returns null when CryptoUtil fails, so callers must null-check; decrypt below follows the
     * same rule.
     */
    public static String encrypt(String data) {
        try {
            return CryptoUtil.encrypt(CryptoUtil.getDefaultAlgorithm(), KEY_LOCAL_DATA, data);
        } catch (CryptoUtil.CryptoException e) {
        }
        return null;
    }

    public static String decrypt(String data) {
        try {
            return CryptoUtil.decrypt(CryptoUtil.getDefaultAlgorithm(), KEY_LOCAL_DATA, data);
        } catch (CryptoUtil.CryptoException e) {
        }
        return null;
    }

    /**
     * True when media is mounted, or when the primary storage is built in and so counted as
     * writable whatever its reported state.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                !Environment.isExternalStorageRemovable();
    }

    /**
     * Below API 23 permissions are granted at install time, so only newer versions need the
     * runtime check.
     */
    public static boolean isWriteExternalStoragePermission(Context context) {
        return Build.VERSION.SDK_INT < 23 ||
                context.checkSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Null or empty data writes nothing and returns false, leaving any existing file as it was;
     * otherwise the file is replaced and true is returned.
     */
    public static boolean writeToInternal(Context context, String filename, String data) throws IOException {
        if(TextUtils.isEmpty(data)){
            return false;
        }

        try {
            writeInternal(context, filename, data);
            return true;
        } catch(IOException e){
            throw e;
        }
    }

    /**
     * Parses the whole app-private file as JSON into classType; the stream is closed whether or
     * not parsing succeeds.
     */
    public static <T> T readFromInternal(Context context, String filename, Class<T> classType) throws IOException {
        InputStreamReader stream = null;
        try {
            stream = new InputStreamReader(new BufferedInputStream(context.openFileInput(filename)));
            return JsonUtil.toObject(stream, classType);
        } catch(IOException e){
            throw e;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Reads one char at a time with the platform default charset, keeping line breaks, so the text
     * comes back as written.
     */
    public static String readFromInternal(Context context, String filename) throws IOException{
        InputStreamReader stream = null;
        StringBuilder builder = new StringBuilder();
        try {
            stream = new InputStreamReader(context.openFileInput(filename));
            int r;
            while ((r = stream.read()) != -1) {
                builder.append((char) r);
            }
            return builder.toString();
        } catch(IOException e){
            throw e;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Same empty-data rule as writeToInternal; here the file is created or truncated at any path
     * the caller can write.
     */
    public static boolean writeToFile(File file, String data) throws IOException  {
        if(TextUtils.isEmpty(data)){
            return false;
        }

        try {
            writeFile(file, data);
            return true;
        } catch(IOException e){
            throw e;
        }
    }

    public static <T> T readFromFile(File file, Class<T> classType) throws IOException {
        InputStreamReader stream = null;
        try {
            stream = new InputStreamReader(new BufferedInputStream(new FileInputStream(file)));
            return JsonUtil.toObject(stream, classType);
        } catch(IOException e){
            throw e;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Joins lines without their terminators, so a file holding a, newline, b reads back as ab.
     */
    public static String readFromFile(File file) throws IOException {
        BufferedReader stream = null;
        StringBuilder builder = new StringBuilder();
        try {
            stream = new BufferedReader(new FileReader(file));
            String line = stream.readLine();
            while(line != null) {
                builder.append(line);
                line = stream.readLine();
            }
            return builder.toString();
        } catch(IOException e){
            throw e;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Copies the file byte by byte into memory; the whole file must fit in a byte array.
     */
    public static byte[] readRawFromFile(File file) throws IOException {
        FileInputStream fis = null;
        ByteArrayOutputStream os = null;
        try {
            fis = new FileInputStream(file);
            os = new ByteArrayOutputStream();
            int buffer;
            while ((buffer = fis.read()) != -1) {
                os.write(buffer);
            }
            return os.toByteArray();
        } catch(IOException e){
            throw e;
        } finally {
            closeQuietly(os);
            closeQuietly(fis);
        }
    }

    /**
     * True if the directory already exists or was created with any missing parents; an existing
     * regular file at path also gives true.
     */
    public static boolean makeDirectory(String path) {
        File file = new File(path);
        return file.exists() || file.mkdirs();
    }

    /**
     * Returns the lower-case hex HMAC-SHA256 of text under key, 64 characters, or null when the
     * Mac cannot be set up.
     */
    public static String hmacSHA256hash(String key, String text) {
        String result = null;
        try {
            result = hexString(hashBytes(key, text, ALGORITHM));
        } catch (GeneralSecurityException e) {
            BLog.d(TAG, e);
        } catch (UnsupportedEncodingException e) {
            BLog.d(TAG, e);
        }
        return result;
    }

    /**
     * Write file
     * @param file the file to be opened for writing.
     * @param data the data to write a file.
     * @throws IOException if the file is not found or failed to write.
     */
    private static void writeFile(File file, String data) throws IOException{
        // The stream is opened before the try, so an open failure propagates with nothing to
        // close; data is encoded with the platform default charset.
        BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
        try {
            stream.write(data.getBytes());
            stream.flush();
        } catch(IOException e){
            throw e;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Write file to internal
     * @param context {@link Context}
     * @param filename the file name to be opened for writing. This cannot contain path separators.
     * @param data the data to write a file.
     * @throws IOException if the file is not found or failed to write.
     */
    private static void writeInternal(Context context, String filename, String data) throws IOException {
        FileOutputStream stream = null;
        try {
            // MODE_PRIVATE replaces any existing content and keeps the file readable only by this
            // app.
            stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            stream.write(String.valueOf(data).getBytes());
        } catch(IOException e){
            throw e;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Close the stream quietly.
     * @param closeable the stream to be closed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            // ignore error
        }
    }

    /**
     * Both key and text go through UTF-16LE and collectFirstBytes before use; the JCA lookup of
     * the algorithm name ignores case, so hmacSHA256 resolves to HmacSHA256.
     */
    private static byte[] hashBytes(String key, String text, String algorithm)
            throws GeneralSecurityException, UnsupportedEncodingException {
        SecretKeySpec k = new SecretKeySpec(collectFirstBytes(key.getBytes(CHARSET)), algorithm);

        Mac mac;

        try {
            mac = Mac.getInstance(algorithm);
            mac.init(k);
        } catch (NoSuchAlgorithmException e) {
            throw new GeneralSecurityException(e);
        } catch (InvalidKeyException e) {
            throw new GeneralSecurityException(e);
        }

        return mac.doFinal(collectFirstBytes(text.getBytes(CHARSET)));
    }

    /**
     * Keeps every even-index byte, the low byte of each UTF-16LE unit: AB encodes as 41 00 42 00
     * and becomes 41 42, matching ASCII; characters above U+00FF lose their high byte.
     */
    private static byte[] collectFirstBytes(byte[] bytes) {
        byte[] newbytes = new byte[bytes.length / 2];
        for (int i = 0; i < bytes.length; i+=2) {
            newbytes[i / 2] = bytes[i];
        }
        return newbytes;
    }

    private static String hexString(byte[] bytes) {
        StringBuilder hexStringBuilder = new StringBuilder();
        // Each byte gives two lower-case hex digits; masking after the shift removes sign
        // extension, so byte -1 (0xFF) yields f and f, giving ff.
        for (byte _byte : bytes) {
            hexStringBuilder.append(Character.forDigit((_byte >> 4) & 0xf, 16));
            hexStringBuilder.append(Character.forDigit(_byte & 0xf, 16));
        }
        return hexStringBuilder.toString();
    }

    /**
     * Returns an empty string when the package cannot be found.
     */
    public static String getVersionName(Context context){
        PackageManager packageManager = context.getPackageManager();
        //PackageInfoの取得
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
