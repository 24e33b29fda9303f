/*
 * Result of applying for an upload: a file code and a token, both copied into StartFileUploadParam
 * for the second step that sends the content.
 */
package com.el.coordinator.file.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 申请文件上传的结果
 */
@Data
@ApiModel(description = "申请文件上传的结果")
public class CreatFileUploadInfoVO implements Serializable {

    private static final long serialVersionUID = 4720361859637581329L;

    @ApiModelProperty(value = "文件编号", position = 1)
    private String fileCode;

    @ApiModelProperty(value = "文件上传令牌", position = 2)
    private String fileToKen;
}
