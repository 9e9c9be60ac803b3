// Stand-in for the host's ServiceFactory: hands out the no-code micro-services by name.
package kd.bos.nocode.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.bos.nocode.mservice.NoCodeDefValueCalculatorService;
import kd.bos.nocode.mservice.NoCodeFilterService;
import kd.bos.nocode.mservice.NoCodeSoftDeleteService;

public final class ServiceFactory {

    private static final Map<String, Supplier<Object>> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put("NoCodeDefValueCalculatorService", NoCodeDefValueCalculatorService::new);
        SERVICES.put("NoCodeFilterService", NoCodeFilterService::new);
        SERVICES.put("NoCodeSoftDeleteService", NoCodeSoftDeleteService::new);
    }

    private ServiceFactory() {
    }

    /** The service registered under the name; throws for an unknown name. */
    public static Object getService(String serviceName) {
        Supplier<Object> supplier = SERVICES.get(serviceName);
        if (supplier == null) {
            throw new IllegalArgumentException("No service named " + serviceName);
        }
        return supplier.get();
    }
}
