/*
 * Settings parsed with Gson, where @SerializedName maps the hyphenated keys onto fields;
 * nisTabItemList has no annotation, so it binds under its field name. getFormatIndex turns the
 * text tab index into a clamped integer.
 */
package com.tortalix.envrionment.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 系统设置
 *
 */
@SuppressWarnings("unused")
public class SystemSettings {

    @SerializedName("default-tab")
    private String defaultTab; //默认Tab索引（字符串形式，使用时转换为整数）

    @SerializedName("draw-to-image")
    private String drawToImage; //绘制生成图片

    private List<NISTabItem> nisTabItemList; //护理tab列表

    public String getDefaultTab() {
        return defaultTab;
    }

    public void setDefaultTab(String defaultTab) {
        this.defaultTab = defaultTab;
    }

    public String getDrawToImage() {
        return drawToImage;
    }

    public void setDrawToImage(String drawToImage) {
        this.drawToImage = drawToImage;
    }

    public List<NISTabItem> getNisTabItemList() {
        return nisTabItemList;
    }

    public void setNisTabItemList(List<NISTabItem> nisTabItemList) {
        this.nisTabItemList = nisTabItemList;
    }

    /**
     * Clamps into 0..maxIndex: "5" with maxIndex 3 gives 3, "-2" gives 0, and null or "" gives 0.
     * Text that is not an integer makes parseInt throw NumberFormatException.
     */
    public int getFormatIndex(int maxIndex) {
        if (TextUtils.isEmpty(defaultTab)) return 0;
        int defaultIndex = Integer.parseInt(defaultTab);
        return Math.min(maxIndex, Math.max(0, defaultIndex));
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out nisTabItemList.
        return "SystemSettings{" +
                "defaultTab='" + defaultTab + '\'' +
                ", drawToImage='" + drawToImage + '\'' +
                '}';
    }
}
