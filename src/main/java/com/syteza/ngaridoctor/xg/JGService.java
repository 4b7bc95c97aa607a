/*
 * Exposes JPush's common service under this app's own class, adding no behaviour.
 */
package com.syteza.ngaridoctor.xg;

import cn.jpush.android.service.JCommonService;

public class JGService extends JCommonService {
}
