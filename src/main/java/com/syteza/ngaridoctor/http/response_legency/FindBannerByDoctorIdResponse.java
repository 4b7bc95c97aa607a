package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import eh.entity.msg.Banner;
import java.io.Serializable;
import java.util.List;

/**
 * 首页广告
 */
public class FindBannerByDoctorIdResponse extends ResponseWraper<List<Banner>> implements Serializable {
}
