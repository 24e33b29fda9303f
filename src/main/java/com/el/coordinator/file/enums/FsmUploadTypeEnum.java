package com.el.coordinator.file.enums;

/**
 * 上传类型
 */
public enum FsmUploadTypeEnum {
    /**
     * 文件
     */
    FILE,
    /**
     * 图片
     */
    IMAGE;
}
