package com.syteza.ngaridoctor.recipe.response;

import java.io.Serializable;
import java.util.List;

/**
 * Result of the pre-review (analysis) of a recipe: the issues found per medicine, or msg when
 * there are none.
 */
public class DaoZhenResponse implements Serializable {
    public String msg;
    public List<MedicinesBean> medicines;

    public static class MedicinesBean implements Serializable {
        public String name;
        public List<IssuesBean> issues;

        public static class IssuesBean implements Serializable {
            public String lvl;
            public String detail;
        }
    }
}
