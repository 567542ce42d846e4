package app.di

import androidx.lifecycle.ViewModel
import api.ApiRepository
import app.kyc.PanVerificationFragment
import com.belvalix.JobTest
import com.belvalix.R
import com.belvalix.ui.LoanStepsActivity
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** A Hilt activity and its Hilt fragment get their view models from the graph, on the repository the application holds. */
class ViewModelGraphTest : JobTest() {
    private fun repositoryOf(viewModel: ViewModel) = viewModel.javaClass.declaredFields
        .single { it.type == ApiRepository::class.java }.apply { isAccessible = true }.get(viewModel)

    @Test
    fun activityAndFragmentViewModelsShareTheApplicationsRepository() {
        signedIn("9876500011", "fetch-pan")
        run("wait 3000")
        val steps = screen as LoanStepsActivity
        val pan = steps.supportFragmentManager.findFragmentById(R.id.container) as PanVerificationFragment
        val graph = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as SingletonComponentImpl
        val repository = graph.threadGuardProvider.get()
        assertSame(repository, repositoryOf(steps.loanStepViewModel))
        assertSame(repository, repositoryOf(pan.getViewModel()))
    }
}
