/*
 * Wraps an input stream and keeps its own copy of every chunk that passes through it, one list
 * entry per read call that returns data. A caller can later recover the raw octets it consumed.
 * toByteArray joins every recorded chunk except the most recent one.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

class AnyFilterStream extends InputStream {
    private ArrayList<byte[]> list = new ArrayList<byte[]>();// 用list存储读取过的字节数据
    private InputStream in;

    public AnyFilterStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        int result = in.read();
        if (result != -1) {//流结束时不记录
            list.add(new byte[]{(byte) result});

        }
        return result;//返回从流中读取到的值
    }

    /**
     * Only the n octets actually delivered are copied, starting at off. A call that returns 0 or
     * -1 adds no entry.
     */
    public int read(byte[] b, int off, int len) throws IOException {//从当前流中读取多个字节到byte数组中
        int n = in.read(b, off, len);
        if (n > 0) {
            byte[] bb = new byte[n];
            System.arraycopy(b, off, bb, 0, n);//复制读取到的数据
            list.add(bb);//将复制过来的byte数组存储到list中
        }
        return n;//返回读取到的字节数

    }

    /**
     * Routes through the three-argument read, so each chunk is recorded once.
     */
    public int read(byte b[]) throws IOException {//从当前流中读取多个字节到byte数组中
        return read(b, 0, b.length);
    }


    /**
     * Example: after reads that delivered 2, 3 and 1 octets, this returns the 5 octets of the
     * first two reads. With zero or one recorded entry it returns an empty array.
     */
    public byte[] toByteArray() {//拼接除最后一个元素外读取过的数据
        int Length = GetDataLen();
        byte[] bb = new byte[Length];
        int ii = 0;
        for (int i = 0; i < list.size() - 1; i++)
        {
            byte[] bbb = list.get(i);
            System.arraycopy(bbb, 0, bb, ii, bbb.length);
            ii = ii + bbb.length;
        }
        return bb;//返回byte数组
    }

    private int GetDataLen() {//计算除去最后一个元素的长度之和
        int len = 0;//初始化长度
        for (int i = 0; i < list.size() - 1; i++) {
            len += list.get(i).length;
        }
        return len;
    }

}
