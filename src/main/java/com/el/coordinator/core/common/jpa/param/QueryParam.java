/*
 * Paging input: a 1-based page number that defaults to 1 and a page size that defaults to 10, both
 * plain ints.
 */
package com.el.coordinator.core.common.jpa.param;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 分页查询参数
 */
@Data
public class QueryParam implements Serializable {

    private static final long serialVersionUID = 7398219648514402137L;

    @ApiModelProperty(value = "当前页码，从1开始")
    private int current = 1;

    @ApiModelProperty(value = "每页条数")
    private int size = 10;
}
