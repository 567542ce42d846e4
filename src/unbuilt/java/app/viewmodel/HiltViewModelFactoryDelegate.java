/*
 * Creates view models for two kinds of request through one factory class. Kind 0, which
 * ViewModelDelegatingFactory uses, builds a fresh ViewModelProviderFields with 26 ModuleProviders
 * tied to the singleton component and turns it into a name-to-provider map. It looks up modelClass
 * by getName() and applies Hilt's rules on creation callbacks and assisted factories. It then
 * creates the view model and attaches a main-thread closeable. Any other kind treats source as a
 * ComponentActivity, finds the singleton component through it, and returns an object built around
 * a new ActivityRetainedComponentImpl. Nothing is cached between create calls.
 */
package app.viewmodel;

import app.wrapper.TaggedDelegate;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Q_2;
import androidx.lifecycle.ViewModel;

import app.access.EntryPointAccess;
import app.di.ActivityRetainedComponentImpl;
import app.di.ModuleProvider;
import app.di.SingletonComponentImpl;
import app.di.ViewModelProviderFields;
import app.inject.ValueProvider;
import data.MixedHolder;
import app.support.ComponentSupport;

import java.io.Closeable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class HiltViewModelFactoryDelegate implements androidx.lifecycle.ViewModelProvider.Factory {
    /**
     * 0 selects the Hilt view model path and every other value selects the activity-retained path.
     * Because kind fixes how source is cast, kind and source must match.
     */
    public final int kind;
    /**
     * For kind 0, a TaggedDelegate whose first field holds the SingletonComponentImpl; otherwise,
     * a ComponentActivity. A mismatch throws ClassCastException in create.
     */
    public final Object source;
    
    public HiltViewModelFactoryDelegate(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }
    
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public <T extends androidx.lifecycle.ViewModel>T create(java.lang.Class<T> modelClass, androidx.lifecycle.viewmodel.CreationExtras extras) {
        switch (this.kind) {
            case 0:
                {
                    // One checker per created view model; it becomes that view model's closeable
                    // at the end.
                    MainThreadChecker lifecycle = new MainThreadChecker();
                    Q_2.c(extras);
                    TaggedDelegate componentBuilder = (TaggedDelegate) this.source;
                    // The second argument selects which view model each provider creates
                    ViewModelProviderFields providers = new ViewModelProviderFields();
                    // This path reads only first from the builder, so the singleton component is
                    // the only thing the providers receive.
                    SingletonComponentImpl singletonComponent = (SingletonComponentImpl) componentBuilder.first;
                    // The index runs from 0 to 25 in field order, so aadharInitiate is 0, otp is
                    // 14 and welcome is 25. The trailing 1 is the same for all 26 and differs from
                    // the 0 SingletonComponentImpl uses for its own providers.
                    providers.aadharInitiateViewModelProvider = new ModuleProvider(singletonComponent, 0, 1);
                    providers.aadharOTPViewModelProvider = new ModuleProvider(singletonComponent, 1, 1);
                    providers.bankListViewModelProvider = new ModuleProvider(singletonComponent, 2, 1);
                    providers.confirmAadharViewModelProvider = new ModuleProvider(singletonComponent, 3, 1);
                    providers.confirmPANViewModelProvider = new ModuleProvider(singletonComponent, 4, 1);
                    providers.dashboardViewModelProvider = new ModuleProvider(singletonComponent, 5, 1);
                    providers.digiLockerViewModelProvider = new ModuleProvider(singletonComponent, 6, 1);
                    providers.digilockerStatusViewmodelProvider = new ModuleProvider(singletonComponent, 7, 1);
                    providers.finalDisbursalViewModelProvider = new ModuleProvider(singletonComponent, 8, 1);
                    providers.loanAggrementViewModelProvider = new ModuleProvider(singletonComponent, 9, 1);
                    providers.loanStepViewModelProvider = new ModuleProvider(singletonComponent, 10, 1);
                    providers.loanSummaryViewModelProvider = new ModuleProvider(singletonComponent, 11, 1);
                    providers.markForClosureViewModelProvider = new ModuleProvider(singletonComponent, 12, 1);
                    providers.mobileNumberViewModelProvider = new ModuleProvider(singletonComponent, 13, 1);
                    providers.otpViewModelProvider = new ModuleProvider(singletonComponent, 14, 1);
                    providers.panVerificationViewModelProvider = new ModuleProvider(singletonComponent, 15, 1);
                    providers.pannydropViewModelProvider = new ModuleProvider(singletonComponent, 16, 1);
                    providers.paymentSuccessViewModelProvider = new ModuleProvider(singletonComponent, 17, 1);
                    providers.permissionViewModelProvider = new ModuleProvider(singletonComponent, 18, 1);
                    providers.personalDetailsViewModelProvider = new ModuleProvider(singletonComponent, 19, 1);
                    providers.repaymentDashboardViewModelProvider = new ModuleProvider(singletonComponent, 20, 1);
                    providers.repaymentSummaryViewModelProvider = new ModuleProvider(singletonComponent, 21, 1);
                    providers.selfieViewModelProvider = new ModuleProvider(singletonComponent, 22, 1);
                    providers.splashViewModelProvider = new ModuleProvider(singletonComponent, 23, 1);
                    providers.technicalIssueViewModelProvider = new ModuleProvider(singletonComponent, 24, 1);
                    providers.welcomeViewModelProvider = new ModuleProvider(singletonComponent, 25, 1);
                    // The entry point lookup must return a ViewModelProviderFields, since the
                    // result is cast back to that class. The getClass call below throws
                    // NullPointerException if the result is null.
                    ViewModelProviderFields entryPoint = (ViewModelProviderFields) (ViewModelScopedComponent) ComponentSupport.getEntryPoint(providers, ViewModelScopedComponent.class);
                    entryPoint.getClass();
                    MixedHolder mapHolder = new MixedHolder(11);
                    ModuleProvider firstProvider = entryPoint.aadharInitiateViewModelProvider;
                    // The map from a fresh MixedHolder is cast to LinkedHashMap, so insertion
                    // order is kept. The same 26 names as in ViewModelProviderFields map to the
                    // fields just read back from the entry point.
                    Map viewModelProviders = (LinkedHashMap) mapHolder.map;
                    viewModelProviders.put("com.belvalix.viewmodel.AadharInitiateViewModel", firstProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.AadharOTPViewModel", entryPoint.aadharOTPViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.BankListViewModel", entryPoint.bankListViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.ConfirmAadharViewModel", entryPoint.confirmAadharViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.ConfirmPANViewModel", entryPoint.confirmPANViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.DashboardViewModel", entryPoint.dashboardViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.DigiLockerViewModel", entryPoint.digiLockerViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.DigilockerStatusViewmodel", entryPoint.digilockerStatusViewmodelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.FinalDisbursalViewModel", entryPoint.finalDisbursalViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.LoanAggrementViewModel", entryPoint.loanAggrementViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.LoanStepViewModel", entryPoint.loanStepViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.LoanSummaryViewModel", entryPoint.loanSummaryViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.MarkForClosureViewModel", entryPoint.markForClosureViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.MobileNumberViewModel", entryPoint.mobileNumberViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.OTPViewModel", entryPoint.otpViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.PanVerificationViewModel", entryPoint.panVerificationViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.PannydropViewModel", entryPoint.pannydropViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.PaymentSuccessViewModel", entryPoint.paymentSuccessViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.PermissionViewModel", entryPoint.permissionViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.PersonalDetailsViewModel", entryPoint.personalDetailsViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.RepaymentDashboardViewModel", entryPoint.repaymentDashboardViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.RepaymentSummaryViewModel", entryPoint.repaymentSummaryViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.SelfieViewModel", entryPoint.selfieViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.SplashViewModel", entryPoint.splashViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.TechnicalIssueViewModel", entryPoint.technicalIssueViewModelProvider);
                    viewModelProviders.put("com.belvalix.viewmodel.WelcomeViewModel", entryPoint.welcomeViewModelProvider);
                    // Lookup is by exact getName(). For SplashViewModel the name matches and the
                    // splash provider comes back. A class outside the 26, or any class whose
                    // getName differs, such as a nested class with a $ in its name, gets null.
                    // After 26 puts the map is never empty, so the unmodifiable branch is the one
                    // that runs.
                    ValueProvider provider = (ValueProvider) (viewModelProviders.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(viewModelProviders))
                            .get(modelClass.getName());
                    // A callback exists only if the caller stored one in CreationExtras under
                    // emptyCreationKey; a missing key gives null.
                    Function1 creationCallback = (Function1) extras.get(ViewModelDelegatingFactory.emptyCreationKey);
                    ((ViewModelProviderFields) (ViewModelScopedComponent) ComponentSupport.getEntryPoint(providers, ViewModelScopedComponent.class)).getClass();
                    // No assisted view model factories are bound
                    Object assistedFactory = Collections.emptyMap().get(modelClass.getName());
                    ViewModel viewModel;
                    // With no assisted factory, the callback check comes first, so a class that
                    // has a callback fails there even if it also has a provider. Without a
                    // callback, a null provider is the next failure.
                    if (assistedFactory == null) {
                        if (creationCallback != null) {
                            throw new IllegalStateException("Found creation callback but class " + modelClass.getName()
                                    + " does not have an assisted factory specified in @HiltViewModel.");
                        }
                        if (provider == null) {
                            throw new IllegalStateException("Expected the @HiltViewModel-annotated class "
                                    + modelClass.getName()
                                    + " to be available in the multi-binding of @HiltViewModelMap but none was found.");
                        }
                        // The provider's result is cast to ViewModel. A wrong type throws
                        // ClassCastException here, before any closeable is attached.
                        viewModel = (ViewModel) provider.get();
                    } else {
                        // When an assisted factory is found, the class must not also have a
                        // provider and must come with a callback. The callback then receives the
                        // assisted factory and returns the view model.
                        if (provider != null) {
                            throw new AssertionError("Found the @HiltViewModel-annotated class " + modelClass.getName()
                                    + " in both the multi-bindings of @HiltViewModelMap and @HiltViewModelAssistedMap.");
                        }
                        if (creationCallback == null) {
                            throw new IllegalStateException("Found @HiltViewModel-annotated class " + modelClass.getName()
                                    + " using @AssistedInject but no creation callback was provided in CreationExtras.");
                        }
                        viewModel = (ViewModel) creationCallback.invoke(assistedFactory);
                    }
                    // ViewModel runs its closeables when it is cleared, so clearing a view model
                    // off the main thread throws IllegalStateException from the checker.
                    viewModel.addCloseable((Closeable) lifecycle::ensureMainThreadEmpty);
                    return (T) viewModel;
                }
            default:
                {
                    dagger.hilt.android.internal.managers.i_2 holder = new dagger.hilt.android.internal.managers.i_2();
                    holder.a = extras;
                    // source must be a ComponentActivity whose entry point resolves to a
                    // SingletonComponentImpl; its selfComponent is that same object.
                    SingletonComponentImpl singletonComponent = ((SingletonComponentImpl) (dagger.hilt.android.internal.managers.c_2) EntryPointAccess.fromActivity((ComponentActivity) this.source,
                            dagger.hilt.android.internal.managers.c_2.class)).selfComponent;
                    // Each call makes a new retained component and, with it, a new memoized
                    // retained lifecycle, since ActivityRetainedComponentImpl wraps its own
                    // DoubleCheck.
                    ActivityRetainedComponentImpl retainedComponent = new ActivityRetainedComponentImpl(singletonComponent);
                    return (T) new dagger.hilt.android.internal.managers.d_2(retainedComponent, holder);
                }
        }
    }
}
