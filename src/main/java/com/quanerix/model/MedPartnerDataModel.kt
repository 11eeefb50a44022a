/*
 * Holds an integer id, a name and a url for one entry.
 */
package com.quanerix.model

data class MedPartnerDataModel(
    val id: Int,
    val name: String,
    val url: String,
)
