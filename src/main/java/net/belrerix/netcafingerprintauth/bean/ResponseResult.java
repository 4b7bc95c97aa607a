package net.belrerix.netcafingerprintauth.bean;

/**
 * Result code and message of a server response.
 */
public class ResponseResult {
    /**
     * Filled from the "responseResult" member by ApiResponse.parse.
     */
    public int resultCode;
    public String resultMessage;

}
