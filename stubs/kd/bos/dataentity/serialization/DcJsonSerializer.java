// Stand-in of the kd.bos platform: writes a data entity's field values as JSON.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class DcJsonSerializer {
    private final DynamicObjectSerializationBinder binder;
    private boolean serializeComplexProperty = true;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public void setSerializeComplexProperty(boolean serializeComplexProperty) {
        this.serializeComplexProperty = serializeComplexProperty;
    }

    public String serializeToString(DynamicObject entity, Object option) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (IDataEntityProperty property : binder.getType().getProperties().values()) {
            if (serializeComplexProperty || !(property instanceof EntryProp)) {
                values.put(property.getName(), entity.get(property.getName()));
            }
        }
        return JSON.toJSONString(values);
    }
}
