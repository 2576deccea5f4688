package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.ContactsContract
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device's dialer and contacts app, which the citizen screens hand calls and new contacts to. */
fun installPhoneApps() {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    val dialer = ComponentName("org.example.dialer", "org.example.dialer.Dialer")
    pm.addActivityIfNotPresent(dialer)
    pm.addIntentFilterForActivity(dialer, IntentFilter(Intent.ACTION_DIAL).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel") })
    val contacts = ComponentName("org.example.contacts", "org.example.contacts.Insert")
    pm.addActivityIfNotPresent(contacts)
    pm.addIntentFilterForActivity(contacts, IntentFilter(ContactsContract.Intents.Insert.ACTION).apply {
        addCategory(Intent.CATEGORY_DEFAULT); addDataType(ContactsContract.RawContacts.CONTENT_TYPE)
    })
}
