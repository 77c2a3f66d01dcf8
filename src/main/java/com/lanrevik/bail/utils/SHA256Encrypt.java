/*
 * Hashes the UTF-8 bytes of a string with SHA-256 and formats the 32-byte digest as 64 lowercase
 * hex characters through bin2hex.
 */
package com.lanrevik.bail.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes a string with SHA-256 and returns the digest as lowercase hex
 */
public class SHA256Encrypt {

    public static String encrypt(final String data)
    {
        String result = null;
        try {
            byte[] contentutf8 = data.getBytes("utf-8");
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] outData = digest.digest(contentutf8);
            result = bin2hex(outData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    static String bin2hex(byte[] data) {
        // BigInteger(1, data) reads the bytes as unsigned, and a width of two digits per byte
        // zero-pads the result. For example, 32 bytes give %064X, so a digest that starts with
        // 0x00 keeps its leading "00".
        return String.format("%0" + (data.length*2) + "X", new BigInteger(1, data)).toLowerCase();
    }
}
