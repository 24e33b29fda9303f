package com.el.coordinator.core.common.constant;

/**
 * 超出sheet限制的策略
 */
public enum SheetLimitStrategy {
    /****
     * 忽略
     */
    IGNORE,
    /***
     * 新建excel中的下一个sheet
     */
    NEW_SHEET,
    /***
     * 新建一个excel文件
     */
    NEW_FILE;
}
