/*
 * Lookups a component uses to reach its dependencies, by Class or by DependencyKey, as a direct
 * value, a set, a ValueProvider or a DeferredValue.
 */
package components;

import java.util.Set;

import providers.DeferredValue;
import providers.ValueProvider;

/** Gives a component its declared dependencies. */
public interface DependencyContainer {
    Object getDependency(Class cls);

    Set getSetDependency(DependencyKey key);

    ValueProvider getProvider(DependencyKey key);

    DeferredValue getDeferred(DependencyKey key);

    ValueProvider getProviderByClass(Class cls);

    ValueProvider getSetProvider(DependencyKey key);

    Object getDependencyValue(DependencyKey key);
}
