/*
 * Registration command bean whose endPoint carries only a userId on top of the BaseCmdBean fields.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

public class RegisterTxBean extends BaseCmdBean{
    public static class Endpoint implements Serializable {
        public String userId;
    }

    public Endpoint endPoint;
}
