package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The privacy or imprint text as the server sends it: {"htmlContent": "<p>...</p>"}.
 */
data class PrivacyDataModel(@Expose @SerializedName("htmlContent") val htmlContent: String)
