/*
 * Face data login response that reuses CKServiceResponseApiIdentifyPinLogin unchanged, with no
 * fields of its own.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseApiIdentityFaceDataLogin extends CKServiceResponseApiIdentifyPinLogin {
}
