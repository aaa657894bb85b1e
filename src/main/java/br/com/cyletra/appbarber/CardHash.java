package br.com.cyletra.appbarber;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Encrypts card data with an RSA public key given as Base64 text.
 */
class CardHash {

    private String data;
    private String publicKey;

    CardHash(String data, String publicKey) {
        this.data = data;
        this.publicKey = publicKey;
    }


    String generateCardHash() throws Exception {
        return generateCardHash(data, publicKey);
    }

    /**
     * Cifra informação a partir da chave
     * @return Converte a informação a base 64
     */
    private static String encryptCard(String key, String data) throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeySpecException {
        // Base64.DEFAULT wraps its output in lines and ends it with a newline.
        return Base64.encodeToString(encrypt(data, getKey(key)), Base64.DEFAULT);
    }

    /**
     * @return Inicializa Cipher com método de cifra e chave
     */
    private static byte[] encrypt(String data, PublicKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException {
        // With PKCS#1 v1.5 padding, the input may be at most the key size minus 11 bytes. For a
        // 2048-bit key that is 245 bytes; longer input throws IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        return cipher.doFinal(data.getBytes());
    }

    /**
     * @return Recupera informação da chave pública
     */
    private static PublicKey getKey(String key) throws InvalidKeySpecException, NoSuchAlgorithmException {
        byte[] keyBytes;
        // The key must be the Base64 of a DER X.509 SubjectPublicKeyInfo structure.
        keyBytes = Base64.decode(key.getBytes(), Base64.DEFAULT);

        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    /**
     * Encrypt os dados do cartão com a public_key da instituição
     * @param data      são os dados do cartão
     * @param publicKey chave pública da API
     * @return String do cardHash
     * @throws Exception Throw Exception
     */
    private static String generateCardHash(String data, String publicKey) throws Exception {
        // This regex removes the two-character text backslash-n, not real newline characters.
        return encryptCard(publicKey.replaceAll("(\\\\n)", ""), data);
    }
}
