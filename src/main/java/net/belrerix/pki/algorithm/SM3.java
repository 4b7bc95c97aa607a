/*
 * Computes the SM3 256-bit digest incrementally. update buffers input into 64-byte blocks and runs
 * the compression function CF on each full block. doFinal pads the remaining bytes with the bit
 * length, compresses them, then serializes the eight-word chaining value. state holds the chaining
 * value, remData the bytes not yet compressed, and inputLength the byte count used in padding. CF
 * calls extend to fill the w and w1 scratch arrays before its rounds, so those arrays carry
 * nothing from one block to the next.
 */
package net.belrerix.pki.algorithm;

public class SM3 implements Hash{
    private int[] state = new int[8];
    private int[] w = new int[68];
    private int[] w1 = new int[64];
    /**
     * Sized 128 rather than 64 so padding can spill into a second block when fewer than 9 bytes of
     * room remain after the buffered data.
     */
    private byte[] remData = new byte[128];
    private long inputLength;
    private int remDataLength;
    
    public SM3() {
            reset();
    }

    /**
     * Only state, inputLength and the buffered bytes need to carry over, because extend rebuilds w
     * and w1 at the start of every CF call.
     */
    private SM3(int[] state, long inputLength, byte[] remData,
                    int remDataLength) {
            System.arraycopy(state, 0, this.state, 0, state.length);
            System.arraycopy(this.w, 0, this.w, 0, this.w.length);
            System.arraycopy(this.w1, 0, this.w1, 0, this.w1.length);
            this.inputLength = inputLength;
            this.remDataLength = remDataLength;
            System.arraycopy(remData, 0, this.remData, 0, remDataLength);
    }

    /**
     * Adds to inputLength first, then either buffers the bytes or completes the buffered block and
     * compresses whole 64-byte blocks straight from input. Example: with 10 bytes buffered and
     * length 100, pos becomes 54 and the filled buffer is compressed. The loop does not run, the
     * last 46 bytes are buffered, and remDataLength ends at 46.
     */
    @Override
    public void update(byte input[], int inOff, int length) {
            inputLength += length;

            if (remDataLength + length < 64) {
                    System.arraycopy(input, inOff, remData, remDataLength, length);
                    remDataLength += length;
            } else {
                    int pos = 64 - remDataLength;
                    System.arraycopy(input, inOff, remData, remDataLength, pos);
                    remDataLength = 0;

                    CF(remData, 0);

                    for (; pos < length - 64; pos += 64) {
                            CF(input, pos + inOff);
                    }

                    // An exactly full trailing block is compressed here instead of being buffered,
                    // which keeps remDataLength within 0..63 as padding assumes. With nothing
                    // buffered and length 128, pos is 64 after the first block and this branch
                    // compresses bytes 64..127.
                    if (pos == length - 64) {
                            CF(input, pos + inOff);
                    } else {
                            System.arraycopy(input, inOff + pos, remData, 0, length - pos);

                            remDataLength = length - pos;
                    }
            }
    }
    
    public void update(byte[] data) {
            update(data, 0, data.length);
    }

    /**
     * Padding leaves remDataLength at 64 or 128, which tells how many blocks of remData to
     * compress. state and inputLength are not restored afterwards.
     */
    @Override
    public byte[] doFinal() {

            padding();

            CF(remData, 0);
            if (remDataLength == 128) {
                    CF(remData, 64);
            }

            remDataLength = 0;

            byte[] out = new byte[32];
            // Words are written big-endian in order, so state[0] gives output bytes 0..3 and
            // state[7] bytes 28..31.
            inttobuf(state[0], out, 0);
            inttobuf(state[1], out, 4);
            inttobuf(state[2], out, 8);
            inttobuf(state[3], out, 12);
            inttobuf(state[4], out, 16);
            inttobuf(state[5], out, 20);
            inttobuf(state[6], out, 24);
            inttobuf(state[7], out, 28);

            return out;
    }

