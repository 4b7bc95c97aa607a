/*
 * A named group of Items, each with an id, a name and a container_id. models starts as an empty
 * list, so an instance nobody filled gives an empty list rather than null.
 */
package com.tortalix.business.deptspatient.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音指令命中的病历分类及其下的病历
 */
public class EMR {
    private String name;
    private List<Item> models = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<Item> getModels() {
        return models;
    }

    public static class Item {
        private String id;
        private String name;
        private String container_id;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getContainer_id() {
            return container_id;
        }
    }
}
