package app.di;

/**
 * Plain mutable holder that HiltViewModelFactoryDelegate fills and then reads back as a
 * ViewModelScopedComponent entry point. Every field starts null. A field left unset puts null in
 * the lookup map, and that class then fails with the "none was found" error.
 */
public final class ViewModelProviderFields extends app.di.ActivityComponentBase {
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
    public app.di.ModuleProvider welcomeViewModelProvider;
    
    public ViewModelProviderFields() {
        super();
    }
}
