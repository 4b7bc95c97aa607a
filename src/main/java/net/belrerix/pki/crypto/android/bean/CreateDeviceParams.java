package net.belrerix.pki.crypto.android.bean;

/**
 * How a device of a config entry is created: id is the key word it answers to, className.methodName(Context, params, pin) creates it.
 */
public class CreateDeviceParams {

    private int id;

    private String className;

    private String methodName;

    private String param;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
