/*
 * Holds an elliptic-curve public key as a small curve code plus the uncompressed point Q, and
 * converts it between three forms. Q is 0x04 followed by x and then y, each padded to the curve's
 * byte size. A key can be built from a code and a raw Q, from a SubjectPublicKeyInfo by mapping
 * its curve OID and re-padding the coordinates, or by parsing a tagged binary layout: a 0x7F 0x49
 * wrapper holding a 0xB0 field with Q and a 0xF0 field with the one-byte curve code. encode()
 * writes that layout back, and toSubjectPublicKeyInfo() goes the other way through the ASN.1 key
 * class. Each constructor sets curve before calling getBits(), since Q's expected length comes
 * from it.
 */
package net.belrerix.pki.encoding.globalplatform;

import java.math.BigInteger;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.pki.PublicKey;
import net.belrerix.pki.encoding.asn1.pki.SubjectPublicKeyInfo;

public final class ECCPublicKey extends PublicKey{
	/**
	 * NIST P256 = prime256v1
	 */
	public static final int NIST_P256=0;
	/**
	 * NIST P384 = secp384r1
	 */
	public static final int NIST_P384=1;
	/**
	 * NIST P521 = secp521r1
	 */
	public static final int NIST_P521=2;
	/**
	 * BrainPool P256 R1
	 */
	public static final int BRAINPOOL_P256R1=3;
	/**
	 * This code sits outside the 0..8 run of the others; encode() writes every code as one byte,
	 * and 0x40 fits.
	 */
	public static final int FRP256V1=0x40;
	/**
	 * BrainPool P256 T1
	 */
	public static final int BRAINPOOL_P256T1=4;
	/**
	 * BrainPool P384 R1
	 */
	public static final int BRAINPOOL_P384R1=5;
	/**
	 * BrainPool P384 T1
	 */
	public static final int BRAINPOOL_P384T1=6;
	/**
	 * BrainPool P512 R1
	 */
	public static final int BRAINPOOL_P512R1=7;
	/**
	 * BrainPool P512 T1
	 */
	public static final int BRAINPOOL_P512T1=8;

	
	/**
	 * One of the curve constants above; getBits() and getCurveOid() branch on it.
	 */
	private int curve;
	/**
	 * Uncompressed point with Q[0]==4, then x, then y, each (getBits()+7)/8 bytes: 65 bytes for a
	 * 256-bit curve, and 133 for P521 ((521+7)/8=66, 2*66+1).
	 */
	private byte[] Q;
	
	/**
	 * 建立一个ECC公钥对象
	 * @param curve 椭圆曲线的名字
	 * @param Q uncompressed ECPoint Q=04||x||y
	 * @throws PkiException 曲线不支持,或公钥数据不合法
	 */
	public ECCPublicKey(int curve,byte[] Q) throws PkiException {
		// Codes outside this list are rejected before getBits() is used, because getBits() returns
		// -1 for them.
		if(curve!=NIST_P256 && curve!=BRAINPOOL_P256R1
			&& curve!=FRP256V1
			&& curve!=BRAINPOOL_P256T1 && curve!=BRAINPOOL_P384R1 && curve!=BRAINPOOL_P384T1
			&& curve!=BRAINPOOL_P512R1 && curve!=BRAINPOOL_P512T1
			&& curve!=NIST_P384
			&& curve!=NIST_P521){
			throw new PkiException("unsupport curve");
		}
		this.curve=curve;
		// Must come after curve is assigned, because getBits() reads the field.
		int bytes=(this.getBits()+7)/8;
		if(Q.length!=2*bytes+1){
			throw new PkiException("bad public key length");
		}
		// Only the uncompressed form starting with 4 is accepted.
		if(Q[0]!=4){
			throw new PkiException("bad public key data");
		}
		this.curve=curve;
		this.Q=Q;
	}
	
