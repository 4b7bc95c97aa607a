package com.syteza.ngaridoctor.information.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * The organ's article configuration (appnews/micro/getOrganConfigDoctor): the article types, one
 * tab each, and whether only the organ's own articles are shown.
 */
public class ArticleConfig implements Serializable {
    public ConfigEntity config;
    public List<TypesEntity> types;

    public List<TypesEntity> getTypes() {
        return types;
    }

    /**
     * One article type: its tab title, the category id ("9" is health education) and the type id.
     */
    public static class TypesEntity implements Serializable {
        public String typename;
        public String catid;
        public String typeid;
    }

    public static class ConfigEntity implements Serializable {
        /** "1": only the organ's own articles; empty or "0": all. */
        public String onlyorgandoc;
    }
}