    @Override
    public void reset() {
            // These eight words are the SM3 initial value. w and w1 are cleared as well, although
            // CF overwrites them before any use.
            state[0] = (int) 0x7380166f;
            state[1] = (int) 0x4914b2b9;
            state[2] = (int) 0x172442d7;
            state[3] = (int) 0xda8a0600;
            state[4] = (int) 0xa96f30bc;
            state[5] = (int) 0x163138aa;
            state[6] = (int) 0xe38dee4d;
            state[7] = (int) 0xb0fb0e4e;
            inputLength = 0;
            remDataLength = 0;

            for (int i = 0; i < w.length; i++) {
                    w[i] = 0;
            }
            for (int i = 0; i < w1.length; i++) {
                    w1[i] = 0;
            }
    }

    @Override
    public Hash dup() {
            return new SM3(state, inputLength, remData, remDataLength);
    }
    
    /**
     * Runs 64 SM3 rounds on the 64-byte block at off and folds the working registers into state by
     * XOR, giving the next chaining value.
     */
    private void CF(byte[] data, int off) {

            extend(data, off);

            int ss1 = 0;
            int ss2 = 0;
            int tt1 = 0;
            int tt2 = 0;

            // A,B,C,D,E,F,G,H = V^(i)
            int a = state[0];
            int b = state[1];
            int c = state[2];
            int d = state[3];
            int e = state[4];
            int f = state[5];
            int g = state[6];
            int h = state[7];

            for (int j = 0; j < 64; j++) {
                    // The round constant switches after j 15 and is rotated by j mod 32 bits, so
                    // rounds 32..63 reuse rotations 0..31.
                    ss1 = SM3ROTL(7,
                                    SM3ROTL(12, a) + e + SM3ROTL(j % 32, j <= 15 ? 0x79cc4519 : 0x7a879d8a));
                    ss2 = ss1 ^ SM3ROTL(12, a);
                    // w1 feeds the A side and w the E side, matching how extend lays out the
                    // expanded words.
                    tt1 = FF(j, a, b, c) + d + ss2 + w1[j];
                    tt2 = GG(j, e, f, g) + h + ss1 + w[j];
                    d = c;
                    c = SM3ROTL(9, b);
                    b = a;
                    a = tt1;
                    h = g;
                    g = SM3ROTL(19, f);
                    f = e;
                    e = P0(tt2);
            }

            state[0] ^= a;
            state[1] ^= b;
            state[2] ^= c;
            state[3] ^= d;
            state[4] ^= e;
            state[5] ^= f;
            state[6] ^= g;
            state[7] ^= h;
    }
    
    /**
    * message extend: fills w and w1 from the 64-byte block at off
    */
    private void extend(byte[] block, int off) {
        for (int j = 0; j < 16; j++) {
            w[j] = encodeBigEndian(block, off);
            off += 4;
        }
        // Words 16..67 each depend on five earlier words, so they must be built in increasing
        // order.
        for (int j = 16; j < 68; j++) {
            w[j] = P1(w[j - 16] ^ w[j - 9] ^ SM3ROTL(15, w[j - 3])) ^ SM3ROTL(7, w[j - 13]) ^ w[j - 6];
        }
        for (int j = 0; j < 64; j++) {
            w1[j] = w[j] ^ w[j + 4];
        }
    }

    /**
    * 大端编码方式(Big-endian)
    */
    private int encodeBigEndian(byte[] bs,int off) {
            // Example: bytes 0x01, 0x02, 0x03, 0x04 give 0x01020304. The & 0xff stops negative
            // bytes from sign-extending into the higher bits.
            return (bs[off] & 0xff)<<24 | (bs[off+1] & 0xff)<<16 |
                   (bs[off+2] & 0xff)<<8 | (bs[off+3] & 0xff)     ;
    }

    private int P0(int x) {
            int y = x;
            return x ^ SM3ROTL(9, y) ^ SM3ROTL(17, y);
    }

    private int P1(int x) {
            int y = x;
            return x ^ SM3ROTL(15, y) ^ SM3ROTL(23, y);
    }

