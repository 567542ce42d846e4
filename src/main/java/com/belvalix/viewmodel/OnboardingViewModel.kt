/*
 * Holds a fixed list of three onboarding screens and the index of the screen being shown; as
 * ViewModel state, both survive configuration changes.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belvalix.R
import com.belvalix.models.OnboardingItem

class OnboardingViewModel : ViewModel() {

    // LiveData for the currently displayed onboarding screen
    private val _currentIndex = MutableLiveData<Int>(0)
    val currentIndex: LiveData<Int> = _currentIndex

    // LiveData for the onboarding screens
    private val _screens = MutableLiveData<List<OnboardingItem>>()
    val screens: LiveData<List<OnboardingItem>> = _screens

    init {
        // The list is set once, at construction, and every item uses the same drawable.
        _screens.value = listOf(
            OnboardingItem(R.drawable.anytime_rupee, "Flexible Amount"),
            OnboardingItem(R.drawable.anytime_rupee, "Get Up Quick"),
            OnboardingItem(R.drawable.anytime_rupee, "Emergency Loan")
        )
    }

    /**
     * The index is stored exactly as given, so callers must keep it within 0 to 2 to match the
     * screens list.
     */
    fun updateIndex(index: Int) {
        _currentIndex.value = index
    }
}
