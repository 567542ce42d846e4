package app.di;

import dagger.hilt.android.internal.managers.ComponentSupplier;

/**
 * Supplies the application's singleton component to HiltApplicationBase's component manager,
 * which calls it once, on first use.
 */
public final class SingletonComponentSupplier implements ComponentSupplier {
    @Override
    public Object get() {
        return new SingletonComponentImpl();
    }
}
