/*
 * Holds the outcome of matching a person image against a card image, including blur and
 * identification flags.
 */
package com.belvalix.models

data class FaceMatchResult(
    val is_same_face: Boolean,
    val is_person_image_blurry: Boolean,
    val is_card_image_blurry: Boolean,
    val same_face_confidence: Double,
    val person_image_correctly_identified: Boolean,
    val card_image_correctly_identified: Boolean
)
