package net.belrerix.pki.crypto.android.interfaces;

import java.util.Date;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;

/**
 * Time-stamp request and inspection. verifyInit sets up the context from the response and message
 * imprint, so it must succeed before getTsaCert, getTime, getSerialNumber or getPolicy are called.
 */
public interface TimeStampInterface {

    /**
     * 向TSA NET://IP:Port发送时间戳请求
     * @param tsa_server tsa服务地址
     * @param timeStampReq 请求数据
     * @param hashAlg 算法
     * @return 时间戳响应数据
     * @throws PkiException 异常
     */
    byte[] requestTimeStampToken(String tsa_server, byte[] timeStampReq, String hashAlg) throws PkiException;

    /**
     * 初始化时间戳上下文环境，输入时间戳响应数据及跟踪数据，失败时抛出异常
     * @param timeStampResp 保存时间戳响应数据
     * @param msgImprint 跟踪数据
     * @throws PkiException 异常
     */
    void verifyInit(byte[] timeStampResp, byte[] msgImprint) throws PkiException;

    /**
     * 获取TSA证书
     * @return 证书对象
     * @throws PkiException 异常
     */
    Certificate getTsaCert() throws PkiException;

    /**
     * 获取时间信息
     * @return 时间信息
     * @throws PkiException 异常
     */
    Date getTime() throws PkiException;

    /**
     * 获取时间戳序列号
     * @return 序列号字符串
     * @throws PkiException 异常
     */
    String getSerialNumber() throws PkiException;

    /**
     * 获取时间戳策略
     * @return 策略ID字符串
     * @throws PkiException 异常
     */
    String getPolicy() throws PkiException;
}
