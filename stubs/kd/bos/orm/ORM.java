// Stand-in of the kd.bos platform: queries.
package kd.bos.orm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /**
     * selectFields is ignored here, so the whole first matching row comes back, while the
     * platform's queryOne reads only the listed fields.
     */
    public DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = DB.query(entity, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
