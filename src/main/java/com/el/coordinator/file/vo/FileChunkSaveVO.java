/*
 * Holds one chunk-upload request passed with a nullable resource to uploadChunk; Lombok's @Data
 * generates accessors, and bean validation rejects a null uploadId or merge flag.
 */
package com.el.coordinator.file.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 文件块信息
 */
@Data
@ApiModel(description = "文件块信息")
public class FileChunkSaveVO implements Serializable {

    private static final long serialVersionUID = -1499275951127832703L;

    @ApiModelProperty(value = "上传记录标识", position = 1, required = true)
    @NotNull(message = "上传记录标识为空")
    private Long uploadId;

    @ApiModelProperty(value = "是否是合并操作", position = 2, required = true)
    @NotNull(message = "是否合并操作为空")
    private Boolean merge;

    @ApiModelProperty(value = "分片号，从0开始计数", position = 3)
    private Integer partNumber;

}
