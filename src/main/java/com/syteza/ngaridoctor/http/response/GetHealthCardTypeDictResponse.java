/*
 * A response that holds the health-insurance card type dictionary as a list of items.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.YibaotypeModel;
import java.io.Serializable;
import java.util.List;

/**
 * 医保卡类型字典
 */
public class GetHealthCardTypeDictResponse implements Serializable {
    public List<YibaotypeModel> items;
}
