package net.belrerix.pki;

/**
 * Data objects kept on a device, addressed by id.
 */
public interface IPersistentData {
	void createData(int id, String name, int length) throws PkiException;

	void deleteData(int id) throws PkiException;

	int getDataLength(int id) throws PkiException;

	/**
	 * @return the number of octets read
	 */
	int readData(int id, int pos, byte[] buffer, int offset, int length) throws PkiException;

	void writeData(int id, int pos, byte[] data) throws PkiException;
}
