// Stand-in of the kd.bos platform: saves records.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;

public class SaveServiceHelper {
    public static void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            DB.save(row);
        }
    }

    /**
     * The entity type is ignored in this stub.
     */
    public static void save(MainEntityType type, DynamicObject[] rows) {
        save(rows);
    }
}
