/*
 * Generic response envelope built only through its static factories, which use the getters and
 * setters that Lombok @Data generates.
 */
package com.el.coordinator.core.common.api;

import java.io.Serializable;

import lombok.Data;

/**
 * 接口返回结果
 */
@Data
public class ApiResult<T> implements Serializable {

    private static final long serialVersionUID = 2465207461417826561L;

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 提示信息
     */
    private String msg;

    /**
     * 返回数据
     */
    private T data;

    public static <T> ApiResult<T> ok(T data) {
        ApiResult<T> result = new ApiResult<>();
        result.setSuccess(true);
        result.setData(data);
        return result;
    }

    /**
     * Delegates with a default message; like fail(String), it leaves success at its default false
     * and data null, so callers must read msg.
     */
    public static <T> ApiResult<T> fail() {
        return fail("操作失败");
    }

    public static <T> ApiResult<T> fail(String msg) {
        ApiResult<T> result = new ApiResult<>();
        result.setMsg(msg);
        return result;
    }
}
