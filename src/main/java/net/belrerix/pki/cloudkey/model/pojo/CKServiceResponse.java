/*
 * Base for the response classes in this package, holding the HTTP code and a nested ResponseResult
 * with a status and a message. Subclasses that return data add a contents field.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public abstract class CKServiceResponse {

    public static class ResponseResult {
        /**
         * status and msg keep -9999 and UNDEFINED until a setter replaces them.
         */
        private Integer status = -9999; // 状态
        private String msg = "UNDEFINED"; // 描述
        public String getMsg() {
            return msg;
        }
        public Integer getStatus() {
            return status;
        }
        public void setMsg(String msg) {
            this.msg = msg;
        }
        public void setStatus(Integer status) {
            this.status = status;
        }
    }

    /**
     * Reads -1 until setHttpCode runs; responseResult has no default and reads null until set.
     */
    private Integer httpCode = -1;

    private ResponseResult responseResult;

    public Integer getHttpCode() {
        return httpCode;
    }

    public ResponseResult getResponseResult() {
        return responseResult;
    }

    public void setHttpCode(Integer httpCode) {
        this.httpCode = httpCode;
    }

    public void setResponseResult(ResponseResult responseResult) {
        this.responseResult = responseResult;
    }
}
