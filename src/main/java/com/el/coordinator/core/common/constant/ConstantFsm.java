/*
 * Holds shared constants for logical-delete flags, the template cache key, a -1 no-limit marker
 * and the maximum rows per merged Excel sheet.
 */
package com.el.coordinator.core.common.constant;

public class ConstantFsm {

    private ConstantFsm(){}
    /**
     * 删除标识:同意做逻辑删除时候用
     */
    public static final int COMMON_DELETE_YES = 1;
    public static final int COMMON_DELETE_NO = 0;
    //缓存模板
    public static final String CACHE_KEY_TMPL_DETAIL = "el_fsm_tmpl_cfg";
    //不设限制
    public static final int UN_LIMIT=-1;
    //excel合并sheet最大行
    public static final int SHEET_ROW_MAX = 1000000;
}
