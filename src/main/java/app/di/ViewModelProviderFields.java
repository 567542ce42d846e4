/*
 * Holds one provider per Hilt view model and exposes them as maps keyed by class name.
 * HiltViewModelFactoryDelegate creates a fresh instance on each create call and assigns all 26
 * fields. It passes the instance through ComponentSupport.getEntryPoint, then reads the fields
 * back to build its own lookup map. getHiltViewModelMap reads the fields at call time, so it shows
 * whatever was assigned by then. The assisted map is constantly empty.
 */
package app.di;

/**
 * Plain mutable holder that ViewModelCBuilder fills and the runtime then reads back as a
 * ViewModelFactoriesEntryPoint. Every field starts null. A field left unset puts null in
 * the lookup map, and that class then fails with the "none was found" error.
 */
public final class ViewModelProviderFields extends app.di.ActivityComponentBase {
    /**
     * Field order matches the index HiltViewModelFactoryDelegate passes to ModuleProvider:
     * aadharInitiate gets 0, otp gets 14 and welcome gets 25.
     */
    public app.di.ModuleProvider aadharInitiateViewModelProvider;
    public app.di.ModuleProvider aadharOTPViewModelProvider;
    public app.di.ModuleProvider bankListViewModelProvider;
    public app.di.ModuleProvider confirmAadharViewModelProvider;
    public app.di.ModuleProvider confirmPANViewModelProvider;
    public app.di.ModuleProvider dashboardViewModelProvider;
    public app.di.ModuleProvider digiLockerViewModelProvider;
    public app.di.ModuleProvider digilockerStatusViewmodelProvider;
    public app.di.ModuleProvider finalDisbursalViewModelProvider;
    public app.di.ModuleProvider loanAggrementViewModelProvider;
    public app.di.ModuleProvider loanStepViewModelProvider;
    public app.di.ModuleProvider loanSummaryViewModelProvider;
    public app.di.ModuleProvider markForClosureViewModelProvider;
    public app.di.ModuleProvider mobileNumberViewModelProvider;
    public app.di.ModuleProvider otpViewModelProvider;
    public app.di.ModuleProvider panVerificationViewModelProvider;
    public app.di.ModuleProvider pannydropViewModelProvider;
    public app.di.ModuleProvider paymentSuccessViewModelProvider;
    public app.di.ModuleProvider permissionViewModelProvider;
    public app.di.ModuleProvider personalDetailsViewModelProvider;
    public app.di.ModuleProvider repaymentDashboardViewModelProvider;
    public app.di.ModuleProvider repaymentSummaryViewModelProvider;
    public app.di.ModuleProvider selfieViewModelProvider;
    public app.di.ModuleProvider splashViewModelProvider;
    public app.di.ModuleProvider technicalIssueViewModelProvider;
    /**
     * Adding a view model takes a field here, a put in getHiltViewModelMap, and an assignment and
     * a put in HiltViewModelFactoryDelegate. It also takes a key in ViewModelFactoryComponent, or
     * the set and map fall out of step.
     */
    public app.di.ModuleProvider welcomeViewModelProvider;
    
    public ViewModelProviderFields() {
        super();
    }

    /**
     * Keys are fully qualified class names and must equal modelClass.getName() exactly.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "rawtypes"})
    public java.util.Map getHiltViewModelMap() {
        // newMapBuilder(26) sizes the builder for the 26 puts. Each value is read from its field
        // when this method runs, so a field assigned later is not seen by a map already built. A
        // lookup under the OTPViewModel name, for example, returns whatever otpViewModelProvider
        // held at that moment, or null if it was unset.
        return dagger.internal.MapBuilder.newMapBuilder(26)
                .put("com.belvalix.viewmodel.AadharInitiateViewModel", aadharInitiateViewModelProvider)
                .put("com.belvalix.viewmodel.AadharOTPViewModel", aadharOTPViewModelProvider)
                .put("com.belvalix.viewmodel.BankListViewModel", bankListViewModelProvider)
                .put("com.belvalix.viewmodel.ConfirmAadharViewModel", confirmAadharViewModelProvider)
                .put("com.belvalix.viewmodel.ConfirmPANViewModel", confirmPANViewModelProvider)
                .put("com.belvalix.viewmodel.DashboardViewModel", dashboardViewModelProvider)
                .put("com.belvalix.viewmodel.DigiLockerViewModel", digiLockerViewModelProvider)
                .put("com.belvalix.viewmodel.DigilockerStatusViewmodel", digilockerStatusViewmodelProvider)
                .put("com.belvalix.viewmodel.FinalDisbursalViewModel", finalDisbursalViewModelProvider)
                .put("com.belvalix.viewmodel.LoanAggrementViewModel", loanAggrementViewModelProvider)
                .put("com.belvalix.viewmodel.LoanStepViewModel", loanStepViewModelProvider)
                .put("com.belvalix.viewmodel.LoanSummaryViewModel", loanSummaryViewModelProvider)
                .put("com.belvalix.viewmodel.MarkForClosureViewModel", markForClosureViewModelProvider)
                .put("com.belvalix.viewmodel.MobileNumberViewModel", mobileNumberViewModelProvider)
                .put("com.belvalix.viewmodel.OTPViewModel", otpViewModelProvider)
                .put("com.belvalix.viewmodel.PanVerificationViewModel", panVerificationViewModelProvider)
                .put("com.belvalix.viewmodel.PannydropViewModel", pannydropViewModelProvider)
                .put("com.belvalix.viewmodel.PaymentSuccessViewModel", paymentSuccessViewModelProvider)
                .put("com.belvalix.viewmodel.PermissionViewModel", permissionViewModelProvider)
                .put("com.belvalix.viewmodel.PersonalDetailsViewModel", personalDetailsViewModelProvider)
                .put("com.belvalix.viewmodel.RepaymentDashboardViewModel", repaymentDashboardViewModelProvider)
                .put("com.belvalix.viewmodel.RepaymentSummaryViewModel", repaymentSummaryViewModelProvider)
                .put("com.belvalix.viewmodel.SelfieViewModel", selfieViewModelProvider)
                .put("com.belvalix.viewmodel.SplashViewModel", splashViewModelProvider)
                .put("com.belvalix.viewmodel.TechnicalIssueViewModel", technicalIssueViewModelProvider)
                .put("com.belvalix.viewmodel.WelcomeViewModel", welcomeViewModelProvider)
                .build();
    }

    /**
     * Collections.emptyMap is immutable and shared, so every get on it returns null and callers
     * cannot add entries.
     */
    @java.lang.Override
    public java.util.Map<java.lang.String, java.lang.Object> getHiltViewModelAssistedMap() {
        // No assisted view model factories are bound
        return java.util.Collections.emptyMap();
    }
}
