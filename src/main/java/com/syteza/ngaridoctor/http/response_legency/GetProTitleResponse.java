package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import eh.entity.base.ProTitle;
import java.io.Serializable;
import java.util.List;

/**
 * 职称字典
 */
public class GetProTitleResponse extends ResponseWraper<List<ProTitle>> implements Serializable {
}
