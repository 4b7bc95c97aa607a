/*
 * Holds the parameters of a curve y^2 = x^3 + ax + b over the prime field p, with base point G of
 * order n and cofactor h. Prebuilt SM2 and SM9 instances are created once when the class loads.
 * The constructor also derives the inverse of 2 mod p and runs preCompute on G, so every instance
 * pays that cost up front. match validates a candidate point against the field range, the curve
 * equation and the group order.
 */
package net.belrerix.pki.algorithm.ecc;

import java.math.BigInteger;

public class Curve {
    
    /**
     * Arguments follow the constructor order: bits, a, b, p, Gx, Gy, n, h.
     */
    private static Curve SM2=new Curve(256,
                       new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",16),
                       new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",16),
                       new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",16),
                       new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",16),
                       new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0",16),
                       new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",16),
                       new BigInteger("1"));
    
    private static Curve SM9=new Curve(256,
                       new BigInteger("0"),  
                       new BigInteger("5"),
                       new BigInteger("B640000002A3A6F1D603AB4FF58EC74521F2934B1A7AEEDBE56F9B27E351457D",16),
                       new BigInteger("93DE051D62BF718FF5ED0704487D01D6E1E4086909DC3280E8C4E4817C66DDDD",16),
                       new BigInteger("21FE8DDA4F21E607631065125C395BBC1C1C00CBFA6024350C464CD70A3EA616",16),
                       new BigInteger("B640000002A3A6F1D603AB4FF58EC74449F2934B18EA8BEEE56EE19CD69ECF25",16),
                       new BigInteger("1")
                       );
    private final BigInteger a;
    private final BigInteger b;
    private final BigInteger p;
    private final int bits;
    private final BigInteger twoInverse;
    private final BigInteger n;
    private final BigInteger h;
    private final Point G;
    
    public Curve(int bits,BigInteger a,BigInteger b,BigInteger p,BigInteger Gx,BigInteger Gy,BigInteger n,BigInteger h){
        this.a=a;
        this.b=b;
        this.p=p;
        this.bits=bits;
        // BigInteger.modInverse throws ArithmeticException when 2 has no inverse, so p must be
        // odd.
        this.twoInverse= BigInteger.valueOf(2).modInverse(p);
        this.n=n;
        this.h=h;
        Point g=new Point(this,Gx,Gy);
        g.preCompute();
        this.G=g;
    }
    public BigInteger getA() {
        return a;
    }
    public BigInteger getB() {
        return b;
    }
    public BigInteger getP() {
        return p;
    }    
    BigInteger getTwoInverse() {
        return twoInverse;
    }
    public static Curve getSM2Curve() {
        return SM2;
    }
    public static Curve getSM9Curve() {
        return SM9;
    }
	public int getBits() {
		return bits;
	}
	public BigInteger getN() {
		return n;
	}
	public BigInteger getH() {
		return h;
	}
	public Point getG() {
		return G;
	}
    /**
     * Returns true only for coordinates strictly between 0 and p that satisfy the equation and
     * whose point times n is the point at infinity. Null, zero and values at or above p are
     * rejected before any arithmetic, so points with Y equal to 0 also fail.
     */
    public boolean match(BigInteger X,BigInteger Y){
        if(X==null||Y==null){
            return false;
        }
        if(X.signum()<=0){
            return false;
        }
        if(X.compareTo(this.p)>=0){
            return false;
        }
        if(Y.signum()<=0){
            return false;
        }
        if(Y.compareTo(this.p)>=0){
            return false;
        }
        BigInteger left=Y.multiply(Y).mod(this.p);
        BigInteger right=X.multiply(X).mod(this.p).multiply(X).add(this.a.multiply(X)).add(this.b).mod(this.p);
        if(!left.equals(right)){
            return false;
        }else{
            // Multiplying by n is the costliest check, so it runs only after the cheaper ones
            // pass.
            if(!new Point(this,X,Y).multiplek(this.n).isInfinity()){
                return false;
            }
            return true;
        }
    }
}
