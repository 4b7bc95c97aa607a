/*
 * Declares the SMS login verification reply, which reuses the PIN-login response shape unchanged
 * and adds no fields of its own.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseAuthorizedUserSmsLoginVerify extends CKServiceResponseAuthorizedUserPinLogin {
}
