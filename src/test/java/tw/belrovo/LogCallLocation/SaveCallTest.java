/*
 * Robolectric tests of the path from the phone-state broadcast to stored rows. A receiver starts
 * SaveCallLogService, which takes the newest call from the call log and stores it in CallLogDB
 * with the last known location. The call log is served by CallLogProvider, and location fixes are
 * set on the shadow LocationManager, so each test chooses which calls and fixes exist before the
 * service runs. stored() reads CallLogDB back as one string for comparison.
 */
package tw.belrovo.LogCallLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.CallLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveCallTest {
	private Application app;

	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		// Registering under CallLog.AUTHORITY sends every resolver call on the call log URI to the
		// provider's in-memory calls table. A new provider, with an empty table, is set up before
		// each test.
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
	}

	private void call(long id, String name, long date) {
		ContentValues cv = new ContentValues();
		cv.put(CallLog.Calls._ID, id);
		cv.put(CallLog.Calls.CACHED_NAME, name);
		cv.put(CallLog.Calls.NUMBER, "0912345678");
		cv.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		cv.put(CallLog.Calls.DATE, date);
		cv.put(CallLog.Calls.DURATION, 42);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
	}

	private void lastKnown(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(provider, location);
	}

	/** The phone state broadcast; returns the service intent that it started. */
	private Intent phoneStateBroadcast() {
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		// Idling the main looper delivers the broadcast to its receivers before the started
		// service is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when no service was started, which the broadcast test relies on.
		return shadowOf(app).getNextStartedService();
	}

	/** The phone state broadcast, and the service run with the intent that it started. */
	private void phoneStateChanges() {
		Intent started = phoneStateBroadcast();
		// onHandleIntent is called directly on the test thread, so the row is already stored when
		// the call returns.
		Robolectric.buildService(SaveCallLogService.class, started).create().get().onHandleIntent(started);
	}

	/** Each stored row as id, name, loc_type, latitude, longitude; newest first. */
	private String stored() {
		CallLogDB db = new CallLogDB(app);
		Cursor c = db.select();
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			// Columns are read by CallLogDB's index constants. A row with no location shows as two
			// empty fields, as in 1,Alice,0,,;.
			rows.append(c.getString(CallLogDB.ID)).append(',').append(c.getString(CallLogDB.NAME)).append(',')
					.append(c.getInt(CallLogDB.LOC_TYPE)).append(',').append(c.getString(CallLogDB.LATITUDE))
					.append(',').append(c.getString(CallLogDB.LONGITUDE)).append(';');
		}
		c.close();
		db.close();
		return rows.toString();
	}

	@Test
	public void phoneStateStartsTheServiceAndOtherBroadcastsDoNot() {
		assertEquals(SaveCallLogService.class.getName(), phoneStateBroadcast().getComponent().getClassName());

		// Neither a new-outgoing-call intent nor an empty intent may start the service.
		new OutgoingCallReceiver().onReceive(app, new Intent("android.intent.action.NEW_OUTGOING_CALL"));
		new OutgoingCallReceiver().onReceive(app, new Intent());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void serviceStoresTheNewestCallOnce() {
		call(1, "Alice", 1000);
		// The newer call has no cached name, so it is stored under the name Unknow.
		call(2, null, 2000);
		lastKnown(LocationManager.NETWORK_PROVIDER, 25.03, 121.56);
		// With both fixes set, the stored row gets loc type 2 but the network coordinates, not the
		// GPS ones.
		lastKnown(LocationManager.GPS_PROVIDER, 1, 2);

		phoneStateChanges();
		assertEquals("2,Unknow,2,25.03,121.56;", stored());
		// A second run finds call 2 already stored and adds no row.
		phoneStateChanges();
		assertEquals("2,Unknow,2,25.03,121.56;", stored());
	}

	@Test
	public void locTypeFollowsTheFixesThatExist() {
		call(1, "Alice", 1000);
		// No fix exists yet, so Alice is stored with loc type 0 and empty coordinates.
		phoneStateChanges();
		call(2, "Bob", 2000);
		lastKnown(LocationManager.NETWORK_PROVIDER, 25.03, 121.56);
		// Now only the network fix exists, which gives Bob loc type 1.
		phoneStateChanges();
		assertEquals("2,Bob,1,25.03,121.56;1,Alice,0,,;", stored());
	}
}
