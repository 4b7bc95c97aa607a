package com.syteza.ngaridoctor.utils;

/**
 * Stands where the app turns hidden configuration text (the chat key and password the server
 * sends) into plain text. This build keeps such text hidden: nothing is decoded, the caller gets
 * no value.
 */
public class CryptoUtils {

    public static String decrypt(String hidden, String key) {
        return null;
    }
}
