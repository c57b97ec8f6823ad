package com.wellara.core.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.wellara.core.service.ServiceFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service registry: components register a factory for each service interface, and callers
 * look the service up by that interface.
 */
public class IKFramework {

    private static final IKFramework INSTANCE = new IKFramework();

    private final Map<Class<?>, ServiceFactory<?>> factories = new ConcurrentHashMap<>();

    public static IKFramework getInstance() {
        return INSTANCE;
    }

    public <T> void registerService(Class<T> service, ServiceFactory<T> factory) {
        factories.put(service, factory);
    }

    /**
     * Asks the registered factory on every call; null when none is registered.
     */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        ServiceFactory<T> factory = (ServiceFactory<T>) factories.get(service);
        return factory == null ? null : factory.getImpl();
    }

    /**
     * Whether the app is built debuggable; false while no application context is set.
     */
    public boolean isDebuggable() {
        Context context = GlobalContext.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
