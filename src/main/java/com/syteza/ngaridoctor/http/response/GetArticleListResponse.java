/*
 * Carries a page of articles in body, which the profession article list reads directly, together
 * with a list of professions.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.ArticleProfession;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表
 */
public class GetArticleListResponse implements Serializable {
    public List<ArticleEntry> body;
    public ArrayList<ArticleProfession> profession;
}
