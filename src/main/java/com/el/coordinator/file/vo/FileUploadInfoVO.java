/*
 * Stored-file record returned by lookup and search; FsmApiRequestTest expects originalName to be
 * the name given when applying, not the sent file's name.
 */
package com.el.coordinator.file.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 文件信息
 */
@Data
@ApiModel(description = "文件信息")
public class FileUploadInfoVO implements Serializable {

    private static final long serialVersionUID = 8160432918620364514L;

    @ApiModelProperty(value = "文件编号", position = 1)
    private String fileCode;

    @ApiModelProperty(value = "文件原始名称", position = 2)
    private String originalName;
}
