// Stand-in of the kd.bos platform: stores an app's system parameters as JSON under (app id, org id).
package kd.bos.param;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class ParameterWriter {
    public static final String TABLE = "bos_sysparameter";

    public static void saveSystemParameter(String cloudId, String appId, String viewType, long orgId, long acctBookId, String json) {
        DB.delete(TABLE, new QFilter("appid", "=", appId), new QFilter("orgid", "=", orgId));
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(TABLE));
        row.set("appid", appId);
        row.set("orgid", orgId);
        row.set("data", json);
        DB.save(row);
    }
}
