package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Changes to an authorised user (deprecated modify request); it carries no field of its own.
 */
public class CKServiceAuthUserInfoModify {
}