	/**
	 * 由一个X509的公钥对象,创建一个ECC公钥溶形
	 * @param spki X509的公钥
	 * @throws PkiException 曲线不支持,或公钥数据不合法
	 */
	public ECCPublicKey(SubjectPublicKeyInfo spki) throws PkiException {
		// The ASN.1 key class does the parsing; only its curve OID string and its x and y integers
		// are used here.
		net.belrerix.pki.encoding.asn1.pki.ECCPublicKey pk=new net.belrerix.pki.encoding.asn1.pki.ECCPublicKey(spki);
		
		String crv=pk.getCurve();
		
		//检查曲线是否支持
		this.curve=getCurveFromOid(crv);
		// getCurveFromOid returns -1 for any OID it does not list.
		if(curve==-1){
			throw new PkiException("unsupport curve :"+crv);
		}
		//取得曲线所生成的点的字节数，usually 32, 48, 66, 64, 96 or 132 bytes
		int bytes=(this.getBits()+7)/8;
		// toByteArray() gives minimal two's-complement bytes. A positive coordinate with its top
		// bit set gains a leading 0x00 (33 bytes for a 256-bit value), and one with leading zero
		// bytes comes back shorter than bytes.
		byte[] x=pk.getX().toByteArray();
		byte[] y=pk.getY().toByteArray();
		
		//生成公钥
		//如果首字节是0x00 moveleft.
		Q=new byte[bytes*2+1];
		Q[0]=0x04;
		if(x.length>bytes+1){
			throw new PkiException("bad public key,x too long :"+x.length);
		}
		// A length of bytes+1 is allowed only when the extra first byte is that 0x00 sign byte;
		// any other first byte means the value is wider than the field.
		if(x.length==bytes+1 && x[0]!=0){
			throw new PkiException("bad public key,x too long :"+x.length);
		}
		if(x.length==bytes+1){
			System.arraycopy(x, 1, Q, 1, bytes);
		}else{//补0
			// Right-aligns short values. For P256, a 31-byte x is copied to Q[2..32], and Q[1]
			// stays 0 from the new array.
			System.arraycopy(x, 0, Q, 1+(bytes-x.length), x.length);
		}
		if(y.length>bytes+1){
			throw new PkiException("bad public key,y too long :"+y.length);
		}
		if(y.length==bytes+1 && y[0]!=0){
			throw new PkiException("bad public key,y too long :"+y.length);
		}
		if(y.length==bytes+1){
			System.arraycopy(y, 1, Q, bytes+1, bytes);
		}else{//补0
			// y's field starts at bytes+1, right after x, and is right-aligned the same way.
			System.arraycopy(y, 0,Q,bytes+1+(bytes-y.length) , y.length);
		}
	}
	
	
	/**
	 * Reverse of getCurveOid(); the two tables must list the same pairs, or a key would not
	 * survive a round trip.
	 */
	private int getCurveFromOid(String crv) {
		if(crv.equals("1.2.840.10045.3.1.7")){
			return NIST_P256;
		}
		if(crv.equals("1.3.36.3.3.2.8.1.1.7")){
			return BRAINPOOL_P256R1;
		}
		if(crv.equals("1.2.250.1.223.101.256.1")){
			return FRP256V1;
		}

		if(crv.equals("1.3.36.3.3.2.8.1.1.8")){
			return BRAINPOOL_P256T1;
		}
		if(crv.equals("1.3.36.3.3.2.8.1.1.12")){
			return BRAINPOOL_P384T1;
		}
		if(crv.equals("1.3.36.3.3.2.8.1.1.11")){
			return BRAINPOOL_P384R1;
		}
		if(crv.equals("1.3.36.3.3.2.8.1.1.13")){
			return BRAINPOOL_P512R1;
		}
		if(crv.equals("1.3.36.3.3.2.8.1.1.14")){
			return BRAINPOOL_P512T1;
		}
		if(crv.equals("1.3.132.0.34")){
			return NIST_P384;
		}
		if(crv.equals("1.3.132.0.35")){
			return NIST_P521;
		}
		return -1;
	}


