/*
 * Parses a MIME entity from a string, bytes or stream into headers, a body and, for multipart
 * types, child entities, and builds new entities from headers, bodies and sub-entities. A parsed
 * entity keeps the exact text it read in raw, and encode turns raw back into bytes with the
 * charset used to read it, so a multipart/signed signature is checked over the bytes as received.
 * setBody and addSubEntity drop raw, after which the entity is rebuilt from its parts. sign and
 * encrypt encode this entity and wrap the result in a new entity; verify must succeed before
 * getSignedData returns anything.
 */
package net.belrerix.pki;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A MIME entity (RFC 2045, 2046) with its S/MIME operations (RFC 5751): signing as
 * multipart/signed or as application/pkcs7-mime signed-data, and enveloping as enveloped-data.
 */
public class Smime implements Freeable {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * ISO-8859-1 maps each byte to one char and back, so text read from bytes or a stream
	 * re-encodes to exactly the bytes read.
	 */
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private final List<String[]> headers = new ArrayList<String[]>();
	private final List<Smime> parts = new ArrayList<Smime>();
	private String body = "";
	private String boundary;
	// the entity's text as read, which a multipart/signed signature covers
	private String raw;
	// the charset that maps raw back to the bytes as read
	private Charset charset = UTF8;
	private SignedData signedData;

	/**
	 * @param type 0 a single part, 1 a multipart with a new boundary
	 */
	public Smime(int type) {
		// Only type 1 gets a boundary; with any other value boundary stays null, and text() writes
		// the body rather than parts.
		if (type == 1) {
			byte[] b = new byte[12];
			new SecureRandom().nextBytes(b);
			boundary = "----=_Part_" + net.belrerix.pki.encoding.Hex.encode(false, b);
		}
	}

	public Smime(String mime) throws PkiException {
		parse(mime);
	}

	public Smime(byte[] mime) throws PkiException {
		charset = LATIN1;
		parse(new String(mime, charset));
	}

	/**
	 * Child parts share the parent's charset, so each child's raw re-encodes to its own slice of
	 * the parent's bytes.
	 */
	private Smime(String mime, Charset charset) throws PkiException {
		this.charset = charset;
		parse(mime);
	}

