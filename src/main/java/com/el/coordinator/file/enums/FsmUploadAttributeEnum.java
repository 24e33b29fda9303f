package com.el.coordinator.file.enums;

/**
 * 上传动静属性
 */
public enum FsmUploadAttributeEnum {
    /**
     * 动态
     */
    DYNAMIC,
    /**
     * 静态
     */
    STATIC;
}
