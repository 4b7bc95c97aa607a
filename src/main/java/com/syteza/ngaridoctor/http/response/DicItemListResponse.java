package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.DicItem;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 字典项列表
 */
public class DicItemListResponse extends ArrayList<DicItem> implements Serializable {
}
