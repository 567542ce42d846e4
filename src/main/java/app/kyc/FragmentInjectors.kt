package app.kyc

// The injectors of the @AndroidEntryPoint fragments, implemented by app.di.FragmentComponentImpl.
// The fragments have no injected members, so each only marks the fragment component as the one
// that serves that fragment.

/** AadhaarConsentFragment */
interface FragmentEntryPoint1

/** AadhaarOtpFragment */
interface FragmentEntryPoint2

typealias AadhaarOtpInjector = FragmentEntryPoint2

/** AadharInitiateFragment */
interface FragmentEntryPoint3

/** ConfirmPanFragment */
interface FragmentEntryPoint4

/** DigiLockerFragment */
interface FragmentEntryPoint5

/** PanVerificationFragment */
interface FragmentInjector

/** PersonalDetailsFragment */
interface FragmentEntryPoint6

/** SelfieFragment */
interface FragmentEntryPoint7
