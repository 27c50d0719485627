package com.pelbetec.ant;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * The app as the tests start it. Robolectric runs every test in one class loader, so the app's
 * static singletons would outlive the process they belong to: this clears them first, as a new
 * process would, then runs the app's own onCreate.
 */
public class TestSecurityApplication extends SecurityApplication {

    private static final String[] SINGLETONS = {
            "com.pelbetec.sercurity.installmonitor.InstallManager",
            "com.pelbetec.ant.antivirus.ScanResultManager",
            "com.pelbetec.ant.ScanEng.CacheManager",
            "com.pelbetec.ant.ScanEng.ScanengDatabase",
            "com.pelbetec.ant.ScanEng.IgoreListManager",
            "com.pelbetec.ant.firewall.db.FirewallBlackListManager",
            "com.pelbetec.ant.firewall.db.FirewallSystemRuleManager",
            "com.pelbetec.ant.firewall.db.FirewallRecordManager",
            "com.pelbetec.ant.firewall.core.FirewallNotication",
            "com.pelbetec.ant.update.KavUpdater",
            "com.pelbetec.ant.update.PkgUpdater",
            "com.pelbetec.ant.bitmaploader.BitmapLoader",
            "com.pelbetec.ant.process.ProcessKiller",
            "com.pelbetec.ant.process.ProcessScanner",
            "com.norsavia.core.SdkProvider",
            "com.pelbetec.ant.utils.SharedPreferenceUtil",
    };

    /** Each static field's value as the class first had it. */
    private static final Map<Field, Object> INITIAL = new java.util.HashMap<Field, Object>();

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value instanceof Map) {
                        // a map of buckets keeps its buckets, emptied
                        for (Object item : ((Map<?, ?>) value).values()) {
                            if (item instanceof Collection) {
                                ((Collection<?>) item).clear();
                            }
                        }
                    } else if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (field.getType() == Context.class) {
                        field.set(null, this);
                    } else if (!Modifier.isFinal(field.getModifiers())) {
                        if (!INITIAL.containsKey(field)) {
                            INITIAL.put(field, value);
                        }
                        field.set(null, INITIAL.get(field));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
