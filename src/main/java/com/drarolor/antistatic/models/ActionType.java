/*
 * Declares the two kinds of action, and Gson reads and writes each one under its own name.
 */
package com.drarolor.antistatic.models;

import com.google.gson.annotations.SerializedName;

public enum ActionType {
    @SerializedName("UNINSTALL") UNINSTALL,
    @SerializedName("DISABLE")   DISABLE
}
