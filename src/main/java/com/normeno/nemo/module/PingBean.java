/*
 * Command bean that adds no fields to those of BaseCmdBean.
 */
package com.normeno.nemo.module;

public class PingBean extends BaseCmdBean {
}
