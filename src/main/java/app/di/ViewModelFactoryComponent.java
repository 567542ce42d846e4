/*
 * Activity-scope component that connects an activity to Hilt's view model factory and to fragment
 * components. getHiltInternalFactoryFactory collects the keys of all 26 Hilt view models and turns
 * them into a set. It pairs that set with a ViewModelCBuilder carrying the singleton and retained
 * components this component was built with. FragmentComponentImpl forwards its own factory
 * requests here. Both parent components are fixed at construction and only read afterward. Each
 * factory request builds its set and builder anew, so nothing is cached between calls.
 */
package app.di;

import com.belvalix.viewmodel.AadharInitiateViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.AadharOTPViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.BankListViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.ConfirmAadharViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.ConfirmPANViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.DashboardViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.DigiLockerViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.DigilockerStatusViewmodel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.FinalDisbursalViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.LoanAggrementViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.LoanStepViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.LoanSummaryViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.MarkForClosureViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.MobileNumberViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.OTPViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.PanVerificationViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.PannydropViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.PaymentSuccessViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.PermissionViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.PersonalDetailsViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.RepaymentDashboardViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.RepaymentSummaryViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.SelfieViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.SplashViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.TechnicalIssueViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvalix.viewmodel.WelcomeViewModel_HiltModules_KeyModule_ProvideFactory;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import app.ui.callbacks.ActivityInjector1;
import app.ui.callbacks.ActivityInjector2;
import app.ui.callbacks.ActivityInjector3;
import app.ui.callbacks.ActivityInjector4;
import app.ui.callbacks.ActivityInjector5;
import app.ui.callbacks.ActivityInjector6;
import app.ui.callbacks.ActivityInjector7;
import app.ui.callbacks.ActivityInjector8;
import app.ui.callbacks.ActivityInjector9;
import app.ui.callbacks.ActivityInjector10;
import app.ui.callbacks.ActivityInjector11;
import app.ui.callbacks.ActivityInjector12;
import app.ui.callbacks.ActivityInjector13;
import app.ui.callbacks.ActivityInjector14;
import app.ui.callbacks.ActivityInjector15;
import app.ui.callbacks.ActivityInjector16;
import app.ui.callbacks.ActivityInjector17;
import app.ui.callbacks.ActivityInjector18;
import app.ui.callbacks.ActivityInjector19;
import app.ui.callbacks.ActivityInjector20;
import app.ui.callbacks.ActivityInjector21;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ViewModelFactoryComponent implements ActivityInjector1, ActivityInjector2, ActivityInjector3, ActivityInjector4, ActivityInjector5, ActivityInjector6, ActivityInjector7, ActivityInjector8, ActivityInjector9, ActivityInjector10, ActivityInjector11, ActivityInjector12, ActivityInjector13, ActivityInjector14, ActivityInjector15, ActivityInjector16, ActivityInjector17, ActivityInjector18, ActivityInjector19, ActivityInjector20, ActivityInjector21, DefaultViewModelFactories.ActivityEntryPoint, dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint, dagger.hilt.android.components.ActivityComponent, dagger.hilt.internal.GeneratedComponent {
    /**
     * A self reference kept as a field so that builders can receive this component. It never
     * changes for the component's life.
     */
    public final app.di.ViewModelFactoryComponent selfComponent = this;
    /**
     * Both parent components come from the constructor and are passed unchanged into every
     * ViewModelCBuilder this component creates.
     */
    public final app.di.SingletonComponentImpl singletonComponent;
    public final app.di.ActivityRetainedComponentImpl activityRetainedComponent;
    
    public ViewModelFactoryComponent(app.di.SingletonComponentImpl singletonComponent, app.di.ActivityRetainedComponentImpl activityRetainedComponent) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }
    
    /**
     * Runs in full on every call: 26 static provide calls, a 26-slot list, a set copy and a new
     * builder. Callers that ask repeatedly get a new factory object each time.
     */
    @java.lang.Override
    public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Class names of the view models that are created through Hilt
        ArrayList<String> viewModelKeys = new ArrayList<>(26);
        // Keys are added in alphabetical class order, matching the field order of
        // ViewModelProviderFields. The 26 adds exactly fill the list's initial capacity of 26, so
        // it never grows. The order does not survive, because the HashSet below keeps none.
        viewModelKeys.add(AadharInitiateViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(AadharOTPViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(BankListViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(ConfirmAadharViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(ConfirmPANViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(DashboardViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(DigiLockerViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(DigilockerStatusViewmodel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(FinalDisbursalViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(LoanAggrementViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(LoanStepViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(LoanSummaryViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(MarkForClosureViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(MobileNumberViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(OTPViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(PanVerificationViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(PannydropViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(PaymentSuccessViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(PermissionViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(PersonalDetailsViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(RepaymentDashboardViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(RepaymentSummaryViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(SelfieViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(SplashViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(TechnicalIssueViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        viewModelKeys.add(WelcomeViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        ArrayList items = viewModelKeys;
        // Picks the smallest immutable set for the size: no keys gives emptySet, one key gives a
        // singleton, and more give an unmodifiable HashSet copy. With 26 keys the third branch
        // runs, and any duplicate keys would collapse into one entry.
        Set set = items.isEmpty() ? Collections.emptySet()
                : items.size() == 1 ? Collections.singleton(items.get(0)) : Collections.unmodifiableSet(new HashSet<>(items));
        // The builder is created per call, so two requests never share a builder even though they
        // share the same parent components.
        ActivityRetainedComponentImpl retainedComponent = this.activityRetainedComponent;
        SingletonComponentImpl singleton = this.singletonComponent;
        // The builder hands each view model's providers the singleton passed here.
        ViewModelCBuilder componentBuilder = new ViewModelCBuilder(singleton, retainedComponent);
        // In Hilt's factory, the names in this set decide which view model classes are created
        // through the builder; other classes fall through to the default factory.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(set, componentBuilder);
    }

    @java.lang.Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
        // Every call returns a new builder given this component through selfComponent, so each
        // fragment component starts fresh while sharing this activity component.
        return new app.di.FragmentCBuilder(selfComponent);
    }
}
