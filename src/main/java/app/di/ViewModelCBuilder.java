/*
 * Each build call checks that both inputs were supplied, then returns a new
 * ViewModelProviderFields filled with 26 ModuleProvider instances, one per view model. Every
 * provider gets the same singleton component, its own index and the kind value 1, so the index
 * alone tells them apart. Nothing is cached between builds, so each view model component gets
 * fresh providers.
 */
package app.di;

/**
 * Builds the view model component for one view model: a fresh set of providers over the singleton
 * component, each picking its view model by index (ModuleProvider kind 1).
 */
public final class ViewModelCBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    /**
     * Only this component reaches the providers; the retained component is kept in a field but is
     * not passed to them.
     */
    public final app.di.SingletonComponentImpl singletonComponent;
    public final app.di.ActivityRetainedComponentImpl activityRetainedComponent;
    /**
     * Both fields start null and must be set through the two setters below before build.
     */
    public androidx.lifecycle.SavedStateHandle savedStateHandle;
    public dagger.hilt.android.ViewModelLifecycle viewModelLifecycle;

    public ViewModelCBuilder(app.di.SingletonComponentImpl singletonComponent, app.di.ActivityRetainedComponentImpl activityRetainedComponent) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    @java.lang.Override
    public app.di.ViewModelCBuilder savedStateHandle(androidx.lifecycle.SavedStateHandle savedStateHandle) {
        this.savedStateHandle = dagger.internal.Preconditions.checkNotNull(savedStateHandle);
        return this;
    }

    @java.lang.Override
    public app.di.ViewModelCBuilder viewModelLifecycle(dagger.hilt.android.ViewModelLifecycle viewModelLifecycle) {
        this.viewModelLifecycle = dagger.internal.Preconditions.checkNotNull(viewModelLifecycle);
        return this;
    }

    @java.lang.Override
    public dagger.hilt.android.components.ViewModelComponent build() {
        // Each requirement check throws IllegalStateException when its setter was not called, so
        // providers are never created from a half-filled builder.
        dagger.internal.Preconditions.checkBuilderRequirement(savedStateHandle, androidx.lifecycle.SavedStateHandle.class);
        dagger.internal.Preconditions.checkBuilderRequirement(viewModelLifecycle, dagger.hilt.android.ViewModelLifecycle.class);
        // Indexes 0 to 25 follow the alphabetical order of the view model classes.
        app.di.ViewModelProviderFields providers = new app.di.ViewModelProviderFields();
        // The second argument is the index the provider looks up, and the third, 1 on every line
        // here, is the ModuleProvider kind; changing an index makes that field yield a different
        // view model.
        providers.aadharInitiateViewModelProvider = new app.di.ModuleProvider(singletonComponent, 0, 1);
        providers.aadharOTPViewModelProvider = new app.di.ModuleProvider(singletonComponent, 1, 1);
        providers.bankListViewModelProvider = new app.di.ModuleProvider(singletonComponent, 2, 1);
        providers.confirmAadharViewModelProvider = new app.di.ModuleProvider(singletonComponent, 3, 1);
        providers.confirmPANViewModelProvider = new app.di.ModuleProvider(singletonComponent, 4, 1);
        providers.dashboardViewModelProvider = new app.di.ModuleProvider(singletonComponent, 5, 1);
        providers.digiLockerViewModelProvider = new app.di.ModuleProvider(singletonComponent, 6, 1);
        // Because the order is alphabetical, a new view model sorting between bankList and
        // confirmAadhar would take index 3, move confirmAadhar to 4 and shift each later index up
        // by one, so welcome would become 26.
        providers.digilockerStatusViewmodelProvider = new app.di.ModuleProvider(singletonComponent, 7, 1);
        providers.finalDisbursalViewModelProvider = new app.di.ModuleProvider(singletonComponent, 8, 1);
        providers.loanAggrementViewModelProvider = new app.di.ModuleProvider(singletonComponent, 9, 1);
        providers.loanStepViewModelProvider = new app.di.ModuleProvider(singletonComponent, 10, 1);
        providers.loanSummaryViewModelProvider = new app.di.ModuleProvider(singletonComponent, 11, 1);
        providers.markForClosureViewModelProvider = new app.di.ModuleProvider(singletonComponent, 12, 1);
        providers.mobileNumberViewModelProvider = new app.di.ModuleProvider(singletonComponent, 13, 1);
        providers.otpViewModelProvider = new app.di.ModuleProvider(singletonComponent, 14, 1);
        providers.panVerificationViewModelProvider = new app.di.ModuleProvider(singletonComponent, 15, 1);
        providers.pannydropViewModelProvider = new app.di.ModuleProvider(singletonComponent, 16, 1);
        providers.paymentSuccessViewModelProvider = new app.di.ModuleProvider(singletonComponent, 17, 1);
        providers.permissionViewModelProvider = new app.di.ModuleProvider(singletonComponent, 18, 1);
        providers.personalDetailsViewModelProvider = new app.di.ModuleProvider(singletonComponent, 19, 1);
        providers.repaymentDashboardViewModelProvider = new app.di.ModuleProvider(singletonComponent, 20, 1);
        providers.repaymentSummaryViewModelProvider = new app.di.ModuleProvider(singletonComponent, 21, 1);
        providers.selfieViewModelProvider = new app.di.ModuleProvider(singletonComponent, 22, 1);
        providers.splashViewModelProvider = new app.di.ModuleProvider(singletonComponent, 23, 1);
        providers.technicalIssueViewModelProvider = new app.di.ModuleProvider(singletonComponent, 24, 1);
        // welcome takes the last index, 25, which makes 26 providers in all.
        providers.welcomeViewModelProvider = new app.di.ModuleProvider(singletonComponent, 25, 1);
        // The fields object itself is returned as the ViewModelComponent.
        return providers;
    }
}
