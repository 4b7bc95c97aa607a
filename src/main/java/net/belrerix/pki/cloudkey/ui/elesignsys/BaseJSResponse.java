package net.belrerix.pki.cloudkey.ui.elesignsys;

/**
 * Answer handed to the e-signature web page as JSON: a result code and its content.
 */
public class BaseJSResponse<T> {
    private int code;
    private T content;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
