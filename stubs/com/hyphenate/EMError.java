// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: error codes the app checks.
package com.hyphenate;

public class EMError {
    public static final int USER_NOT_FOUND = 201;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 202;
    public static final int USER_REMOVED = 203;
    public static final int MESSAGE_NOT_FOUND = 204;
}
