// Stand-in of the kd.bos platform: runs an operation; "save" saves.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public class OperationServiceHelper {
    public static void executeOperate(String operation, String entity, DynamicObject[] rows, OperateOption option) {
        if ("save".equals(operation)) {
            SaveServiceHelper.save(rows);
        }
    }
}
