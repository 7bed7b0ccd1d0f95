/*
 * Pairs a visiting card value with a path, both as strings.
 */
package com.selteren.empstoremarketing.model

data class VisitingCardData(
    val visiting_card: String,
    val path: String
)
