/*
 * Carries the filter values for querying file upload records, on top of what the QueryParam
 * superclass holds. Lombok's @Data generates the accessors, equals, hashCode and toString. The
 * Swagger annotations only describe each field in the generated API docs.
 */
package com.el.coordinator.file.parameter;

import com.el.coordinator.core.common.jpa.param.QueryParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 文件上传信息查询参数实体类
 *
 */
@Data
@ApiModel(value = "FileUploadInfoQueryParam[文件上传日志查询的入参]")
public class FileUploadInfoQueryParam<T> extends QueryParam implements Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -345386902171320600L;

    @ApiModelProperty(value = "文件标识,由前端进行维护")
    private String docCode;

    /**
     * required = true only marks the field as required in the API docs; nothing in this class
     * rejects a null tenant.
     */
    @ApiModelProperty(value = "租户标识", required = true)
    private String tenant;

    @ApiModelProperty(value = "项目标识", required = true)
    private String project;

    @ApiModelProperty(value = "业务标识", required = true)
    private String business;

    @ApiModelProperty(value = "分组标识")
    private String groupFlag;

    @ApiModelProperty(value = "文件原名称")
    private String originalName;

    @ApiModelProperty(value = "后缀名")
    private String suffix;

    /**
     * This is a list, unlike the single-valued filters, so one query can name several file codes.
     */
    @ApiModelProperty(value = "文件编码")
    private List<String> fileCode;

    @ApiModelProperty(value = "扩展自定义属性1")
    private String attribute;

    @ApiModelProperty(value = "扩展自定义属性1")
    private String attribute1;

    @ApiModelProperty(value = "扩展自定义属性2")
    private String attribute2;

    @ApiModelProperty(value = "扩展自定义属性3")
    private String attribute3;

    @ApiModelProperty(value = "扩展自定义属性4")
    private String attribute4;

    @ApiModelProperty(value = "扩展自定义属性5")
    private String attribute5;

    /**
     * 额外的扩展实体
     */
    private T extraInfo;

}
