package com.tortalix.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明组件的服务、权限等
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface ComponentDescribe {
    
    /**
     * 该组件依赖到的Service bean名称
     */
    String[] services() default {""};
    
    /**
     * 该组件所需要申请的权限
     */
    String[] permissions() default {""};
}
