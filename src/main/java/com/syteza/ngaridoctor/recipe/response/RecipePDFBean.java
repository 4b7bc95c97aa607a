/*
 * Holds the reply of signCreateRecipePdf: the PDF data plus the settings for stamping a seal,
 * namely its size, its page and coordinates or a named field, and flags for timestamping and
 * showing the seal. Fields are private and reached only through matching getter and setter pairs.
 */
package com.syteza.ngaridoctor.recipe.response;

import java.io.Serializable;

/**
 * 处方单电子签名后的信息
 */
public class RecipePDFBean implements Serializable{
    /**
     * The PDF content is kept as a String exactly as received, with no decoding here.
     */
    private String pdfData;

    /**
     * 印章的宽度
     */
    private int sealSizeWidth;

    /**
     * 印章的高度
     */
    private int sealSizeheight;

    /**
     * 盖章的位置：盖在X处
     */
    private int positionX;

    /**
     * 盖章的位置：盖在Y处
     */
    private int positionY;

    /**
     * 盖章的位置：盖在page页
     */
    private int positionPage;

    /**
     * 关键字
     */
    private String fieldName;

    /**
     * 域名
     */
    private String fieldText;

    /**
     * 是否使用时间戳签名，true使用，false不使用
     */

    private boolean useTimestamp;

    /**
     * 域签名（true）/坐标签名(false)
     */

    private boolean useFieldText;

    /**
     * 是否显示印章
     */
    private boolean showSeal;


    /**
     * Accessors follow the field names exactly, so renaming a field or accessor changes the
     * property name used by any name-based mapping.
     */
    public String getPdfData() {
        return pdfData;
    }

    public void setPdfData(String pdfData) {
        this.pdfData = pdfData;
    }

    public int getSealSizeWidth() {
        return sealSizeWidth;
    }

    public void setSealSizeWidth(int sealSizeWidth) {
        this.sealSizeWidth = sealSizeWidth;
    }

    /**
     * The lowercase h in sealSizeheight is kept in both accessors to match the field.
     */
    public int getSealSizeheight() {
        return sealSizeheight;
    }

    public void setSealSizeheight(int sealSizeheight) {
        this.sealSizeheight = sealSizeheight;
    }

    public int getPositionX() {
        return positionX;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }

    /**
     * positionPage pairs with positionX and positionY to place a coordinate-based seal.
     */
    public int getPositionPage() {
        return positionPage;
    }

    public void setPositionPage(int positionPage) {
        this.positionPage = positionPage;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldText() {
        return fieldText;
    }

    public void setFieldText(String fieldText) {
        this.fieldText = fieldText;
    }

    /**
     * Like the other boolean flags, this defaults to false until it is set.
     */
    public boolean isUseTimestamp() {
        return useTimestamp;
    }

    public void setUseTimestamp(boolean useTimestamp) {
        this.useTimestamp = useTimestamp;
    }

    /**
     * When true, fieldName and fieldText locate the signature; when false, the position fields do.
     */
    public boolean isUseFieldText() {
        return useFieldText;
    }

    public void setUseFieldText(boolean useFieldText) {
        this.useFieldText = useFieldText;
    }

    /**
     * Controls only whether the seal is shown, not whether signing happens.
     */
    public boolean isShowSeal() {
        return showSeal;
    }

    public void setShowSeal(boolean showSeal) {
        this.showSeal = showSeal;
    }
}
