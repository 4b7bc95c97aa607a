package net.belrerix.pki.encoding.asn1.pki;

import java.io.IOException;

import net.belrerix.pki.PkiException;

/**
 * The HTTP transport of OCSP and time-stamp requests.
 */
public interface IHttp {
	byte[] postData(String url, String mediaType, byte[] data, int offset, int count) throws PkiException, IOException;

	byte[] getData(String url) throws PkiException, IOException;

	/**
	 * @return the content type of the last response
	 */
	String getRespContentType() throws PkiException;
}
