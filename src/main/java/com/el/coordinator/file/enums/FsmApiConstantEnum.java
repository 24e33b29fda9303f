/*
 * Ties an operation to its endpoint path from FsmApiConstant; the upload endpoint is the only
 * entry.
 */
package com.el.coordinator.file.enums;

import com.el.coordinator.file.api.FsmApiConstant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 文件服务接口地址
 */
@Getter
@AllArgsConstructor
public enum FsmApiConstantEnum {
    /**
     * 上传文件
     */
    API_POST_UPLOAD(FsmApiConstant.API_POST_UPLOAD);

    private final String url;
}
