package net.belrerix.pki;

/**
 * Asks for and verifies a device password.
 */
public interface IVerifyPwd {
	/**
	 * @param role the password type (user or administrator)
	 * @return 1 when the password was verified, 0 otherwise
	 */
	int verifyPwd(GeneralDevice device, int role, String prompt) throws PkiException;
}
