/*
 * Holds two code lists for medicine usage: how often a medicine is taken and by which route. Each
 * entry pairs a key with its display text. The fields have getters and no setters.
 */
package com.syteza.ngaridoctor.recipe.response;

import java.io.Serializable;
import java.util.List;

/**
 * Result of getUsingRateAndUsePathway: the usage frequencies and the routes, each a code (key)
 * with its text.
 */
public class UsingRateAndPathwayBean implements Serializable {
    private List<UsingRateBean> usingRate;
    private List<UsePathwayBean> usePathway;

    /**
     * Returns the stored list itself, which may be null because nothing here initializes it.
     */
    public List<UsingRateBean> getUsingRate() {
        return usingRate;
    }

    public List<UsePathwayBean> getUsePathway() {
        return usePathway;
    }

    public static class UsingRateBean implements Serializable {
        private String key;
        private String text;

        public String getKey() {
            return key;
        }

        public String getText() {
            return text;
        }
    }

    public static class UsePathwayBean implements Serializable {
        private String key;
        private String text;

        public String getKey() {
            return key;
        }

        public String getText() {
            return text;
        }
    }
}
