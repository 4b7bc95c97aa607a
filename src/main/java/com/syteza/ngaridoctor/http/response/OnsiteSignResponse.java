/*
 * A response that wraps a single doctor consult-settings object for on-site signing.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.ConsultSet;
import java.io.Serializable;

/**
 * 现场签约设置
 */
public class OnsiteSignResponse implements Serializable {
    public ConsultSet consultSet;
}
