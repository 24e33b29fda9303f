/*
 * Result of sending content, whether as a whole file or by merging chunks: the code later used for
 * download, lookup or delete.
 */
package com.el.coordinator.file.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 文件上传结果
 */
@Data
@ApiModel(description = "文件上传结果")
public class StartFileUploadVO implements Serializable {

    private static final long serialVersionUID = -3385120564370329108L;

    @ApiModelProperty(value = "文件编号", position = 1)
    private String fileCode;
}
