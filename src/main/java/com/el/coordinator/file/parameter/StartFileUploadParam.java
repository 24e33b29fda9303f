/*
 * Input for the second upload step, carrying the file code and token that the apply step returned
 * in CreatFileUploadInfoVO; FsmApiRequestTest shows a mismatched token makes the upload fail.
 */
package com.el.coordinator.file.parameter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 文件上传第二段入参
 */
@Data
@ApiModel(description = "文件上传第二段入参")
public class StartFileUploadParam implements Serializable {

    private static final long serialVersionUID = -6115937251465823914L;

    @ApiModelProperty(value = "文件编号", position = 1)
    private String fileCode;

    @ApiModelProperty(value = "文件上传令牌", position = 2)
    private String fileToKen;
}
