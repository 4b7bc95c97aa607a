package com.normeno.nemo.module;

import java.util.ArrayList;

/**
 * REG command: this endpoint and the topics it listens to.
 */
public class RegisterBean extends BaseCmdBean {
    public EndPoint endPoint;
    public ArrayList<String> topics;
}
