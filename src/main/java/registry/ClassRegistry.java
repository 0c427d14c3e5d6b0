package registry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Notes the helper classes that have been loaded (their static setup ran). */
public final class ClassRegistry {
    private static final Set<String> registered = Collections.synchronizedSet(new HashSet<>());

    private ClassRegistry() {
    }

    public static void register(Class<?> cls) {
        registered.add(cls.getName());
    }

    public static boolean isRegistered(Class<?> cls) {
        return registered.contains(cls.getName());
    }
}
