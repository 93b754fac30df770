/*
 * Reads a picked contact from the Android contacts provider, using the contact URI carried as the
 * Intent's data. getContactInfo queries that URI, then for each row runs separate phone and email
 * queries keyed by the row's _ID and joins the results with ", ". getContactPhone instead reads
 * the phone NUMBER column straight from the first row of the picked URI, with no second query.
 * Both return empty strings when the URI is null, no cursor comes back, or no data is found.
 */
package info.obvobex.lib.pois.models

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract

data class ContactInfo(
    val name: String,
    val phones: String,
    val emails: String
) {
    companion object {
        fun getContactInfo(context: Context, intent: Intent): ContactInfo {
            val cr = context.contentResolver
            val contactUri = intent.data
            var name = ""
            var phones = ""
            var emails = ""

            // Query the picked contact
            val cursor = contactUri?.let { cr.query(it, null, null, null, null) }
            if (cursor != null) {

                // if there is a contact fetch it
                while (cursor.moveToNext()) {
                    // This _ID is the key used by both the phone and the email queries below.
                    val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                    // With several rows, the name from the last row is the one returned.
                    name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))
                    // Fetching phone numbers

                    // Query and loop for every phone number of the contact
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).toInt() > 0) {
                        val phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id), null)
                        if (phoneCursor != null) {
                            while (phoneCursor.moveToNext()) {
                                // Each number is followed by ", " and the trailing separator is
                                // cut afterwards; for example, "111, 222, " becomes "111, 222".
                                phones = phones + phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + ", "
                            }
                            if (phones.isNotEmpty()) phones = phones.substring(0, phones.length - 2)
                            phoneCursor.close()
                        }
                    }

                    // Fetch email associated with existing contact
                    val emailContentUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI
                    // Emails are looked up for every row without any flag check first, matching on
                    // the contact ID column of the email table.
                    val emailCursor = cr.query(emailContentUri, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", arrayOf(id), null)
                    if (emailCursor != null) {
                        while (emailCursor.moveToNext()) {
                            emails = emails + emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)) + ", "
                        }
                        if (emails.isNotEmpty()) {
                            // Drops the final ", " left by the loop, the same way as for phones.
                            emails = emails.substring(0, emails.length - 2)
                        }
                        emailCursor.close()
                    }
                }
                cursor.close()
            }
            return ContactInfo(name, phones, emails)
        }

        fun getContactPhone(context: Context, intent: Intent): String {
            val cr = context.contentResolver
            val contactUri = intent.data
            var phone: String = ""

            if (contactUri != null) {
                // This queries the picked URI itself, so the phone NUMBER column must be present
                // in that row for a value to be found.
                val cursor = cr.query(contactUri, null, null, null, null)
                if (cursor != null) {
                    // Reads only the first row; no row or a null number leaves the phone empty.
                    if (cursor.moveToFirst()) {
                        val number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        phone = number ?: ""
                    }
                }
                cursor?.close()
            }
            return phone
        }
    }
}
