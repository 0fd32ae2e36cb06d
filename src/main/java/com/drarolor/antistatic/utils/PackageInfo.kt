/*
 * Gson-mapped record with required list, description and removal strings and an optional
 * displayName defaulting to null.
 */
package com.drarolor.antistatic.utils

import com.google.gson.annotations.SerializedName

data class PackageInfo(
    @SerializedName("list")
    val list: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("removal")
    val removal: String,
    @SerializedName("displayName")
    val displayName: String? = null,
)
