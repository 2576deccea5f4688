/*
 * Fills one contacts insert intent with the entry's fields and starts it, so the contacts app
 * opens its editor prefilled.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.provider.ContactsContract

/** Hands an entry's name, phone, mail, web site and address to the contacts app as a new contact. */
class ContactEntities {

    fun addContactEntries(activity: Activity, telephone: String, email: String, web: String, location: String,
                          name: String, street: String, town: String, postcode: String) {
        val intent = Intent(ContactsContract.Intents.Insert.ACTION).apply {
            type = ContactsContract.RawContacts.CONTENT_TYPE
            putExtra(ContactsContract.Intents.Insert.NAME, name)
            putExtra(ContactsContract.Intents.Insert.PHONE, telephone)
            putExtra(ContactsContract.Intents.Insert.EMAIL, email)
            // Joins the street and "postcode town" with ", ", dropping blank parts: street S,
            // postcode P and town T give "S, P T". Only when all three are blank does location
            // stand in.
            putExtra(ContactsContract.Intents.Insert.POSTAL, listOf(street, "$postcode $town".trim()).filter { it.isNotBlank() }.joinToString(", ").ifEmpty { location })
            // The web site has no Insert extra of its own, so it goes in as a Website row in the
            // DATA list.
            putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, arrayListOf(ContentValues().apply {
                put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                put(ContactsContract.CommonDataKinds.Website.URL, web)
            }))
        }
        activity.startActivity(intent)
    }
}
