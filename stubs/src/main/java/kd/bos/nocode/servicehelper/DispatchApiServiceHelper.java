// Stand-in for the host's DispatchApiServiceHelper: dispatches REST API service calls by service name (query/save services, RestApiWrap methods).
package kd.bos.nocode.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.nocode.restapi.RestApiWrap;
import kd.bos.nocode.restapi.api.QueryRestApiService;
import kd.bos.nocode.restapi.api.SaveRestApiService;
import kd.bos.nocode.restapi.api.params.RestApiQueryParam;
import kd.bos.nocode.restapi.api.params.RestApiSaveParam;

public final class DispatchApiServiceHelper {

    private DispatchApiServiceHelper() {
    }

    /** Runs the named REST service ("QueryRestApiService" or "SaveRestApiService") on its parameter. */
    public static Object invokeApiService(String serviceName, Object... params) {
        if (QueryRestApiService.class.getSimpleName().equals(serviceName)) {
            return new QueryRestApiService().query((RestApiQueryParam) params[0]);
        }
        if (SaveRestApiService.class.getSimpleName().equals(serviceName)) {
            return new SaveRestApiService().save((RestApiSaveParam) params[0]);
        }
        throw new IllegalArgumentException("Unknown api service " + serviceName);
    }

    /** Invokes the public method methodName of the named service of the app with the parameters. */
    public static Object invokeApiService(String appPackage, String appId, String serviceName, String methodName, Object... params) {
        Object service;
        if (RestApiWrap.class.getSimpleName().equals(serviceName)) {
            service = new RestApiWrap();
        } else {
            throw new IllegalArgumentException("Unknown service " + appPackage + "." + serviceName + " of " + appId);
        }
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == params.length) {
                try {
                    return m.invoke(service, params);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Unknown method " + methodName + " of " + serviceName);
    }
}
