/*
 * Lets the user pick a contact and hands its name and first usable phone number to native code.
 * selectPhoneNumber registers this object with MainActivity and starts the system picker. onResult
 * later reads the chosen contact, normalizes its numbers and calls onContactCallback with a
 * status: 0 with a number, 1 when the contact has no usable number, 2 when the picked contact
 * yields no row, and 3 when the picker did not return OK.
 */
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.madhat.diamond.MainActivity;

import java.util.Locale;

class ContackPicker implements MainActivity.ActivityResultListener
{
    static private final int PICK_CONTACT = 2056;

    public boolean selectPhoneNumber()
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        try {
            ((MainActivity) LoaderActivity.m_Activity).addActivityResultListener(this);
            LoaderActivity.m_Activity.startActivityForResult(intent, PICK_CONTACT);
            return true;
        }
        catch (ActivityNotFoundException e) {
            // No app handles the pick intent; the listener stays registered in this case.
            return false;
        }
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored and leave this listener registered.
        if (requestCode == PICK_CONTACT) {
            ((MainActivity) LoaderActivity.m_Activity).removeActivityResultListener(this);
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                Cursor c = LoaderActivity.m_Activity.managedQuery(contactData, null, null, null, null);
                if (c.moveToFirst()) {
                    String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String hasPhone = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    // HAS_PHONE_NUMBER is read as text and parsed; a value such as "1" selects the
                    // phone lookup.
                    if (Integer.parseInt(hasPhone) > 0) {
                        Cursor phones = LoaderActivity.m_Activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                        TelephonyManager tm = (TelephonyManager) LoaderActivity.m_Activity.getSystemService(Context.TELEPHONY_SERVICE);
                        String region;
                        // Region for parsing local numbers is the network country code,
                        // upper-cased, so "gb" becomes "GB". When that code is empty or there is
                        // no telephony service, the default locale's country is used.
                        if (tm != null && tm.getNetworkCountryIso().length() > 0)
                            region = tm.getNetworkCountryIso().toUpperCase();
                        else
                            region = Locale.getDefault().getCountry().toUpperCase();
                            
                        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();

                        // Take the first number that is a valid global phone number
                        String phone = null;
                        // A fresh cursor sits before its first row, so moveToNext visits every
                        // phone row from the start.
                        while (phones.moveToNext()) {
                            String number = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Letters become keypad digits first, so "1-800-FLOWERS" becomes
                            // "1-800-3569377".
                            String formatedNumber = PhoneNumberUtils.convertKeypadLettersToDigits(number);
                            try {
                                Phonenumber.PhoneNumber phoneNumber = instance.parse(formatedNumber, region);                        
                                // With region "GB", "020 7946 0000" becomes "+442079460000". If
                                // parsing fails, the converted text is kept and still checked
                                // below.
                                formatedNumber = instance.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                            }catch (NumberParseException e) {
                                    e.printStackTrace();
                            }
                            if (PhoneNumberUtils.isGlobalPhoneNumber(formatedNumber)) {
                                phone = formatedNumber;
                                break;
                            }
                        }
                        if (phone != null)
                            onContactCallback(0, phone, name);
                        else
                            onContactCallback(1, null, name);
                        phones.close();
                    }
                    else
                        onContactCallback(1, null, name);
                } else {
                    onContactCallback(2, null, null);
                    // No user selected
                }
            }
            else {
                onContactCallback(3, null, null);
                // canceled
            }
        }
    }

    public native void onContactCallback(int resultCode, String phone, String name);

}
