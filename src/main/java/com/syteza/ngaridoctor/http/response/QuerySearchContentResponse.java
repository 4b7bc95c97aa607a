package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 搜索历史
 */
public class QuerySearchContentResponse extends ArrayList<String> implements Serializable {
}
