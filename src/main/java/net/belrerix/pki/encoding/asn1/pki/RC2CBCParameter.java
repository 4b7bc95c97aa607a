package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.ASN1TypeManager;
import net.belrerix.pki.encoding.asn1.OctetString;
import net.belrerix.pki.encoding.asn1.Sequence;
import net.belrerix.pki.encoding.asn1.SequenceType;

/**
 * RC2-CBC parameter (RFC 2268): SEQUENCE { rc2ParameterVersion INTEGER OPTIONAL, iv OCTET STRING }
 */
public final class RC2CBCParameter {
	private static final SequenceType type = (SequenceType) ASN1TypeManager.getInstance().get("RC2CBCParameter");
	private final Sequence seq;

	public RC2CBCParameter(Sequence seq) throws PkiException {
		if (!type.match(seq)) {
			throw new PkiException("not RC2CBCParameter");
		}
		this.seq = seq;
	}

	/**
	 * Versions 160, 120 and 58 stand for 40, 64 and 128 bits; 256 and above are the bits
	 * themselves; without a version 32 bits.
	 */
	public int getEffectiveKeyBits() throws PkiException {
		if (seq.size() < 2) {
			return 32;
		}
		int v = ((net.belrerix.pki.encoding.asn1.Integer) seq.get(0)).getIntegerValue();
		switch (v) {
		case 160: return 40;
		case 120: return 64;
		case 58: return 128;
		default:
			if (v >= 256) {
				return v;
			}
			throw new PkiException("bad rc2 parameter version " + v);
		}
	}

	public byte[] getIV() {
		ASN1Object iv = seq.get(seq.size() - 1);
		return ((OctetString) iv).getValue();
	}
}
