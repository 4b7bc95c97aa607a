/*
 * Assembles the article list address. The constructor lays down a template with {0}, {1}, {pubver}
 * and {docProfession} markers, setPageStart and setOrganid fill those markers, and the other
 * setters append further parameters. Any marker left unfilled stays in the address exactly as
 * written, so setPageStart and setOrganid must run before getUrl is read. The reply is decoded as
 * GetArticleListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.GetArticleListResponse;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;

import java.lang.reflect.Type;

/**
 * 获取资讯列表的接口
 */
public class GetArticleListRequest implements BaseRequest {
    public final static String REPLACE_REG = "{0}";//分页
    public final static String REPLACE_PUB = "{pubver}";//资讯的环境
    public final static String REPLACE_ORGANID = "{1}";//机构

    private String url;

    public String onlyorgan;
    public String onlyorgandoc;

    public GetArticleListRequest() {
        url = Config.websiteUrl + "appnews/micro/infomationList?page={0}&organid={1}&from=app&pubver={pubver}&docProfession={docProfession}";
    }

    public void setCatId(int catId) {
        url = url + "&catid=" + catId;
    }

    public void setPageStart(int page) {
        // Replaces the {0} marker with the page number, so page 2 gives page=2. Because the marker
        // is then gone, later calls leave the page unchanged.
        url = url.replace(REPLACE_REG, Integer.toString(page));
    }

    /**
     * Fills organid and pubver, then fills docProfession from the logged-in doctor's
     * organProfession read through AppSession, so login data must be in place. Concatenating with
     * an empty string turns the value into text, and a null reference becomes the word null.
     */
    public void setOrganid(int organid) {
        url = url.replace(REPLACE_ORGANID, Integer.toString(organid));
        url = url.replace(REPLACE_PUB, Integer.toString(getType()));
        String profession = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().organProfession + "";
        url = url.replace("{docProfession}", profession);
    }

    /**
     * Same environment-to-number mapping as in GetArticleBeenlikedRequest; GetArticleDetailRequest
     * and GetProfessionlist also read it.
     */
    public static int getType() {
        int type = 1;
        switch (EnvironmentConfig.environment) {
            case Develop:
            case FEATURE1:
                type = 6;
                break;
            case FEATURE2:
                type = 7;
                break;
            case FEATURE3:
                type = 8;
                break;
            case Test:
                type = 2;
                break;
            case PreRelease:
                type = 9;
                break;
            case Release:
            case Nnzhys:
                type = 1;
                break;
            case Operate:
                type = 3;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }

    public void setTag(String tag) {
        // Each appending setter adds a new parameter on every call, so calling one twice repeats
        // that parameter. Values go in as given, without URL encoding.
        url = url + "&tag=" + tag;
    }

    public void setTypeid(String typeid) {
        url = url + "&typeid=" + typeid;
    }

    public void setProfessionCode(String code) {
        url = url + "&professionCode=" + code;
    }

    public void setOnlyorgan(String onlyorgan) {
        url = url + "&onlyorgan=" + onlyorgan;
    }

    /**
     * Appends the int as text, e.g. 1 gives &onlyorgandoc=1; the public field of the same name is
     * not touched.
     */
    public void setOnlyorgandoc(int onlyorgandoc) {
        url = url + "&onlyorgandoc=" + onlyorgandoc;
    }

    public void setTagId(String tagid) {
        url = url + "&tagid=" + tagid;
    }

    public void setDiseaseid(String diseaseid) {
        url = url + "&diseaseid=" + diseaseid;
    }

    public void setDocProfession() {
        // Appends a docProfession parameter taken from the doctor's profession field, next to the
        // one setOrganid fills from organProfession.
        String profession = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().profession + "";
        url = url + "&docProfession=" + profession;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Type getResponseClass() {
        return GetArticleListResponse.class;
    }

    @Override
    public String getMethod() {
        return null;
    }

    @Override
    public String getServiceId() {
        return null;
    }
}
