// Stand-in for the maker's licensing library (see README): makes each instance on first use and keeps it.
package com.cytalia.licensemanager.factory;

import com.cytalia.licensemanager.IAutopassApi;
import com.cytalia.licensemanager.ILicenseManager;
import com.cytalia.licensemanager.impl.LicenseManager;
import com.cytalia.licensemanager.settings.StartLicenseSettings;

import java.util.HashMap;
import java.util.Map;

public enum SingletonContainer {
    INST;

    private final Map<Class<?>, Object> instances = new HashMap<>();

    public synchronized Object getSingleton(Class<?> type) {
        if (type == IAutopassApi.class || type == ILicenseManager.class) {
            // one manager serves both interfaces
            type = LicenseManager.class;
        }
        Object instance = instances.get(type);
        if (instance == null) {
            instance = type == StartLicenseSettings.class ? StartLicenseSettings.readStored() : create(type);
            instances.put(type, instance);
        }
        return instance;
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    /// Forgets every instance: the next call starts from the stored files
    public synchronized void clear() {
        instances.clear();
    }
}
