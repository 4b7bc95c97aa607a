/*
 * Holds one report row made up of id, name, catalog, specimen and release time. RisGroupAdapter
 * also builds synthetic title rows from this class and sets isGroupItem, num and expand on them.
 * RIS overrides neither equals nor hashCode, so lists compare instances by identity, and the
 * adapter's removeAll depends on that to drop exactly a group's own member rows.
 */
package com.tortalix.business.patientinfo.model;

import android.support.annotation.NonNull;

public class RIS {
    private String id;
    private String name;
    private String catalog;         // 报告类型项目
    private String specimen;        // 标本
    private String release_time;    // 报告日期
    /**
     * This is set true only on the title rows the adapter builds and defaults to false on every
     * parsed row.
     */
    private boolean isGroupItem;
    /**
     * The adapter sets this on title rows to the group size minus one, so a title followed by
     * three members gives 3.
     */
    private int num;
    /**
     * When the list is flattened, an expanded title adds its members after itself, while a
     * collapsed title adds only itself.
     */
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

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getSpecimen() {
        return specimen;
    }

    public void setSpecimen(String specimen) {
        this.specimen = specimen;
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

    /**
     * The three display fields are included too, so a logged title row shows its count and
     * expanded state.
     */
    @NonNull
    @Override
    public String toString() {
        return "RIS{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", catalog='" + catalog + '\'' +
                ", specimen='" + specimen + '\'' +
                ", release_time='" + release_time + '\'' +
                ", isGroupItem=" + isGroupItem +
                ", num=" + num +
                ", expand=" + expand +
                '}';
    }
}
