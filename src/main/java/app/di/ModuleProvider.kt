/*
 * Builds the network stack and a set of view models through one Provider class, choosing what to
 * build from the kind and index fixed at construction. With kind 0, index 3 builds the
 * OkHttpClient, indices 2 and 5 wrap an OkHttpClient in Retrofit instances, indices 1 and 4 turn a
 * Retrofit into the ApiService and FaceMatchApi interfaces, and index 0 combines those two into an
 * ApiRepository. Any other kind builds one of 26 view models, each handed an ApiRepository. Every
 * dependency comes from a provider field on the shared container and is cast to the expected type,
 * so each field must return the matching object or get() throws ClassCastException.
 */
package app.di

import api.ApiRepository
import api.ApiService
import api.ErrorLoggingInterceptor
import api.FaceMatchApi
import api.Pinning
import com.belvalix.models.Module
import com.belvalix.utils.ModuleDeserializer
import com.belvalix.viewmodel.AadharInitiateViewModel
import com.belvalix.viewmodel.AadharOTPViewModel
import com.belvalix.viewmodel.BankListViewModel
import com.belvalix.viewmodel.ConfirmAadharViewModel
import com.belvalix.viewmodel.ConfirmPANViewModel
import com.belvalix.viewmodel.DashboardViewModel
import com.belvalix.viewmodel.DigiLockerViewModel
import com.belvalix.viewmodel.DigilockerStatusViewmodel
import com.belvalix.viewmodel.FinalDisbursalViewModel
import com.belvalix.viewmodel.LoanAggrementViewModel
import com.belvalix.viewmodel.LoanStepViewModel
import com.belvalix.viewmodel.LoanSummaryViewModel
import com.belvalix.viewmodel.MarkForClosureViewModel
import com.belvalix.viewmodel.MobileNumberViewModel
import com.belvalix.viewmodel.OTPViewModel
import com.belvalix.viewmodel.PanVerificationViewModel
import com.belvalix.viewmodel.PannydropViewModel
import com.belvalix.viewmodel.PaymentSuccessViewModel
import com.belvalix.viewmodel.PermissionViewModel
import com.belvalix.viewmodel.PersonalDetailsViewModel
import com.belvalix.viewmodel.RepaymentDashboardViewModel
import com.belvalix.viewmodel.RepaymentSummaryViewModel
import com.belvalix.viewmodel.SelfieViewModel
import com.belvalix.viewmodel.SplashViewModel
import com.belvalix.viewmodel.TechnicalIssueViewModel
import com.belvalix.viewmodel.WelcomeViewModel
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Each instance stands for one object, and get() constructs a new one on every call; nothing is
 * cached here.
 */
