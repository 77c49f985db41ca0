/*
 * Business error codes for the console, each pairing a string code with a localized message; its
 * single constant, NO_DATA with code "10001", means no data was found.
 */
package kd.rpac.rpacp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * RPA控制台错误码
 */
public enum ErrorCodeEnum {
    NO_DATA("10001", "未找到数据", "ErrorCodeEnum_0");

    private final String code;
    private final String msg;
    private final String resKey;

    ErrorCodeEnum(String code, String msg, String resKey) {
        this.code = code;
        this.msg = msg;
        this.resKey = resKey;
    }

    public String getCode() {
        return code;
    }

    /**
     * The message is resolved on every call, so RpaException gets it in the current language.
     */
    public String getMsg() {
        return ResManager.loadKDString(msg, resKey, "rpac-rpacp-common");
    }
}
