// Stand-in of the kd.bos platform: an equality filter: both sides print the same.
package kd.bos.orm.query;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        return String.valueOf(row.get(property)).equals(String.valueOf(value));
    }
}
