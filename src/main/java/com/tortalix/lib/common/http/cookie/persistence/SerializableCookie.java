/*
 * Turns a Cookie into a hex string and back through Java serialization, so it can be stored as
 * text. encode sets the cookie on this object and serializes it; the private writeObject writes
 * eight fields in a fixed order. decode turns hex pairs back into bytes, and readObject rebuilds
 * the cookie through Cookie.Builder. encode returns null on IOException, and decode returns null
 * on IOException or ClassNotFoundException.
 */
package com.tortalix.lib.common.http.cookie.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableCookie implements Serializable {


    private static final long serialVersionUID = -8594045714036645534L;

    /**
     * Written in place of expiresAt() when persistent() is false; reading it back leaves expiresAt unset.
     */
    private static long noExpiresMarker = -1l;

    /**
     * transient keeps default serialization away from the Cookie; it travels only through the
     * fields written in writeObject and rebuilt in readObject.
     */
    private transient Cookie cookie;

    String encode(Cookie cookie)
    {
        // The cookie is held on this object because writeObject reads it from the field during
        // serialization.
        this.cookie=cookie;

        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();

        try(ObjectOutputStream objectOutputStream=new ObjectOutputStream(byteArrayOutputStream))
        {
            objectOutputStream.writeObject(this);
        }catch (IOException e)
        {
            return null;
        }

        return toHex(byteArrayOutputStream.toByteArray());
    }

    private static String toHex(byte[] bytes) {
        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking turns a signed byte into 0 to 255, and values below 16 get a leading zero so
            // every byte takes exactly two characters, e.g. 10 becomes "0a" and -1 becomes "ff".
            int valueUnsigned = b & 0xff;
            if (valueUnsigned < 0x10) builder.append('0');
            builder.append(Integer.toHexString(valueUnsigned));
        }
        return builder.toString();
    }


    public Cookie decode(String encodedCookie)
    {
        // Expects two hex characters per byte, e.g. "0aff" becomes the bytes 10 and -1.
        byte[] bytes = new byte[encodedCookie.length() / 2];
        for (int i = 0; i < encodedCookie.length(); i += 2)
        {
            bytes[i / 2] = (byte) ((Character.digit(encodedCookie.charAt(i), 16) << 4) + Character.digit(encodedCookie.charAt(i + 1), 16));
        }
        ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(bytes);

        try (ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream))
        {
            // readObject has already rebuilt the cookie into the new object's field, so only that
            // field is returned.
            return ((SerializableCookie) objectInputStream.readObject()).cookie;
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The write order must match the read order in readObject exactly, since the stream stores the
     * fields with no names.
     */
    private void writeObject(ObjectOutputStream out) {
        try {
            out.writeObject(cookie.name());
            out.writeObject(cookie.value());
            // The persistent check decides whether the real expiry or the marker is written, so a
            // session cookie reads back without an explicit expiry.
            out.writeLong(cookie.persistent() ? cookie.expiresAt() : noExpiresMarker);
            out.writeObject(cookie.domain());
            out.writeObject(cookie.path());
            out.writeBoolean(cookie.secure());
            out.writeBoolean(cookie.httpOnly());
            out.writeBoolean(cookie.hostOnly());

        } catch (Throwable t) {
            // Rethrows even checked exceptions such as IOException without declaring them, since
            // this method's signature has no throws clause.
            throw sneakyThrow(t);
        }
    }

    private void readObject(ObjectInputStream in) {
        try {
            Cookie.Builder builder =new  Cookie.Builder();
            builder.name((String) in.readObject());
            builder.value((String) in.readObject());

            long expiresAt = in.readLong();
            // Only a value other than the marker is set as expiry.
            if (expiresAt != noExpiresMarker) {
                builder.expiresAt(expiresAt);
            }

            final String domain = (String) in.readObject();
            builder.domain(domain);
            builder.path((String) in.readObject());

            // The three booleans arrive in the order they were written: secure(), httpOnly(), hostOnly(). When hostOnly()
            // was true, the domain goes to builder.hostOnlyDomain.
            if (in.readBoolean()) {
                builder.secure();
            }

            if (in.readBoolean()) {
                builder.httpOnly();
            }

            if (in.readBoolean()) {
                builder.hostOnlyDomain(domain);
            }

            // The built cookie becomes this object's field, which decode then reads.
            cookie = builder.build();

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Because of erasure, the cast to T is not checked at run time, so the original Throwable is
     * thrown unchanged; the RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
