// Stand-in of the kd.bos platform: service dispatch to the stand-in services, and the integration cloud's API scripts.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import service.IscResourceService;
import service.RpaService;
import service.ThirdAppService;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("RpaService", new RpaService());
        SERVICES.put("IscResourceService", new IscResourceService());
        SERVICES.put("ThirdAppService", new ThirdAppService());
    }

    /**
     * cloudId and appId are ignored: only the three services registered above can be reached, and
     * the first public method with that name and argument count is called, whereas the platform
     * routes the call to the named cloud and app.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        Object service = SERVICES.get(serviceName);
        if (service == null) {
            throw new KDBizException("no service " + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new KDBizException(String.valueOf(cause));
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e.toString());
                }
            }
        }
        throw new KDBizException("no method " + serviceName + "." + methodName);
    }

    public static Object invokeExternalService(String cloudId, String number, Map<String, Object> params) {
        DynamicObject script = BusinessDataServiceHelper.loadSingle("isc_apic_script", new QFilter[]{new QFilter("number", "=", number)});
        if (script == null || !"1".equals(script.get("enable"))) {
            throw new KDBizException("API script " + number + " is missing or not enabled");
        }
        return invokeBizService(cloudId, "isc", (String) script.get("service"), (String) script.get("method"), params);
    }
}
