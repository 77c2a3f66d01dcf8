/*
 * Encrypts and decrypts strings with RSA using PKCS#1 padding, exchanging ciphertext as Base64
 * text. init creates the shared cipher and loads the public key from the asset publicKey.keystore
 * through getKeyFromFile. getKeyFromFile reads PEM-style text, drops the header and footer lines,
 * Base64-decodes the body and stores either a public or a private key in the static fields.
 * encrypt and decrypt call init lazily when the cipher or their key is missing, then reuse the one
 * Cipher, setting its mode again on each call. Caught checked exceptions are printed and show up
 * as a null result, or as false from init.
 */
package com.lanrevik.bail.utils;

import android.util.Base64;

import com.lanrevik.bail.SwimmingpoolAppApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAEncryption {

    /**
     * Shared by encrypt and decrypt, which each set its mode before every use.
     */
    static Cipher cipher = null;
    static PublicKey pubKey = null;
    static PrivateKey privKey = null;

    public static boolean init()
    {
        boolean result = true;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            InputStream is = SwimmingpoolAppApplication.getContext().getResources().getAssets().open("publicKey.keystore");
            RSAEncryption.getKeyFromFile(is, true);
            is.close();


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Success is judged by the resulting state rather than by exceptions, so a caught
        // IOException leaves pubKey null and init returns false.
        if(cipher == null || pubKey == null)
            result = false;

        return result;
    }

    /**
     * Reads the stream to its end but doesn't close it, so the caller keeps ownership. isPublicKey
     * picks X.509 decoding into pubKey or PKCS#8 decoding into privKey. A failure leaves that
     * field unchanged.
     */
    public static void getKeyFromFile(InputStream is, boolean isPublicKey)
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        List<String> keybufer = new ArrayList<String>();

        String line;
        try {
            while ((line = br.readLine()) != null) {
                keybufer.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // strip PEM header and footer lines
        if(keybufer.size() > 1 && (keybufer.get(0).startsWith("-----") && keybufer.get(keybufer.size() - 1).startsWith("-----")))
        {
            keybufer.remove(0);
            keybufer.remove(keybufer.size() - 1);
        }

        // Lines are joined without separators so the decoder sees one continuous Base64 string.
        StringBuilder builder = new StringBuilder();
        for(String str : keybufer)
        {
            builder.append(str);
        }
        byte [] encodedKey = Base64.decode(builder.toString(), Base64.DEFAULT);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encodedKey);
        // Both specs are built from the same bytes, and only the one matching isPublicKey is used.
        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(encodedKey);
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            if(isPublicKey)
                pubKey = factory.generatePublic(publicKeySpec);
            else
                privKey = factory.generatePrivate(privateKeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
    }

    public static String encrypt(final String data)
    {
        String result = null;
        try {
            if(cipher == null || pubKey == null)
                init();

            // Set again on every call because decrypt may have left the shared cipher in decrypt
            // mode.
            cipher.init(Cipher.ENCRYPT_MODE, pubKey );
            // PKCS#1 padding limits the plaintext to the key size minus 11 bytes, e.g. 245 UTF-8
            // bytes for a 2048-bit key. Longer input throws IllegalBlockSizeException and the
            // method returns null.
            byte[] encryptedBytes = cipher.doFinal(data.getBytes("UTF-8"));
            // Base64.DEFAULT wraps the output with line breaks every 76 characters.
            result = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String decrypt(final String dataEnc)
    {
        String result = null;
        try {
            if(cipher == null || privKey == null)
                init();

            cipher.init(Cipher.DECRYPT_MODE, privKey);
            byte[] encryptionBytes = Base64.decode(dataEnc, Base64.DEFAULT);
            byte[] decryptedBytes = cipher.doFinal(encryptionBytes);
            // Decodes with the platform default charset, not the explicit UTF-8 that encrypt uses.
            result = new String(decryptedBytes);
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return result;
    }
}
