/*
 * Maps the integer signature codes 0x02, 0x04 and 0x06 to RSA signature OIDs and matching JCA
 * names; any other code returns an empty string.
 */
package net.belrerix.netcafingerprintauth.support;

public class SignatureAlgorithm {
    public static String algorithmOid(int signatureAlg){
        if(signatureAlg == 0x02){
            return "1.2.840.113549.1.1.5";
        }else if(signatureAlg == 0x04){
            return "1.2.840.113549.1.1.11";
        }else if(signatureAlg == 0x06){
            return "1.2.840.113549.1.1.13";
        }else{
            return "";
        }
    }

    /**
     * Uses the same codes as algorithmOid, so 4 gives SHA256withRSA here and 1.2.840.113549.1.1.11
     * there; the two methods must change together.
     */
    public static String algorithmName(int signatureAlg){
        if(signatureAlg == 0x02){
            return "SHA1withRSA";
        }else if(signatureAlg == 0x04){
            return "SHA256withRSA";
        }else if(signatureAlg == 0x06){
            return "SHA512withRSA";
        }else{
            return "";
        }
    }
}
