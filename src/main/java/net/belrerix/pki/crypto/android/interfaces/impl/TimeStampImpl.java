/*
 * Checks time-stamp tokens against the data they cover and exposes the token's TSA certificate,
 * time, policy and serial number. verifyInit parses a token, hashes the original data with the
 * token's own hash algorithm and compares the result with the message imprint. On success the
 * parsed token stays in ts for the getters, which throw until then. requestTimeStampToken fetches
 * a token over HTTP through OkHttpManager and runs verifyInit on it, so afterwards the getters
 * describe the fetched token.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import java.util.Arrays;
import java.util.Date;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.Hash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.TimeStamp;
import net.belrerix.pki.crypto.android.http.OkHttpManager;
import net.belrerix.pki.crypto.android.interfaces.TimeStampInterface;
import net.belrerix.pki.encoding.asn1.pki.AlgorithmIdentifier;
import net.belrerix.pki.encoding.asn1.pki.tsp.HttpGetTimeStamp;

public class TimeStampImpl implements TimeStampInterface {

    /**
     * Token from the last successful verifyInit; null before the first call and after any failed
     * one.
     */
    TimeStamp ts = null;

    @Override
    public void verifyInit(byte[] originalData, byte[] timeStamp) throws PkiException {
        try {
            // The old token is released first, so a failed call never leaves a previous token
            // readable through the getters.
            if (null != ts) {
                ts.free();
                ts = null;
            }

            ts = new TimeStamp(timeStamp, 0, timeStamp.length, null);
            // The hash uses the algorithm named in the token itself, so a SHA1 or SHA256 token is
            // checked with that same algorithm.
            byte[] hash = Hash.computeHash(ts.getHashAlgorithm(), originalData);
            if (!Arrays.equals(hash, ts.getMessageImprint())) {
                throw new PkiException("原文验证不通过");
            }
            return;

        } catch (Exception e) {
            // Any failure, whether in parsing or in the imprint comparison, frees ts and sets it
            // to null before the same exception is rethrown.
            if (null != ts) {
                ts.free();
            }
            ts = null;
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public Certificate getTsaCert() throws PkiException {
        if (null == ts) {
            throw new PkiException("call verifyInit first");
        }
        return ts.getTsaCertificate();
    }

    @Override
    public Date getTime() throws PkiException {
        if (null == ts) {
            throw new PkiException("call verifyInit first");
        }
        return ts.getTime();
    }

    @Override
    public String getPolicy() throws PkiException {
        if (null == ts) {
            throw new PkiException("call verifyInit first");
        }
        return ts.getPolicy();
    }

    @Override
    public String getSerialNumber() throws PkiException {
        if (null == ts) {
            throw new PkiException("call verifyInit first");
        }
        return ts.getSerialNumber();
    }

    @Override
    public byte[] requestTimeStampToken(String tsaUrl, byte[] data, String hashAlgo) throws PkiException {
        HttpGetTimeStamp gts = new HttpGetTimeStamp();
        gts.setHttpImplement(new OkHttpManager());
        String algoOid = null;
        // Only SHA1 and SHA256 are accepted, compared case-insensitively ("sha256" works), and
        // each is mapped to its standard algorithm OID. Any other name fails before a network
        // request is made.
        if ("SHA1".equalsIgnoreCase(hashAlgo)) {
            algoOid = "1.3.14.3.2.26";
        } else if ("SHA256".equalsIgnoreCase(hashAlgo)) {
            algoOid = "2.16.840.1.101.3.4.2.1";
        } else {
            throw new PkiException("unsupport algo");
        }

        gts.setHashAlgorithm(AlgorithmIdentifier.CreateAlgorithmIdentifier(algoOid));
        gts.setData(data);
        gts.getTimeStamp(tsaUrl);
        byte[] token = gts.getTimeStampToken();
        // The fetched token is checked against data before it is returned, so a token whose
        // imprint does not match throws instead of being handed back; success leaves ts set for
        // the getters.
        verifyInit(data, token);
        return token;
    }
}
