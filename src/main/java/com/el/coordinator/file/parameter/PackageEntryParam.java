/*
 * Describes one file to package: its code, the directories it goes under, and an optional new
 * name.
 */
package com.el.coordinator.file.parameter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 打包的文件信息
 */
@Data
@ApiModel(description = "打包的文件信息")
public class PackageEntryParam implements Serializable {

    private static final long serialVersionUID = 9085928620571202743L;

    @ApiModelProperty(value = "文件编码", position = 1)
    @NotBlank(message = "文件编码为空")
    private String fileCode;

    @ApiModelProperty(value = "文件目录列表", position = 2)
    private List<String> fileDirectories;

    @ApiModelProperty(value = "文件名称，为空则使用原有名称", position = 3)
    private String newFileName;

}
