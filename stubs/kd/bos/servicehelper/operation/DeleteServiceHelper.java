// Stand-in of the kd.bos platform: deletes what matches.
package kd.bos.servicehelper.operation;

import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        return DB.delete(entity, filters);
    }
}
