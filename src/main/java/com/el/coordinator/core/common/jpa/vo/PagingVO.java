/*
 * One page of a query result: total counts all matching records across pages, while records holds
 * only the requested page.
 */
package com.el.coordinator.core.common.jpa.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 分页结果
 */
@Data
public class PagingVO<T> implements Serializable {

    private static final long serialVersionUID = -2938459347616893467L;

    /**
     * 总记录数
     */
    private long total;

    /**
     * 当前页记录
     */
    private List<T> records;
}
