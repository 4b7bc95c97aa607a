/*
 * Serializable, read-only holder of three image path strings fixed at construction. Each getter
 * returns its matching slot, and with no setters the values cannot change after creation.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

/**
 * 获取图片路径
 */

public class ImagePath implements Serializable {
    private String imagepath1;
    private String imagepath2;
    private String imagepath3;

    public ImagePath(String imagepath1,String imagepath2,String imagepath3){
        this.imagepath1=imagepath1;
        this.imagepath2=imagepath2;
        this.imagepath3=imagepath3;
    }
    public String getImagePath1(){
        return imagepath1;
    }
    public String getImagePath2(){
        return imagepath2;
    }
    public String getImagePath3(){
        return imagepath3;
    }
}
