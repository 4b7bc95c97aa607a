/*
 * Response to the certificate apply call; it adds no fields to CKServiceResponse.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseApiCertApply extends CKServiceResponse {
}
