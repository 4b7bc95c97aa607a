/*
 * Wraps a JSSignature as content with code 1; the no-arg constructor sets neither.
 */
package net.belrerix.pki.cloudkey.ui.elesignsys;

public class JSSignatureResponse extends BaseJSResponse<JSSignature>{
	public JSSignatureResponse(){}
	public JSSignatureResponse(JSSignature signature){
		setCode(1);
		setContent(signature);
	}
}
