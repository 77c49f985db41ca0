// Stand-in of the kd.bos platform: loads records.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /**
     * selectProperties is ignored in this stub, while the platform loads only the listed
     * properties.
     */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return DB.query(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        DynamicObject[] rows = load(entity, null, filters);
        return rows.length == 0 ? null : rows[0];
    }
}
