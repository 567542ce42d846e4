/*
 * Fragment-scope component that keeps the activity-scope component it was built from and answers
 * the fragment entry points through it. Its one declared method forwards view model factory
 * requests upward.
 */
package app.di;

import app.kyc.FragmentEntryPoint1;
import app.kyc.FragmentEntryPoint2;
import app.kyc.FragmentEntryPoint3;
import app.kyc.FragmentEntryPoint4;
import app.kyc.FragmentEntryPoint5;
import app.kyc.FragmentEntryPoint6;
import app.kyc.FragmentEntryPoint7;
import app.kyc.FragmentInjector;

public final class FragmentComponentImpl implements FragmentEntryPoint1, FragmentEntryPoint2, FragmentEntryPoint3, FragmentEntryPoint4, FragmentEntryPoint5, FragmentInjector, FragmentEntryPoint6, FragmentEntryPoint7, dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint, dagger.hilt.android.components.FragmentComponent, dagger.hilt.internal.GeneratedComponent {
    public final app.di.ViewModelFactoryComponent activityComponent;
    
    public FragmentComponentImpl(app.di.ViewModelFactoryComponent activityComponent) {
        this.activityComponent = activityComponent;
    }

    @java.lang.Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Delegating gives a fragment the same Hilt view model names and the same singleton and
        // retained components as its activity, with a new factory object on each call.
        return activityComponent.getHiltInternalFactoryFactory();
    }
}
