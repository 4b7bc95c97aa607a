/*
 * Pairs an SM2 private scalar d with its public key and precomputes (1 + d)^-1 mod n, which
 * SM2SignHash uses for every signature. generateKeyPair samples d at random and getKeyPair takes a
 * given d; both mark the pair as checked. For pairs built through the public constructor, check()
 * verifies them once and caches the result in isCheck. SM2Decrypt recovers a message from an
 * SM2Cipher using d, a KDF and a hash, with SM3 as the default.
 */
package net.belrerix.pki.algorithm.ecc;

import java.math.BigInteger;
import java.util.Arrays;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.algorithm.Hash;
import net.belrerix.pki.algorithm.SM3;
import net.belrerix.pki.encoding.asn1.pki.SecureRandomGenerator;

public class ECCKeyPair {
    private boolean isCheck=false;
    private final BigInteger d;
    private final ECCPublicKey pubkey;
    /**
     * Computed in the constructor. BigInteger.modInverse throws ArithmeticException when d + 1 is
     * a multiple of n, which is why d must stay below n - 1.
     */
    private final BigInteger dInverse;
    private ECCKeyPair(boolean check,BigInteger d,ECCPublicKey pubkey){
        this.d=d;
        this.pubkey=pubkey;
        this.isCheck=check;
        this.dInverse=computedadd1inverse();
    }
    public ECCKeyPair(BigInteger d,ECCPublicKey pubkey){
        this(false,d,pubkey);
    }
    private BigInteger computedadd1inverse(){
        return this.d.add(BigInteger.ONE).modInverse(pubkey.getCurve().getN());
    }
    public static ECCKeyPair generateKeyPair(Curve curve,SecureRandomGenerator generator){
        // For a 256-bit curve this requests 32 bytes per draw.
        int bytelen=((int)curve.getBits()+7)/8;
        BigInteger x;
        BigInteger nminus1=curve.getN().subtract(BigInteger.ONE);
        // Rejection sampling repeats draws until 0 < d < n - 1, so d + 1 stays invertible mod n. A
        // PkiException from the generator ends the loop with null.
        for(;;){
            byte[] t;
            try{
                t=generator.generate(bytelen);
            }catch(PkiException e){
                return null;
            }
            x=new BigInteger(1,t);
            if(x.compareTo(nminus1)<0){
                if(x.signum()>0){
                    break;
                }
            }
        }
        Point p=curve.getG().multiplek(x);
        return new ECCKeyPair(true,x,new ECCPublicKey(true,p));
    }
    /**
     * Returns null for any d outside 1..n-2, so the inverse computation in the constructor cannot
     * fail.
     */
    public static ECCKeyPair getKeyPair(Curve curve,BigInteger d){
        if(d.compareTo(curve.getN().subtract(BigInteger.ONE))>=0){
            return null;
        }
        if(d.signum()<=0){
            return null;
        }
        Point p=curve.getG().multiplek(d);
        return new ECCKeyPair(true,d,new ECCPublicKey(true,p));
    }
    /**
     * Checks the public key, the range of d, and that d times G equals the stored public point.
     * Success is cached, so later calls return at once.
     */
    public boolean check(){
        if(isCheck){
            return true;
        }
        if(!pubkey.check()){
            return false;
        }
        BigInteger nminus=this.pubkey.getCurve().getN().subtract(BigInteger.ONE);
        if(d.compareTo(nminus)>=0){
            return false;
        }
        if(d.signum()<=0){
            return false;
        }
        Point p= this.pubkey.getCurve().getG().multiplek(d);
        if(p.isInfinity()){
            return false;
        }
        if(!this.pubkey.getX().equals(p.getX())){
            return false;
        }
        if(!this.pubkey.getY().equals(p.getY())){
            return false;
        }
        isCheck=true;
        return true;
    }
    public BigInteger getPrivateKey() {
        return this.d;
    }
    public ECCPublicKey getPublicKey(){
        return this.pubkey;
    }
    /**
     * Signs a precomputed digest: r = (e + x1) mod n and s = (1 + d)^-1 (k - r d) mod n, where x1
     * is the x-coordinate of k times G. A new k is drawn whenever r is 0 or r + k equals n. Null
     * is returned only when the generator fails.
     */
    public ECCSignature SM2SignHash(byte[] hash,SecureRandomGenerator generator){
        Curve curve=this.pubkey.getCurve();
        BigInteger e=new BigInteger(1,hash);
        BigInteger n=curve.getN();
        for(;;){
            BigInteger k=generateK(curve,generator);
            if(k==null){
                return null;
            }
            Point p=curve.getG().multiplek(k);
            if(p.isInfinity()){
                continue;
            }
            BigInteger r=e.add(p.getX()).mod(n);
            if(r.signum()==0){
                continue;
            }
            if(r.add(k).compareTo(n)==0){
                continue;
            }
            BigInteger s=(k.subtract(r.multiply(this.d))).mod(n);
            s=this.dInverse.multiply(s).mod(n);
            return new ECCSignature(r,s); 
        }
    }
    /**
     * Unlike key generation, k may be any value in 1..n-1.
     */
    static BigInteger generateK(Curve curve,SecureRandomGenerator generator){
        int bytelen=((int)curve.getBits()+7)/8;
        BigInteger x;
        for(;;){
            byte[] t;
            try{
                t=generator.generate(bytelen);
            }catch(PkiException e){
                return null;
            }
            x=new BigInteger(1,t);
            if(x.compareTo(curve.getN())<0){
                if(x.signum()>0){
                    return x;
                }
            }
        }
    }
    /**
     * A null cipher, an infinity C1, an empty C2, a C3 of the wrong length, or a C1 not on the
     * curve all return null before d is used.
     */
    public byte[] SM2Decrypt(SM2Cipher cipher,Hash h){
        if(cipher==null){
            return null;
        }
        Point c1=cipher.getC1();
        byte[] c2=cipher.getC2();
        byte[] c3=cipher.getC3();
        if(c1.isInfinity()){
            return null;
        }
        if (c2.length == 0){
            return null;
        }
        if (c3.length != h.getHashLength()){
            return null;
        }
        Curve curve=this.pubkey.getCurve();
        //判定点的合法性
        if(!curve.match(c1.getX(), c1.getY())){
            return null;
        }
        // t receives C2 XOR the KDF output derived from the coordinates of d times C1.
        byte[] t=new byte[c2.length];
        Point p=c1.multiplek(this.d);
        if(p.isInfinity()){
            return null;
        }
        // Each coordinate is written as a fixed cordLen bytes (32 for a 256-bit curve), so XY
        // holds x2 in its first half and y2 in its second.
        int cordLen=((int)curve.getBits()+7)/8;
        byte[] XY=new byte[cordLen*2];
        Point.unsignedBigIntegerEncode(curve.getBits(), p.getX(), XY,0);
        Point.unsignedBigIntegerEncode(curve.getBits(), p.getY(), XY,cordLen);
        byte[] d=ECCPublicKey.KDF(h,XY, t.length);
        if(d==null){
            return null;
        }
        // An all-zero KDF output is rejected, since XOR with it would leave C2 unchanged.
        if(ECCPublicKey.isAllZero(d)){
            return null;
        }
        for(int i=0;i<t.length;i++){
            // Converts the XOR result to a signed byte, mapping 128..255 onto -128..-1.
            int x=(c2[i]^d[i])&0xff;
            if(x>127){
                x-=256;
            }
            t[i]=(byte)x;
        }
        // The check hash is x2 || message || y2. h is reset first because it was already handed to
        // KDF.
        h.reset();
        h.update(XY, 0, cordLen);
        h.update(t,0,t.length);
        h.update(XY, cordLen, cordLen);
        if(Arrays.equals(c3, h.doFinal())){
            return t;
        }else{
            // On a mismatch the recovered bytes are zeroed before returning null, so the
            // unverified plaintext is not left in the array.
            for(int i=0;i<t.length;i++){
                t[i]=(byte)0;
            }
            return null;
        }
    }
    /**
     * The same fresh SM3 instance serves as both the KDF hash and the check hash.
     */
    public byte[] SM2Decrypt(SM2Cipher cipher){
        return SM2Decrypt(cipher,new SM3());
    }
}
