package net.belrerix.pki.algorithm;

/**
 * A message digest computed in Java.
 */
public interface Hash {
    void update(byte[] input, int inOff, int length);

    byte[] doFinal();

    void reset();

    Hash dup();

    int getHashLength();
}
