/*
 * Request body for bundling files into one package: an optional package name plus the entries to
 * include.
 */
package com.el.coordinator.file.parameter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@ApiModel(description = "打包文件信息")
@Data
public class FilePackageParam implements Serializable {

    private static final long serialVersionUID = 3488886314340528026L;

    @ApiModelProperty(value = "打包名称", position = 1)
    private String packageName;

    /**
     * A null or empty list fails validation with the given message.
     */
    @ApiModelProperty(value = "打包文件", position = 2)
    @NotEmpty(message = "打包文件为空")
    private List<PackageEntryParam> fileList;
}