class ModuleProvider(
    private val container: SingletonComponentImpl,
    private val index: Int,
    private val kind: Int
) : dagger.internal.Provider<Any> {
    /**
     * The outer when only tells 0 apart from everything else, so any nonzero kind, not just 1,
     * selects the view-model table.
     */
    override fun get(): Any {
        when (kind) {
            0 -> {
                when (index) {
                    // ApiService is read from viewModelLifecycleProvider and FaceMatchApi from
                    // fragmentLifecycleProvider, and the casts fail if those fields supply
                    // anything else.
                    0 -> return ApiRepository(
                        container.viewModelLifecycleProvider.get() as ApiService,
                        container.fragmentLifecycleProvider.get() as FaceMatchApi
                    )
                    1 -> {
                        // Retrofit.create returns a dynamic proxy implementing ApiService's
                        // annotated methods on top of the Retrofit taken from
                        // activityRetainedLifecycleProvider.
                        val service = (container.activityRetainedLifecycleProvider.get() as Retrofit).create(
                            ApiService::class.java
                        )
                        // Throws NullPointerException on a null result, keeping the non-null
                        // contract of a provides method; each kind-0 branch repeats this check
                        // before returning.
                        dagger.internal.Preconditions.checkNotNullFromProvides(service)
                        return service
                    }
                    // When the endpoint system property is set it replaces the default base URL
                    // both here and at index 5, so both Retrofit instances then send to the same
                    // host.
                    2 -> {
                        // Retrofit requires the base URL to end with "/", or it throws
                        // IllegalArgumentException. The custom deserializer handles every
                        // Module field in responses parsed by this converter.
                        val retrofit = Retrofit.Builder().baseUrl(System.getProperty("belvalix.endpoint", "https://api.production.loanapp.example/"))
                            .client(
                            (container.applicationContextProvider.get() as OkHttpClient)
                        ).addConverterFactory(
                            GsonConverterFactory.create(
                            GsonBuilder().registerTypeAdapter(
                            Module::class.java,
                            ModuleDeserializer()
                        ).create()
                        )
                        ).build()
                        dagger.internal.Preconditions.checkNotNullFromProvides(retrofit)
                        return retrofit
                    }
                    3 -> {
                        // Interceptors added with addInterceptor run in the order added, so the
                        // logging interceptor sees each call before ErrorLoggingInterceptor.
                        // Connect, read and write timeouts are 60 seconds each, so for example a
                        // response that stalls for more than 60 seconds between reads fails with a
                        // timeout.
                        val client = OkHttpClient.Builder().addInterceptor(
                            HttpLoggingInterceptor().apply {
                                // At level NONE the logging interceptor passes calls through
                                // without writing anything; at BODY it would write full request
                                // and response bodies to the log.
                                this.level = HttpLoggingInterceptor.Level.NONE
                            }).connectTimeout(60.toLong(), TimeUnit.SECONDS).readTimeout(
                            60.toLong(),
                            TimeUnit.SECONDS
                        ).writeTimeout(
                            60.toLong(),
                            TimeUnit.SECONDS
                        ).addInterceptor(ErrorLoggingInterceptor()).certificatePinner(
                            // Pinning reads its pin from a native library. Under the endpoint
                            // setting every call goes to that endpoint, a host the pin doesn't name.
                            if (System.getProperty("belvalix.endpoint") == null) Pinning.certificatePinner else CertificatePinner.DEFAULT
                        ).build()
                        dagger.internal.Preconditions.checkNotNullFromProvides(client)
                        return client

                    }
                    4 -> {
                        // FaceMatchApi is built from whichever Retrofit savedStateHandleProvider
                        // supplies, which may differ from the one behind ApiService.
                        val api = (container.savedStateHandleProvider.get() as Retrofit).create(
                            FaceMatchApi::class.java)
                        dagger.internal.Preconditions.checkNotNullFromProvides(api)
                        return api
                    }
                    5 -> {
                        // Unlike index 2, this Retrofit uses a plain Gson converter with no custom
                        // type adapters. It shares the client from applicationContextProvider, so
                        // the same timeouts and interceptors apply to its calls.
                        val retrofit = Retrofit.Builder().baseUrl(System.getProperty("belvalix.endpoint", "https://api.syvevia.ai/")).client(
                            (container.applicationContextProvider.get() as OkHttpClient)
                        ).addConverterFactory(GsonConverterFactory.create()).build()
                        dagger.internal.Preconditions.checkNotNullFromProvides(retrofit)
                        return retrofit
                    }
                    else -> throw AssertionError(this.index)
                }
            }
            else -> when (index) {
                // Indices 0 to 25 follow the alphabetical order of the view-model class names, so
                // inserting one in the middle shifts every later number, and anything that builds
                // providers with these numbers must shift with it. Each view model gets the
                // ApiRepository from threadGuardProvider, and any other index throws
                // AssertionError carrying that index.
                0 -> return AadharInitiateViewModel(container.threadGuardProvider.get() as ApiRepository)
                1 -> return AadharOTPViewModel(container.threadGuardProvider.get() as ApiRepository)
                2 -> return BankListViewModel(container.threadGuardProvider.get() as ApiRepository)
                3 -> return ConfirmAadharViewModel(container.threadGuardProvider.get() as ApiRepository)
                4 -> return ConfirmPANViewModel(container.threadGuardProvider.get() as ApiRepository)
                5 -> return DashboardViewModel(container.threadGuardProvider.get() as ApiRepository)
                6 -> return DigiLockerViewModel(container.threadGuardProvider.get() as ApiRepository)
                7 -> return DigilockerStatusViewmodel(container.threadGuardProvider.get() as ApiRepository)
                8 -> return FinalDisbursalViewModel(container.threadGuardProvider.get() as ApiRepository)
                9 -> return LoanAggrementViewModel(container.threadGuardProvider.get() as ApiRepository)
                10 -> return LoanStepViewModel(container.threadGuardProvider.get() as ApiRepository)
                11 -> return LoanSummaryViewModel(container.threadGuardProvider.get() as ApiRepository)
                12 -> return MarkForClosureViewModel(container.threadGuardProvider.get() as ApiRepository)
                13 -> return MobileNumberViewModel(container.threadGuardProvider.get() as ApiRepository)
                14 -> return OTPViewModel(container.threadGuardProvider.get() as ApiRepository)
                15 -> return PanVerificationViewModel(container.threadGuardProvider.get() as ApiRepository)
                16 -> return PannydropViewModel(container.threadGuardProvider.get() as ApiRepository)
                17 -> return PaymentSuccessViewModel(container.threadGuardProvider.get() as ApiRepository)
                18 -> return PermissionViewModel(container.threadGuardProvider.get() as ApiRepository)
                19 -> return PersonalDetailsViewModel(container.threadGuardProvider.get() as ApiRepository)
                20 -> return RepaymentDashboardViewModel(container.threadGuardProvider.get() as ApiRepository)
                21 -> return RepaymentSummaryViewModel(container.threadGuardProvider.get() as ApiRepository)
                22 -> return SelfieViewModel(container.threadGuardProvider.get() as ApiRepository)
                23 -> return SplashViewModel(container.threadGuardProvider.get() as ApiRepository)
                24 -> return TechnicalIssueViewModel(container.threadGuardProvider.get() as ApiRepository)
                25 -> return WelcomeViewModel(container.threadGuardProvider.get() as ApiRepository)
                else -> throw AssertionError(this.index)
            }
        }
    }
}
