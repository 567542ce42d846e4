package com.belvalix.models

/**
 * No Gson annotations, unlike the other models; this holds screen content only.
 */
data class OnboardingItem(
    val imageRes: Int,  // Drawable resource
    val title: String   // Description title
)
