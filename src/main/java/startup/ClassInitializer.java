package startup;

import java.util.HashSet;
import java.util.Set;

import logging.Logger2;

/**
 * Start-up hook run from a class's static initializer; it records which classes were loaded.
 */
public final class ClassInitializer {
    private static final Set<String> initialized = new HashSet<>();

    private ClassInitializer() {
    }

    public static synchronized void init(Class<?> cls) {
        if (initialized.add(cls.getName())) {
            Logger2.debug("ClassInitializer", "Loaded " + cls.getSimpleName());
        }
    }
}
