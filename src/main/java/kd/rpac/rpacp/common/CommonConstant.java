/*
 * Supplies the localized display name of the third-party app, loaded from the common resource
 * bundle on each call.
 */
package kd.rpac.rpacp.common;

import kd.bos.dataentity.resource.ResManager;

/**
 * RPA控制台公共常量
 */
public class CommonConstant {

    /**
     * 第三方应用显示名称
     */
    public static String GET_ISRPA_APP_NAME() {
        return ResManager.loadKDString("RPA服务云", "CommonConstant_0", "rpac-rpacp-common");
    }
}
