/*
 * Carries one article and a nested Shareurl that holds three share strings, one each for SMS,
 * WeChat and other channels.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.ArticleEntry;
import java.io.Serializable;

/**
 * 文章详情
 */
public class GetArticleDetailResponse implements Serializable {
    public ArticleEntry body;
    public Shareurl shareurl;

    public static class Shareurl implements Serializable {
        public String share_sms;
        public String share_weixin;
        public String share_other;
    }
}
