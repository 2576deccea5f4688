package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen

import android.content.Intent
import android.provider.ContactsContract
import com.melnorex.shehryarkhan.hwkommunallibrary.installApp

/** The device's dialer and contacts app, which the citizen screens hand calls and new contacts to. */
fun installPhoneApps() {
    installApp("dialer", Intent.ACTION_DIAL, scheme = "tel")
    installApp("contacts", ContactsContract.Intents.Insert.ACTION, type = ContactsContract.RawContacts.CONTENT_TYPE)
}