	public Smime(InputStream in) throws PkiException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		charset = LATIN1;
		parse(new String(out.toByteArray(), charset));
	}

	/**
	 * The header block ends at the first blank line, whether it is written CRLF CRLF or LF LF. For
	 * example, "A: 1\n\nB" has no CRLF CRLF, so end is 4, sep is 2 and the body is "B".
	 */
	private void parse(String mime) throws PkiException {
		raw = mime;
		int end = mime.indexOf("\r\n\r\n");
		int sep = 4;
		if (end < 0 || (mime.indexOf("\n\n") >= 0 && mime.indexOf("\n\n") < end)) {
			end = mime.indexOf("\n\n");
			sep = 2;
		}
		if (end < 0) {
			throw new PkiException("mime has no header end");
		}
		String[] lines = mime.substring(0, end).split("\r?\n");
		for (String line : lines) {
			// A line starting with a space or tab is folded onto the previous header's value with
			// a single space.
			if ((line.startsWith(" ") || line.startsWith("\t")) && !headers.isEmpty()) {
				String[] last = headers.get(headers.size() - 1);
				last[1] = last[1] + " " + line.trim();
			} else if (line.indexOf(':') > 0) {
				headers.add(new String[] {line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim()});
			} else if (line.length() > 0) {
				throw new PkiException("bad mime header: " + line);
			}
		}
		body = mime.substring(end + sep);
		String type = getHeader("Content-Type");
		if (type != null && type.toLowerCase(Locale.ENGLISH).startsWith("multipart/")) {
			boundary = parameter(type, "boundary");
			if (boundary == null) {
				throw new PkiException("multipart without boundary");
			}
			String delimiter = "--" + boundary;
			int pos = body.indexOf(delimiter);
			// pos marks each delimiter, and start is the line after it. The closing
			// "--boundary--", or a delimiter with no newline after it, ends the loop.
			while (pos >= 0) {
				int start = body.indexOf('\n', pos) + 1;
				if (body.startsWith(delimiter + "--", pos) || start == 0) {
					break;
				}
				// The next delimiter only counts at a line start. The CR before that LF is
				// dropped, so for "--b\r\nX: 1\r\n\r\nhi\r\n--b--" the part is "X: 1\r\n\r\nhi".
				int next = body.indexOf("\n" + delimiter, start);
				if (next < 0) {
					throw new PkiException("multipart not closed");
				}
				int partEnd = next > start && body.charAt(next - 1) == '\r' ? next - 1 : next;
				parts.add(new Smime(body.substring(start, partEnd), charset));
				pos = next + 1;
			}
		}
	}

	/**
	 * Matches names case-insensitively, and the first match wins, so later duplicates are never
	 * returned.
	 */
	private String getHeader(String name) {
		for (String[] h : headers) {
			if (h[0].equalsIgnoreCase(name)) {
				return h[1];
			}
		}
		return null;
	}

	/**
	 * The leading media type normally has no '=' and is skipped. One pair of surrounding quotes is
	 * stripped, so boundary="abc" gives abc.
	 */
	private static String parameter(String header, String name) {
		for (String p : header.split(";")) {
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String v = p.substring(eq + 1).trim();
				return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private String contentType() {
		String t = getHeader("Content-Type");
		// Lowercasing the whole header makes the type and the smime-type comparisons
		// case-insensitive; with no header the entity counts as text/plain.
		return t == null ? "text/plain" : t.toLowerCase(Locale.ENGLISH);
	}

	private boolean isPkcs7Mime() {
		String t = contentType();
		return t.startsWith("application/pkcs7-mime") || t.startsWith("application/x-pkcs7-mime");
	}

	public boolean isSign() {
		String t = contentType();
		return t.startsWith("multipart/signed") || (isPkcs7Mime() && "signed-data".equals(parameter(t, "smime-type")));
	}

	public boolean isEncrypt() {
		// Any pkcs7-mime whose smime-type is not signed-data, including one with no smime-type at
		// all, counts as encrypted.
		return isPkcs7Mime() && !"signed-data".equals(parameter(contentType(), "smime-type"));
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] {name, value});
		// In raw the new header goes first, while the headers list gets it last; raw is what
		// encode and text use while it is set.
		if (raw != null) {
			raw = name + ": " + value + "\r\n" + raw;
		}
	}

	public void setBody(String body) {
		this.body = body;
		this.raw = null;
	}

	public void addSubEntity(Smime entity) {
		parts.add(entity);
		this.raw = null;
	}

	public String getBoundary() {
		return boundary;
	}

	public byte[] encode() {
		// A parsed entity yields its bytes as read, and a built entity yields its rebuilt text in
		// UTF-8.
		if (raw != null) {
			return raw.getBytes(charset);
		}
		return text().getBytes(UTF8);
	}

	private String text() {
		if (raw != null) {
			// Re-encoding raw with its charset and decoding the result as UTF-8 lets a parsed
			// child be embedded in a rebuilt parent.
			return new String(raw.getBytes(charset), UTF8);
		}
		StringBuilder sb = new StringBuilder();
		for (String[] h : headers) {
			sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
		}
		sb.append("\r\n");
		// Each part is preceded by "--boundary" CRLF and followed by CRLF, and the closing
		// delimiter comes last.
		if (boundary != null && !parts.isEmpty()) {
			for (Smime p : parts) {
				sb.append("--").append(boundary).append("\r\n").append(p.text()).append("\r\n");
			}
			sb.append("--").append(boundary).append("--\r\n");
		} else {
			sb.append(body);
		}
		return sb.toString();
	}

	private byte[] bodyBytes() throws PkiException {
		// The whole body goes to Base64.decode; no Content-Transfer-Encoding header is consulted.
		return Base64.decode(0, body);
	}

	/**
	 * Verifies the signature; a bad signature throws.
	 */
	public void verify() throws PkiException {
		SignedData sd = new SignedData(false);
		sd.keepTbs(true);
		if (contentType().startsWith("multipart/signed")) {
			if (parts.size() != 2) {
				throw new PkiException("multipart/signed needs two parts");
			}
			// The first part's bytes as received are the signed content, and the second part's
			// decoded body is the signature.
			byte[] content = parts.get(0).encode();
			if (!sd.detachedVerify(content, 0, content.length, parts.get(1).bodyBytes())) {
				throw new PkiException("smime signature verify fail");
			}
		} else if (isSign()) {
			if (sd.verify(bodyBytes()) == null) {
				throw new PkiException("smime signature verify fail");
			}
		} else {
			throw new PkiException("mime not signed");
		}
		// signedData is stored only after a successful check, so getSignedData throws until verify
		// has passed.
		signedData = sd;
	}

	/**
	 * @return the SignedData of a verified entity
	 */
	public SignedData getSignedData() throws PkiException {
		if (signedData == null) {
			throw new PkiException("call verify first");
		}
		return signedData;
	}

	/**
	 * @param detach multipart/signed with the signature apart; otherwise signed-data holding this
	 *            entity
	 */
	public Smime sign(SignedData sd, boolean detach) throws PkiException {
		// The signature covers this whole entity, headers included, as encode returns it.
		byte[] content = encode();
		String p7 = Base64.encode(0, sd.sign(content, 0, content.length));
		if (detach) {
			Smime signed = new Smime(1);
			signed.addHeader("MIME-Version", "1.0");
			signed.addHeader("Content-Type", "multipart/signed;protocol=\"application/pkcs7-signature\";boundary=\"" + signed.boundary + "\"");
			signed.addSubEntity(this);
			Smime signature = new Smime(0);
			signature.addHeader("Content-Type", "application/pkcs7-signature;name=\"smime.p7s\"");
			signature.addHeader("Content-Transfer-Encoding", "base64");
			signature.addHeader("Content-Disposition", "attachment;filename=\"smime.p7s\"");
			signature.setBody(p7);
			signed.addSubEntity(signature);
			return signed;
		}
		return pkcs7Mime("signed-data", p7);
	}

	/**
	 * The entity built here has no raw, so encode writes its headers and base64 body as UTF-8.
	 */
	private static Smime pkcs7Mime(String smimeType, String base64) {
		Smime s = new Smime(0);
		s.addHeader("MIME-Version", "1.0");
		s.addHeader("Content-Type", "application/pkcs7-mime;smime-type=" + smimeType + ";name=\"smime.p7m\"");
		s.addHeader("Content-Transfer-Encoding", "base64");
		s.addHeader("Content-Disposition", "attachment;filename=\"smime.p7m\"");
		s.setBody(base64);
		return s;
	}

	public Smime encrypt(EnvelopedData ed) throws PkiException {
		byte[] content = encode();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The outputs of the init, update and final steps are joined in that order into one body.
		byte[] part = ed.encryptInit();
		out.write(part, 0, part.length);
		part = ed.encryptUpdate(content, 0, content.length);
		out.write(part, 0, part.length);
		part = ed.encryptFinal();
		out.write(part, 0, part.length);
		return pkcs7Mime("enveloped-data", Base64.encode(0, out.toByteArray()));
	}

	/**
	 * @return the decrypted entity's text
	 */
	public byte[] decrypt(EnvelopedData ed) throws PkiException {
		if (!isEncrypt()) {
			throw new PkiException("mime not encrypted");
		}
		// The returned bytes are the inner entity's encoding, which Smime(byte[]) can parse again.
		byte[] p7 = bodyBytes();
		ed.decryptInit();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] part = ed.decryptUpdate(p7, 0, p7.length);
		out.write(part, 0, part.length);
		part = ed.decryptFinal();
		out.write(part, 0, part.length);
		return out.toByteArray();
	}

	public void free() {
		// The body, raw and boundary are kept.
		headers.clear();
		parts.clear();
		signedData = null;
	}
}
