// Stand-in of the kd.bos platform: the database: tables in memory, entity name to records, first filled from data/<entity>.json.
package kd.bos.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class DB {
    /**
     * Tables live only in memory for the run and are never written back, while the platform's DB
     * reads and writes a database through SQL.
     */
    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();
    private static long lastId = 100000000L;

    public static synchronized long genLongId(String entity) {
        return ++lastId;
    }

    private static List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, name -> {
            List<DynamicObject> rows = new ArrayList<>();
            InputStream seed = DB.class.getClassLoader().getResourceAsStream("data/" + name + ".json");
            if (seed != null) {
                String text = new Scanner(seed, "UTF-8").useDelimiter("\\A").next();
                for (JSONObject record : JSON.parseArray(text, JSONObject.class)) {
                    DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(name));
                    row.getValues().putAll(record);
                    rows.add(row);
                }
            }
            return rows;
        });
    }

    private static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        copy.getValues().putAll(row.getValues());
        return copy;
    }

    private static boolean matches(DynamicObject row, QFilter... filters) {
        for (QFilter filter : filters) {
            if (!filter.test(row)) {
                return false;
            }
        }
        return true;
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity)) {
            if (matches(row, filters)) {
                result.add(copy(row));
            }
        }
        return result;
    }

    /** Inserts the record, or replaces the one with the same id; gives an id where there is none. */
    public static synchronized void save(DynamicObject row) {
        if (row.getPkValue() == null) {
            row.set("id", genLongId(row.getDataEntityType().getName()));
        }
        List<DynamicObject> rows = table(row.getDataEntityType().getName());
        rows.removeIf(old -> String.valueOf(old.getPkValue()).equals(String.valueOf(row.getPkValue())));
        rows.add(copy(row));
    }

    public static synchronized int delete(String entity, QFilter... filters) {
        List<DynamicObject> rows = table(entity);
        int size = rows.size();
        rows.removeIf(row -> matches(row, filters));
        return size - rows.size();
    }
}