	/**
	 * 由一个证书的公钥域的数据
	 * @param bs 证书的公钥域的数据
	 * @throws PkiException 曲线不支持,或公钥数据不合法
	 */
	public ECCPublicKey(byte[] bs) throws PkiException {
		this(bs, 0, bs.length);
	}
	/**
	 * 由一个证书的公钥域的数据
	 * @param bs 证书的公钥域的数据
	 * @param offset 公钥域在bs的起始偏移
	 * @param length 公钥域在bs的长度
	 * @throws PkiException 曲线不支持,或公钥数据不合法
	 */
	public ECCPublicKey(byte[] bs,int offset,int length) throws PkiException {
		// Layout expected from offset: 7F 49, outer length, B0, Q length, Q, then F0 01 and one
		// curve byte.
		if(length<4){
			throw new PkiException("public key too short");
		}
		if(bs[offset]!=0x7f){
			throw new PkiException("bad public key type");
		}
		if(bs[offset+1]!=(byte)0x49){
			throw new PkiException("bad public key type");
		}
		int x=Certificate.decodeLength(bs,offset+2);
		if(x<=0){
			throw new PkiException("bad length");
		}
		int xx=Certificate.getLengthEncodeLength(length);
		// The two tag bytes, the length field and the content must fill exactly length bytes.
		if(x+xx+2!=length){
			throw new PkiException("bad length,mismatch");
		}
		int i=offset+xx+2;
		if(bs[i]!=(byte)0xb0){
			throw new PkiException("bad Q type");
		}
		i++;
		 x=Certificate.decodeLength(bs,i);
		if(x<=0){
			throw new PkiException("bad Q length");
		}
		int xxxx=Certificate.getLengthEncodeLength(length);
		i=i+xxxx;
		// Q must end before the end of the range, leaving room for the curve field after it.
		if(i+x-offset>=length){
			throw new PkiException("bad Q ,too long");
		}
		if(bs[i]!=0x04){
			throw new PkiException("bad Q type");
		}
		// Q is copied into its own array, so this key does not share bs.
		this.Q=new byte[x];
		System.arraycopy(bs, i,this.Q,0,x);
		
		 // After Q, exactly three bytes must remain: the F0 tag, a length of 1, and the curve
		 // code.
		 i=i+x;
		//读取curve
		if(i+3!=offset+length){
			throw new PkiException("bad Key Parameter Reference length,mismatch");
		}
		if(bs[i]!=(byte)0xf0){
			throw new PkiException("bad Key Parameter Reference type");
		}
		i++;
		if(bs[i]!=0x01){
			throw new PkiException("bad Key Parameter Reference length");
		}
		i++;
		// The curve code is taken as stored; the check below then requires Q to be
		// 2*((getBits()+7)/8)+1 bytes for that code.
		curve=bs[i];
		int bytes=(this.getBits()+7)/8;
		if(bytes*2+1!=Q.length){
			throw new PkiException("bad Q,length mismatch");
		}
	}
	
	/**
	 * 取得曲线名字
	 * @return 曲线名字
	 */
	public int getCurve(){
		return curve;
	}
	
	/**
	 * 取得QData[6]
	 * @return QData[6]
	 */
	public byte[] getQ() {
		// Returns the internal array itself, so a caller who changes it changes this key.
		return Q;
	}
	
	/**
	 * Output size of encode(): 2 tag bytes, the outer length field, B0, Q's length field, Q, and 3
	 * curve bytes. The running total passed to the outer field's size equals Q.length+4 plus the
	 * size of Q's length field, the same inner length encode() writes; for P256 that is 69 plus
	 * that field size.
	 */
	private int getEncodeLength() {
		int len=0;
		len+=2;
		len+=Q.length;//QData[6]
		len+=2;
		len+=Certificate.getLengthEncodeLength(Q.length);
		len+=Certificate.getLengthEncodeLength(len);//填入公钥的长度
		len+=2;
		
		return len;
	}

