// Stand-in of the kd.bos platform: reads the system parameters that ParameterWriter stored.
package kd.bos.servicehelper.parameter;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterWriter;

public class SystemParamServiceHelper {
    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        List<DynamicObject> rows = DB.query(ParameterWriter.TABLE,
                new QFilter("appid", "=", param.getAppId()), new QFilter("orgid", "=", param.getOrgId()));
        return rows.isEmpty() ? null : JSON.parseObject((String) rows.get(0).get("data"));
    }

    public static Object loadAppParameterFromCache(AppParam param, String key) {
        Map<String, Object> parameters = loadAppParameterFromCache(param);
        return parameters == null ? null : parameters.get(key);
    }
}
