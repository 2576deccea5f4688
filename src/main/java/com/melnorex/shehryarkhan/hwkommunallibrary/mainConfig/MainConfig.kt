/*
 * Overrides DefaultConfig's base URL with a fixed address whose query sets a page id, a base
 * colour and a base font size.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig

open class MainConfig : DefaultConfig() {
    override fun getBaseUrl(): String {
        return "https://test-1.municipal-portal.example/index.php?id=197&baseColor=D00218&baseFontSize=14"
    }
}
