// Stand-in of the kd.bos platform: open-API service dispatch.
package kd.bos.openapi.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public class DispatchApiServiceHelper {
    public static Object invokeApiService(String packageName, String appId, String serviceName, String methodName, Object... args) {
        return DispatchServiceHelper.invokeBizService("bos", appId, serviceName, methodName, args);
    }
}
