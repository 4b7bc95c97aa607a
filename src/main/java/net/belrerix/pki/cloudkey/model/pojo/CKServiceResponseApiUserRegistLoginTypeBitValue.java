/*
 * Response for registered login types, reusing CKServiceResponseApiUserLoginTypeBitValue without
 * additions.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseApiUserRegistLoginTypeBitValue extends CKServiceResponseApiUserLoginTypeBitValue {
}
