package net.belrerix.pki.encoding.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A BitString is used to declare an ASN.1 BIT STRING type.<br>
 * It holds the value octets and the number of unused bits in the last octet.
 *
 */
public final  class  BitString   extends ASN1Object {

    /**
     * Stored as given, not copied, and returned as is by getValue.
     */
    private byte[] value;
    private int unusedBits;
    private ASN1Type type;


    /**
     * Create a BitString by unusedBits and value.
     * @param unusedBits the unused bits
     * @param value the java byte[] bitstring
     * @throws ASN1Exception the ASN1 Exception
     */
    public BitString(int unusedBits, byte[] value) throws ASN1Exception {
        init(unusedBits, value, BitStringType.getInstance());
    }
    /**
     * Create a BitString by boolean[]
     * @param bits0 false means the bit is not set, true means the bit is set.
     * @throws ASN1Exception the ASN1 Exception
     */
    public BitString(boolean[] bits0) throws ASN1Exception {
        int last;
        // Trailing false entries are dropped, so the encoding ends on a set bit.
        for(last = bits0.length-1;last>=0&&!bits0[last];last--) {
            //seek last true bit
        }
        // An empty or all-false array gives an empty string with 0 unused bits.
        if(last==-1) {
            this.init(0, new byte[0], BitStringType.getInstance());
            return;
        }
        // E.g. {true,false,true} gives last 2, one octet, 5 unused bits and octet 0xA0.
        int len = last/8+1;
        this.value = new byte[len];
        this.unusedBits = 7-(last)%8;
        int index = 0;
        for(int i = 0;i<len;i++) {
            int temp = 0;
            for(int j=0;j<8;j++) {
                temp<<=1;
                // Positions past last are padding and stay 0.
                if(index<=last&&bits0[index]) {
                    temp+=1;
                }
                index++;
            }
            //如果高位的bit为1,则赋以负值
            if(temp>127) {
                temp-=256;
            }
            this.value[i] = (byte)temp;
        }
        // This path sets fields without init. unusedBits stays in 0-7 by construction.
        this.type = BitStringType.getInstance();
        return;
    }

    /**
     * Based on int unusedBits and byte[] value,create a BitString with specific type.
     * @param unusedBits the unused bits
     * @param value the java byte[] bitstring
     * @param type the specific type
     * @throws ASN1Exception the ASN1 Exception
     */
    public BitString(int unusedBits, byte[] value, ASN1Type type) throws ASN1Exception {
        init(unusedBits, value, type);
        // The match check runs after init, so range errors are reported first.
        if(!type.match(this)) {
            throw new ASN1Exception("ASN1 Type Mismatch");
        }
    }
    /**
     * Construct a BitString object using bit string object list
     * @param bitstringList the bit string list
     * @throws ASN1Exception the ASN1 Exception
     */
    BitString(ArrayList<BitString> bitstringList) throws ASN1Exception {
        if(bitstringList.size()==0) {
            init(0, new byte[0], BitStringType.getInstance());
            return;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i=0;
            // Every segment except the last must have 0 unused bits. The last segment's count
            // becomes the result's.
            for(;i<bitstringList.size()-1;i++) {
                if(bitstringList.get(i).getUnusedBits()!=0) {
                    throw new ASN1Exception("the unusedbits in nonlast bitstring must be 0");
                }
                baos.write(bitstringList.get(i).getValue());
            }
            int lastUnusedBits = bitstringList.get(i).getUnusedBits();
            baos.write(bitstringList.get(i).getValue());
            init(lastUnusedBits, baos.toByteArray(), BitStringType.getInstance());
            return;
        } catch (IOException e) {
            throw new ASN1Exception("ByteArrayOutputStream error");
        }
    }

    void init(int unusedBits, byte[] value, ASN1Type type) throws ASN1Exception {
        if(unusedBits<0 ||unusedBits>7) {
            throw new ASN1Exception("unusedBits " +unusedBits+ " is not in 0-7");
        }
        // An empty value must have 0 unused bits.
        if(value.length==0){
            if(unusedBits!=0) {
                throw new ASN1Exception("the empty bitstring'unusedBits is not zero,the value is "+unusedBits);
            }else {
                this.unusedBits = unusedBits;
                this.value = value;
                this.type = type;
            }
        }else{
            this.unusedBits = unusedBits;
            this.value = value;
            this.type = type;
        }
    }

    /**
     * Get the unused bits of the BitString.
     */
    public int getUnusedBits() {
        return unusedBits;
    }

    /**
     * BitString value; bit 0 of the string is the most significant bit of the first octet.
     */
    public byte[] getValue() {
        return value;
    }

    @Override
    public long getContentLength() {
        // One extra octet holds the unused-bit count.
        return value.length+1;
    }

    @Override
    public ASN1Type getASN1Type() {
        return type;
    }

    /**
     * Whether the bit at the specified position is set to 1
     *
     * @param pos The position
     */
    public boolean isSet(int pos) {
        if(pos<0) {
            return false;
        }else if(pos>=(value.length*8-unusedBits)) {
            return false;
        }else {
            // Bit 0 is the top bit of octet 0. E.g. pos 10 tests mask 0x20 in octet 1.
            int m = pos/8;
            return (value[m]&1<<(7-pos%8))!=0;
        }
    }

    /**
     * Get the bit count.
     *
     * @return the bit count
     */
    public int getBitCount() {
        // E.g. 2 octets with 3 unused bits give 13.
        return value.length*8-unusedBits;
    }

    /**
     * Test specified object.
     *
     * @param test the specified BitString
     * @return true, if this BitString equals test
     */
    @Override
    public boolean equals(Object test) {
        if(!(test instanceof BitString)){
            return false;
        }
        BitString testBitStr = (BitString)test;
        // Padding bits in the last octet are compared too, so strings differing only there are
        // unequal.
        if(testBitStr.getUnusedBits()!=this.getUnusedBits()) {
            return false;
        }
        {
            int thisLength = value.length;
            byte[] testContent = testBitStr.getValue();
            int testLength = testContent.length;
            if(thisLength!=testLength) {
                return false;
            }
            for(int i = 0; i< thisLength; i++){
                if(testContent[i]!=value[i]) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int getTagClass() {
        return 0;
    }    @Override
    public int getTagNumber() {
        // 3 is the universal tag number of BIT STRING.
        return 3;
    }    /**
     * Returns whether or not this BitString is constructed.
     */
    @Override
    public boolean isConstructed() {
        return false;
    }
    @Override
    public boolean isIndefiniteFormLength() {
        return false;
    }
}
