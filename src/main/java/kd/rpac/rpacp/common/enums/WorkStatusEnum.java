/*
 * Maps a process's release code, "0" or "1", to its unreleased or released label in the current
 * language, and passes unknown codes through unchanged.
 */
package kd.rpac.rpacp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * RPA流程发布状态
 */
public enum WorkStatusEnum {
    UNRELEASE("0", "未发布", "WorkStatusEnum_0"),
    RELEASE("1", "已发布", "WorkStatusEnum_1");

    private final String code;
    private final String msg;
    private final String resKey;

    WorkStatusEnum(String code, String msg, String resKey) {
        this.code = code;
        this.msg = msg;
        this.resKey = resKey;
    }

    public String getMsg() {
        // msg is the default Chinese text and resKey selects the translation in the common bundle.
        return ResManager.loadKDString(msg, resKey, "rpac-rpacp-common");
    }

    /**
     * 根据编码取状态名称，无匹配时返回编码本身
     */
    public static String getMsgResult(String code) {
        for (WorkStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value.getMsg();
            }
        }
        // An unmatched code such as "9" is shown as is; null gives null, because equals is called
        // on the constant's code.
        return code;
    }
}
