/*
 * Encrypts and decrypts UTF-8 text with AES/CBC/PKCS5Padding, using the password's UTF-8 bytes as
 * the key and the salt's UTF-8 bytes as the IV. The Base64 methods wrap encrypt and decrypt, and
 * failures inside the cipher path return null instead of throwing.
 */
package jp.co.cyberagent.adtechstudio.libs.crypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.cyberagent.adtechstudio.libs.lib.StringUtil;

/**
 * AES暗号／複合処理のユーティリティクラス
 */
public class Aes {

    /**
     * 文字列をAESで暗号化する
     *
     * @param text      暗号化する文字列
     * @param password  暗号化に用いるパスワード
     * @param salt      暗号化に用いる固定値
     * @return          暗号化されたバイト列（失敗時はnull）
     */
    public static byte[] encrypt(String text, String password, String salt){
        // When StringUtil.isEmpty reports the text empty, null is returned before any cipher work,
        // the same value as a failure.
        if (StringUtil.isEmpty(text)) return null;
        try {
            // 引数から暗号化に必要な情報をbyte[]に変換
            byte[] textBytes = text.getBytes("UTF-8");
            byte[] passBytes = password.getBytes("UTF-8");
            byte[] saltBytes = salt.getBytes("UTF-8");


            // The raw password bytes are the key, so they must be 16, 24 or 32 bytes long, and the
            // salt must be exactly 16 bytes; otherwise init throws and null is returned.
            SecretKeySpec skeySpec = new SecretKeySpec(passBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec(saltBytes);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // PKCS5 padding adds 1 to 16 bytes: 5 bytes of text give 16 bytes of output, and 16
            // bytes give 32.
            byte[] encrypted = cipher.doFinal(textBytes);
            return encrypted;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * 文字列をAESで暗号化し、Base64でエンコードする
     *
     * @param text      暗号化する文字列
     * @param password  暗号化に用いるパスワード
     * @param salt      暗号化に用いる固定値
     * @return          Base64でエンコードして暗号化された暗号文字列
     */
    public static String encryptBase64(String text, String password, String salt){
        byte[] encrypted = encrypt(text, password, salt);
        if (encrypted == null) return null;
        // NO_WRAP keeps the result on one line, so 16 cipher bytes become a 24-character string.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * AES暗号を複合する
     *
     * @param crypt     暗号化したデータ（byte[]）
     * @param password  暗号化に用いるパスワード
     * @param salt      暗号化に用いる固定値
     * @return          複合した文字列（失敗時はnull）
     */
    public static String decrypt(byte[] crypt, String password, String salt){
        if(crypt == null) return null;

        try{
            byte [] passBytes = password.getBytes("UTF-8");
            byte [] saltBytes = salt.getBytes("UTF-8");

            SecretKeySpec skeySpec = new SecretKeySpec(passBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec(saltBytes);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            // A wrong key usually fails the padding check and gives null, but a wrong IV with the
            // right key only garbles the first 16 bytes and still returns a string.
            byte[] original = cipher.doFinal(crypt);
            String originalString = new String(original, "UTF-8");

            return originalString;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Base64でエンコードされたAES暗号を複合する
     *
     * @param text      暗号化した文字列（Base64でエンコードされている暗号文字列）
     * @param password  暗号化に用いるパスワード
     * @param salt      暗号化に用いる固定値
     * @return          複合した文字列
     */
    public static String decryptBase64(String text, String password, String salt){
        // Decoding runs outside decrypt's try block, so an exception from Base64.decode on
        // malformed input reaches the caller instead of becoming null.
        byte[] bytes = Base64.decode(text, Base64.DEFAULT);
        return decrypt(bytes, password, salt);
    }

}
