/*
 * Routes view model creation by exact class name. Names in viewModelClassNames go to a kind-0
 * HiltViewModelFactoryDelegate built around the given TaggedDelegate, and all other classes go to
 * the wrapped delegate factory.
 */
package app.viewmodel;

import app.wrapper.TaggedDelegate;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import java.util.Set;

import app.util.Helper;

public final class ViewModelDelegatingFactory implements ViewModelProvider.Factory {
    public final Set<String> viewModelClassNames;
    public final ViewModelProvider.Factory delegate;
    public final HiltViewModelFactoryDelegate assistedFactory;
    /**
     * Shared static key; HiltViewModelFactoryDelegate reads the creation callback from
     * CreationExtras under it.
     */
    public static final Helper emptyCreationKey = new Helper();
    
    public ViewModelDelegatingFactory(Set<String> viewModelClassNames, ViewModelProvider.Factory delegate, TaggedDelegate assistedFactory) {
        this.viewModelClassNames = viewModelClassNames;
        this.delegate = delegate;
        // Kind 0 selects the Hilt view model path, which casts the TaggedDelegate and reads the
        // singleton component from its first field.
        this.assistedFactory = new HiltViewModelFactoryDelegate(0, assistedFactory);
    }
    
    @java.lang.Override
    public <T extends ViewModel>T create(Class<T> modelClass) {
        String name = modelClass.getName();
        if (viewModelClassNames.contains(name)) {
            // Hilt view models can only be created with creation extras
            assistedFactory.create(modelClass);
            throw null;
        }
        return delegate.create(modelClass);
    }
    
    @java.lang.Override
    public <T extends ViewModel>T create(Class<T> modelClass, CreationExtras extras) {
        String name = modelClass.getName();
        // Names missing from the set, including every class when the set is empty, go straight to
        // the wrapped delegate along with the extras.
        if (viewModelClassNames.contains(name)) {
            return assistedFactory.create(modelClass, extras);
        }
        return delegate.create(modelClass, extras);
    }
}
