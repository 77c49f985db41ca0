// Stand-in of the integration cloud's resource import: a .dts text is a JSON object {entity: [records]}.
package service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class IscResourceService {
    /** Saves each record into its table in place of the record with the same number. */
    public void importResource(String text) {
        JSONObject resource = JSON.parseObject(text);
        for (String entity : resource.keySet()) {
            for (JSONObject record : resource.getJSONArray(entity).toJavaList(JSONObject.class)) {
                DB.delete(entity, new QFilter("number", "=", record.get("number")));
                DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
                row.getValues().putAll(record);
                DB.save(row);
            }
        }
    }
}
