/*
 * Maps a client's licence code, "0" or "1", to its authorized or unauthorized label in the current
 * language, and passes unknown codes through unchanged.
 */
package kd.rpac.rpacp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * RPA客户端许可状态
 */
public enum LicStatusEnum {
    AUTHORIZED("0", "已授权", "LicStatusEnum_0"),
    UNAUTHORIZED("1", "未授权", "LicStatusEnum_1");

    private final String code;
    private final String msg;
    private final String resKey;

    LicStatusEnum(String code, String msg, String resKey) {
        this.code = code;
        this.msg = msg;
        this.resKey = resKey;
    }

    public String getMsg() {
        // msg is the default Chinese text and resKey picks the translated entry from the common
        // bundle.
        return ResManager.loadKDString(msg, resKey, "rpac-rpacp-common");
    }

    /**
     * 根据编码取状态名称，无匹配时返回编码本身
     */
    public static String getMsgResult(String code) {
        for (LicStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value.getMsg();
            }
        }
        // An unmatched code such as "5" is returned as the label itself; null gives null, since
        // equals is called on the constant's code.
        return code;
    }
}
