/*
 * Decides whether a user may open the RPA console by checking their permission on the console home
 * form; it returns null when the permission is granted and a localized refusal message otherwise.
 */
package kd.rpac.rpacp.business;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 用户权限校验
 */
public class UserHelper {

    /**
     * 校验用户是否有RPA控制台的使用权限
     *
     * @return 有权限时返回null，否则返回提示信息
     */
    public static String isUserHasRightToOpenRPA(long userId) {
        // Only a result of exactly 1 counts as granted; any other value falls through to the
        // message.
        if (PermissionServiceHelper.checkPermission(userId, "rpacp", "rpacp_apphome") == 1) {
            return null;
        }
        return ResManager.loadKDString("您没有RPA控制台的使用权限，请联系管理员。", "UserHelper_0", "rpac-rpacp-business");
    }
}