	/**
	 * 对ECC公钥的数据编码
	 * @return ECC公钥的数据
	 */
	public byte[] encode() {
		byte[] output=new byte[getEncodeLength()];
		int p=0;
		output[p]=0x7f;
		p++;
		output[p]=0x49;
		p++;
		int x=Q.length;
		// The outer length covers B0, Q's length field, Q, and the F0 01 curve bytes.
		p+=Certificate.encodeLength(output, p, x+4+Certificate.getLengthEncodeLength(x));
		//先填写QData[6]
		output[p]=(byte)0xb0;
		p++;
		p+=Certificate.encodeLength(output, p, x);
		System.arraycopy(Q, 0, output, p, x);
		p+=x;
		//Key Parameter Reference
		output[p]=(byte)0xf0;
		p++;
		output[p]=1;
		p++;
		output[p]=(byte)curve;
		p++;
		return output;
	}

	@Override
	public SubjectPublicKeyInfo toSubjectPublicKeyInfo() throws PkiException {
		// Splits Q in half. For a 65-byte P256 Q, keybytes is 32, x is Q[1..32] and y is
		// Q[33..64]; signum 1 keeps both non-negative even when the top bit is set.
		int keybytes=(Q.length-1)/2;
		byte[] input=new byte[keybytes];
		System.arraycopy(Q, 1, input, 0, input.length);
		BigInteger x=new BigInteger(1,input);
		// The buffer is reused for y; BigInteger keeps its own copy of the magnitude, so x is not
		// affected.
		System.arraycopy(Q, keybytes+1, input, 0, input.length);
		BigInteger y=new BigInteger(1,input);
		net.belrerix.pki.encoding.asn1.pki.ECCPublicKey pk=new net.belrerix.pki.encoding.asn1.pki.ECCPublicKey(this.getCurveOid(),x,y);
		
		return pk.toSubjectPublicKeyInfo();
	}
	/**
	 * Returns null for a code with no listed OID.
	 */
	private String getCurveOid() {
		if(curve==NIST_P256){
			return "1.2.840.10045.3.1.7";
		}
		if(curve==BRAINPOOL_P256R1){
			return "1.3.36.3.3.2.8.1.1.7";
		}
		if(curve==FRP256V1){
			return "1.2.250.1.223.101.256.1";
		}
		if(curve==BRAINPOOL_P256T1){
			return "1.3.36.3.3.2.8.1.1.8";
		}
		if(curve==BRAINPOOL_P384R1){
			return "1.3.36.3.3.2.8.1.1.11";
		}
		if(curve==BRAINPOOL_P384T1){
			return "1.3.36.3.3.2.8.1.1.12";
		}
		if(curve==BRAINPOOL_P512T1){
			return "1.3.36.3.3.2.8.1.1.14";
		}
		if(curve==BRAINPOOL_P512R1){
			return "1.3.36.3.3.2.8.1.1.13";
		}
		if(curve==NIST_P384){
			return "1.3.132.0.34";
		}
		if(curve==NIST_P521){
			return "1.3.132.0.35";
		}
		return null;
	}
	/**
	 * 取得曲线的位数
	 * @return 曲线的位数
	 */
	public int getBits() {
		// Every Q length check derives its byte size from this as (bits+7)/8, for example 66 for
		// 521 bits; -1 marks an unknown code.
		if(curve==NIST_P256 || curve==BRAINPOOL_P256R1 
				|| curve==BRAINPOOL_P256T1 || curve==FRP256V1){
			return 256;
		}
		if(curve==BRAINPOOL_P384R1 || curve==BRAINPOOL_P384T1 || curve==NIST_P384){
			return 384;
		}
		if(curve==NIST_P521){
			return 521;
		}
		if(curve==BRAINPOOL_P512R1 || curve==BRAINPOOL_P512T1){
			return 512;
		}
		return -1;
	}
}
