/*
 * Holds one report-style row (id, name, specimen, catalog and release time) together with the same
 * three display fields that RIS carries: a title-row flag, a member count and an expanded flag.
 */
package com.tortalix.business.patientinfo.model;

/**
 * LIS overrides neither equals nor toString, so list operations compare instances by identity and
 * printing one shows only the class name and hash.
 */
public class LIS {
    private String id;
    private String name;
    private String specimen;
    private String catalog;
    private String release_time;

    /**
     * These are primitives, so isGroupItem and expand read false and num reads 0 until they are
     * set.
     */
    private boolean isGroupItem;
    private int num;
    private boolean expand; // 当前节点是否处于展开状态

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpecimen() {
        return specimen;
    }

    public void setSpecimen(String specimen) {
        this.specimen = specimen;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getRelease_time() {
        return release_time;
    }

    public void setRelease_time(String release_time) {
        this.release_time = release_time;
    }

    public boolean isGroupItem() {
        return isGroupItem;
    }

    public void setGroupItem(boolean groupItem) {
        isGroupItem = groupItem;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