    /**
     * Appends 0x80 after the buffered bytes, zero-fills, and writes the message length in bits as
     * a big-endian 64-bit value at the end of one or two blocks. Example: "abc" leaves 3 bytes
     * buffered, so 0x80 goes at 3, zeros at 4..55 and 24 at 56..63, giving one block. With 60
     * bytes buffered, the length lands at 120..127, giving two blocks.
     */
    private void padding() {
            remData[remDataLength] = (byte) 0x80;

            if (remDataLength < 56) {
                    int pos = remDataLength;
                    while (++pos < 56) {
                            remData[pos] = 0;
                    }

                    longtobuf(inputLength * 8, remData, 56);

                    remDataLength = 64;
            } else {
                    int pos = remDataLength;
                    while (++pos < 120) {
                            remData[pos] = 0;
                    }

                    longtobuf(inputLength * 8, remData, 120);

                    remDataLength = 128;
            }
    }
    
    /**
     * Writes the big-endian bytes of l from off. The temp - 256 step maps 128..255 onto -128..-1,
     * so 0xAB (171) becomes -85.
     */
    private void longtobuf(long l, byte[] bs, int off) {

            long temp = l >>> 56 & 0xff;
            bs[off] = (byte) (temp > 127 ? temp - 256 : temp);
            temp = l >>> 48 & 0xff;
            bs[off + 1] = (byte) (temp > 127 ? temp - 256 : temp);
            temp = l >>> 40 & 0xff;
            bs[off + 2] = (byte) (temp > 127 ? temp - 256 : temp);
            temp = l >>> 32 & 0xff;
            bs[off + 3] = (byte) (temp > 127 ? temp - 256 : temp);
            temp = l >>> 24 & 0xff;
            bs[off + 4] = (byte) (temp > 127 ? temp - 256 : temp);
            temp = l >>> 16 & 0xff;
            bs[off + 5] = (byte) (temp > 127 ? temp - 256 : temp);
            temp = l >>> 8 & 0xff;
            bs[off + 6] = (byte) (temp > 127 ? temp - 256 : temp);
            temp = l & 0xff;
            bs[off + 7] = (byte) (temp > 127 ? temp - 256 : temp);
    }

    private void inttobuf(int l, byte[] bs, int off) {
            int temp = l >>> 24 & 0xff;
            bs[off] = (byte) (temp > 127 ? temp - 256 : temp);
            temp = l >>> 16 & 0xff;
            bs[off + 1] = (byte) (temp > 127 ? temp - 256 : temp);
            temp = l >>> 8 & 0xff;
            bs[off + 2] = (byte) (temp > 127 ? temp - 256 : temp);
            temp = l & 0xff;
            bs[off + 3] = (byte) (temp > 127 ? temp - 256 : temp);
    }

    /**
     * One-shot digest over a fresh instance, so no earlier state can leak in.
     */
    public static byte[] hash(byte[] data, int offset, int length) {
            SM3 s = new SM3();
            s.update(data, offset, length);
            return s.doFinal();
    }
    public static byte[] hash(byte[] data) {
            return hash(data, 0, data.length);
    }
    
    /**
     * FF and GG are plain XOR in rounds 0..15. Afterwards FF is the bitwise majority of its
     * inputs, and GG takes y where x has a 1 bit and z elsewhere.
     */
    private int FF(int j, int x, int y, int z) {
        if (j <= 15) {
            return x ^ y ^ z;
        } else {
            return (x & y) | (x & z) | (y & z);
        }
    }

    private int GG(int j, int x, int y, int z) {
        if (j <= 15) {
            return x ^ y ^ z;
        } else {
            return (x & y) | ((~x) & z);
        }
    }

    /**
     * Rotates x left by n bits. An n of 0 is valid, because Java masks an int shift of 32 to 0, so
     * x >>> 32 equals x and the OR returns x unchanged.
     */
    private int SM3ROTL(int n, int x) {
        return x >>> (32 - n) | x << n;
    }

    /**
     * 32 bytes, the length of the array doFinal returns.
     */
    @Override
    public int getHashLength() {
            return 32;
    }
}
