/*
 * Declares a distinct response type that adds nothing to CKServiceResponse.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseUserPinChange extends CKServiceResponse {
}
