package app.ui.callbacks

// The injectors of the @AndroidEntryPoint activities, one each, in the order of their kind in
// callbacks.OnContextAvailableCallback. The activities have no injected members, so each only marks
// the activity component (app.di.ViewModelFactoryComponent) as the one that serves that activity.

/** ActivityBankAccountDetails */
interface ActivityInjector1

/** ActivityBankList */
interface ActivityInjector2

/** ActivityFinalDisbursal */
interface ActivityInjector3

/** ActivityLoanSelecter */
interface ActivityInjector4

/** ActivityLoanSummary */
interface ActivityInjector5

/** ActivityMarkForClosure */
interface ActivityInjector6

/** ActivityPaymentFailure */
interface ActivityInjector7

/** ActivityPaymentSuccess */
interface ActivityInjector8

/** ActivityRepayment */
interface ActivityInjector9

/** ActivityRepaymentSummary */
interface ActivityInjector10

/** ActivityTechnicalIssue */
interface ActivityInjector11

/** ActivityVerifyBank */
interface ActivityInjector12

/** ActivityWelcome */
interface ActivityInjector13

/** DashboardActivity */
interface ActivityInjector14

/** DigilockerStatusActivity */
interface ActivityInjector15

/** LoanAggrementActivity */
interface ActivityInjector16

/** LoanStepsActivity */
interface ActivityInjector17

/** MobileNumberActivity */
interface ActivityInjector18

/** OTPActivity */
interface ActivityInjector19

/** PermissionActivity */
interface ActivityInjector20

/** SplashActivity */
interface ActivityInjector21
