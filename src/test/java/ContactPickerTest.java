/*
 * Drives the contact picker end to end against a test contacts provider. Each test starts a pick,
 * checks the intent the picker started, answers it through the activity's result path, and reads
 * the callback line the picker logged for the native side. The network country is set to "gb"
 * before each test, so local numbers are expected with country code 44.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.madhat.diamond.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest
{
	/** The system's contacts, as far as the picker reads them: contact id, name, then numbers. */
	private static final String[][] CONTACTS = {
			{"1", "Alice", "020 7946 0000"},
			{"2", "Flowers", "0800 FLOWERS"},
			{"3", "Bob", "*100#", "#31#"},
			{"4", "Carol"},
	};

	/**
	 * Registered under the contacts authority, so the picker's queries land here; projection,
	 * selection text and sort order are ignored.
	 */
	public static class ContactsProvider extends ContentProvider
	{
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
			{
				MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
				// The contact id is taken from selectionArgs[0], so the picker must pass it as the
				// first selection argument; a contact without numbers gives an empty cursor.
				for (String[] contact : CONTACTS)
					if (contact[0].equals(selectionArgs[0]))
						for (int i = 2; i < contact.length; i++)
							phones.addRow(new Object[] {contact[i]});
				return phones;
			}
			MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
			// HAS_PHONE_NUMBER is the count of numbers, e.g. 2 for id 3 and 0 for id 4; an id not
			// in the table, such as 99, gives an empty cursor.
			for (String[] contact : CONTACTS)
				if (contact[0].equals(uri.getLastPathSegment()))
					contacts.addRow(new Object[] {contact[0], contact[1], contact.length - 2});
			return contacts;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	private MainActivity activity;
	private ContackPicker picker;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
		picker = new ContackPicker();
	}

	/** Picks with the picker, and answers the pick as the contacts app would. */
	private void pick(int resultCode, String contactId)
	{
		// The pick must report success and be started for request code 2056 as a pick of the
		// contacts type; the answer carries a contact URI ending in the given id.
		assertTrue(picker.selectPhoneNumber());
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2056, started.requestCode);
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_TYPE, started.intent.getType());
		Intent data = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId));
		// receiveResult passes through MainActivity.onActivityResult, so the answer reaches the
		// picker only through its registered listener.
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
	}

	@Test
	public void pickedContactGivesItsGlobalNumberAndName()
	{
		// "020 7946 0000" is expected in international form: the leading 0 dropped and 44 put in
		// front, from the network country gb.
		pick(Activity.RESULT_OK, "1");
		assertEquals(List.of("onContactCallback 0 +442079460000 Alice"), NativeSide.lines());
	}

	@Test
	public void withoutANetworkCountryTheDeviceRegionReadsLocalNumbers()
	{
		// Locale.setDefault changes the locale for the whole JVM, so the device locale is restored
		// in finally before later tests read numbers.
		Locale device = Locale.getDefault();
		Locale.setDefault(Locale.UK);
		// With an empty network country the UK default locale is expected to supply the region,
		// giving the same +44 number.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("");
		try
		{
			pick(Activity.RESULT_OK, "1");
		}
		finally
		{
			Locale.setDefault(device);
		}
		assertEquals(List.of("onContactCallback 0 +442079460000 Alice"), NativeSide.lines());
	}

	@Test
	public void eachOutcomeGivesItsCode()
	{
		// Traced outcomes: id 2's letters become keypad digits and the number comes with code 0;
		// id 3 has only service codes and id 4 no number, so both give code 1 with the name; the
		// unknown id 99 gives 2 with no name; a cancelled pick gives 3.
		pick(Activity.RESULT_OK, "2");
		pick(Activity.RESULT_OK, "3");
		pick(Activity.RESULT_OK, "4");
		pick(Activity.RESULT_OK, "99");
		pick(Activity.RESULT_CANCELED, "1");
		assertEquals(List.of("onContactCallback 0 +448003569377 Flowers", "onContactCallback 1 null Bob",
				"onContactCallback 1 null Carol", "onContactCallback 2 null null", "onContactCallback 3 null null"), NativeSide.lines());
	}

	@Test
	public void otherResultsAreLeftAloneAndTheListenerGoesAfterItsResult()
	{
		assertTrue(picker.selectPhoneNumber());
		Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent other = new Intent(Intent.ACTION_GET_CONTENT);
		// Request code 7 belongs to another activity; the picker's listener sees this result too
		// but must log nothing.
		activity.startActivityForResult(other, 7);
		shadowOf(activity).receiveResult(other, Activity.RESULT_OK, new Intent());
		assertEquals(List.of(), NativeSide.lines());

		// The cancel gives code 3; the same intent is then started again under 2056 and cancelled
		// again, yet only one line is expected, so the picker's listener must be gone after its
		// first result.
		shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_CANCELED, null);
		activity.startActivityForResult(pickIntent, 2056);
		shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("onContactCallback 3 null null"), NativeSide.lines());
	}
}
