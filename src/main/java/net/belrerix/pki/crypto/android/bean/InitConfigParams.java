/*
 * Mutable bean naming a class, a method and a string param for a config entry's init step. All
 * three fields stay null until set, and nothing here checks that the class or method exists.
 */
package net.belrerix.pki.crypto.android.bean;

/**
 * Static init call of a device config entry: className.methodName(Context, param).
 */
public class InitConfigParams {

    private String className;

    private String methodName;

    private String param;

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
