/*
 * Response to the authorized user modify call; it declares no members.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseAuthorizedUserModify extends CKServiceResponse {
    /*
    接口成功返回JSON无contents项的构建类方法
     */
}
