/*
 * Holds one Gson-serializable entry describing an action taken on a package. JSON keys are pinned
 * with SerializedName, so renaming a property keeps stored data readable.
 */
package com.drarolor.antistatic.models

import com.google.gson.annotations.SerializedName

data class RestorationRecord(
    @SerializedName("packageName")
    val packageName: String,
    
    @SerializedName("actionType")
    val actionType: ActionType,
    
    @SerializedName("timestamp")
    val timestamp: Long,
    
    @SerializedName("description")
    val description: String = "",
    
    @SerializedName("appName")
    val appName: String = packageName,
    
    @SerializedName("isSystemApp")
    val isSystemApp: Boolean = false
)
