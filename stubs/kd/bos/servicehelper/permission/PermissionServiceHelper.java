// Stand-in of the kd.bos platform: permissions: table perm_grant holds {user, app}.
package kd.bos.servicehelper.permission;

import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {
    public static int checkPermission(long userId, String appId, String entityNum) {
        return DB.query("perm_grant", new QFilter("user", "=", userId), new QFilter("app", "=", appId)).isEmpty() ? 0 : 1;
    }
}
