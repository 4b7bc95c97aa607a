/*
 * Logout response; only the inherited HTTP code and result apply.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseApiLogout extends CKServiceResponse {
}
