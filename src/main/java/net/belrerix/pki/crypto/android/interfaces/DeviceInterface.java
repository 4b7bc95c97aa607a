package net.belrerix.pki.crypto.android.interfaces;

import net.belrerix.pki.PkiException;

/**
 * One key device. Storage is addressed by an integer data id. createData takes the file name as a
 * string holding a number, while deleteData takes that number as an int, so both must carry the
 * same value. Seals are addressed separately by index number and counted by getSealCount. Failures
 * surface as PkiException, and verifyPin and changePin also return a boolean.
 */
public interface DeviceInterface {

    /**
     * 获取设备id
     * @return 设备id
     * @throws PkiException 异常
     */
    String getDeviceId() throws PkiException;

    /**
     * 读取指定id的数据
     * @param dataId 数据id
     * @param offset 起始的偏移
     * @param length 数据长度
     * @return 数据
     * @throws PkiException 异常
     */
    byte[] readData(int dataId, int offset, int length) throws PkiException;

    /**
     * 验证设备PIN
     * @param pin 用户PIN
     * @return 是否
     * @throws PkiException 异常
     */
    boolean verifyPin(String pin) throws PkiException;

    /**
     * 修改设备个人PIN
     * @param oldPin 旧PIN
     * @param newPin 新PIN
     * @return 是否
     * @throws PkiException 异常
     */
    boolean changePin(String oldPin, String newPin) throws PkiException;

    /**
     * 创建指定名称的文件
     * @param dataId 数据id
     * @param fileName 文件名 (实际传入的数字)
     * @param fileSize 文件长度
     * @throws PkiException 异常
     */
    void createData(int dataId, String fileName, int fileSize) throws PkiException;

    /**
     * 删除指定名称的文件
     * @param fileName 文件名 (实际传入的数字)
     * @throws PkiException 异常
     */
    void deleteData(int fileName) throws PkiException;

    /**
     * 向指定的文件中写入数据
     * @param dataId 数据id
     * @param offset 偏移量
     * @param data 数据内容
     * @throws PkiException 异常
     */
    void writeData(int dataId, int offset, byte[] data) throws PkiException;

    /**
     * 获取指定文件的大小
     * @param dataId 数据id
     * @return 数据的长度
     * @throws PkiException 异常
     */
    int getDataLength(int dataId) throws PkiException;

    /**
     * 获取印章的数量
     * @return 印章的数量
     * @throws PkiException 异常
     */
    int getSealCount() throws PkiException;

    /**
     * 根据序号获取指定印章名称
     * @param number 印章序号
     * @return 印章名
     * @throws PkiException 异常
     */
    String getSealName(int number) throws PkiException;

    /**
     * 删除印章
     * @param number 印章序号
     * @throws PkiException 异常
     */
    void deleteSeal(int number) throws PkiException;

    /**
     * 读取印章数据
     * @param number 印章序号
     * @return 印章数据
     * @throws PkiException 异常
     */
    byte[] readSeal(int number) throws PkiException;

    /**
     * 向印章写入数据
     * @param number 印章序号
     * @param sealName 印章名.
     * @param sealData 印章数据.
     * @throws PkiException 异常
     */
    void writeSeal(int number ,String sealName, byte[] sealData) throws PkiException;
}
