/*
 * Status of a packaging request polled by apply id; finished is a Boolean, so it can be null, and
 * fileCode names the zip for findFileCodeOne.
 */
package com.el.coordinator.file.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 文件打包结果
 */
@Data
@ApiModel(description = "文件打包结果")
public class PackageResultVO implements Serializable {

    private static final long serialVersionUID = -5601793012745196283L;

    @ApiModelProperty(value = "是否打包完成", position = 1)
    private Boolean finished;

    @ApiModelProperty(value = "压缩包的文件编号", position = 2)
    private String fileCode;
}
