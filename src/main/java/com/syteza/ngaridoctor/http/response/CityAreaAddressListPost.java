package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.DicItem;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 省市区字典：省份列表，下级在 children 中
 */
public class CityAreaAddressListPost extends ArrayList<DicItem> implements Serializable {
}
