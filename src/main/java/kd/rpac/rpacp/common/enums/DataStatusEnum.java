/*
 * Maps a client's stored status code, "0" or "1", to its enabled or disabled label in the current
 * language, and passes unknown codes through unchanged.
 */
package kd.rpac.rpacp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * RPA客户端数据状态
 */
public enum DataStatusEnum {
    ENABLE("0", "启用", "DataStatusEnum_0"),
    DISABLE("1", "禁用", "DataStatusEnum_1");

    private final String code;
    private final String msg;
    private final String resKey;

    DataStatusEnum(String code, String msg, String resKey) {
        this.code = code;
        this.msg = msg;
        this.resKey = resKey;
    }

    public String getMsg() {
        // msg is the default Chinese text and resKey picks the translated entry, so the label
        // follows the user's language.
        return ResManager.loadKDString(msg, resKey, "rpac-rpacp-common");
    }

    /**
     * 根据编码取状态名称，无匹配时返回编码本身
     */
    public static String getMsgResult(String code) {
        for (DataStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value.getMsg();
            }
        }
        // An unmatched code comes back as is, so "2" gives "2"; null gives null without throwing,
        // because equals runs on the constant's code.
        return code;
    }
}
