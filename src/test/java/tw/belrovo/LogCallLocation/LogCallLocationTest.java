/*
 * Robolectric tests of the call-location list screen. Each test writes rows straight into
 * CallLogDB through store, then starts LogCallLocation and checks its list adapter, item clicks
 * and options menu against those rows. Every test stores its rows before setupActivity. A test
 * that stores none gets the empty-list toast as soon as the activity starts. The default time zone
 * is set to UTC before each test, so formatted call times do not depend on the host.
 */
package tw.belrovo.LogCallLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogCallLocationTest {
	// Sat 2026-08-01 09:30 UTC, and the same day 14:05 UTC.
	private static final long MORNING = 1785576600000L;
	private static final long AFTERNOON = 1785593100000L;

	@Before
	public void utc() {
		// The date assertion needs this, because MORNING is shown as 9:30 AM only when the default
		// zone is UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Opens a fresh CallLogDB on the application for each row and closes it again. Every row gets
	 * the same phone number.
	 */
	private static void store(String id, String name, int callType, long callTime, int duration, int locType, String lati, String longi) {
		CallLogDB db = new CallLogDB(RuntimeEnvironment.getApplication());
		db.insert(id, name, "0912345678", callType, callTime, duration, locType, lati, longi);
		db.close();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity activity) {
		return activity.findViewById(R.id.myListView);
	}

	@Test
	public void listShowsEveryStoredCallNewestFirst() {
		store("7", "Alice", CallLog.Calls.INCOMING_TYPE, MORNING, 125, 1, "25.03", "121.56");
		store("8", "Unknow", CallLog.Calls.OUTGOING_TYPE, AFTERNOON, 3725, 2, "24.1", "120.6");
		// setupActivity runs the activity through its start, so the adapter already holds both
		// rows here.
		ListAdapter adapter = list(Robolectric.setupActivity(LogCallLocation.class)).getAdapter();
		assertEquals(2, adapter.getCount());

		View newest = adapter.getView(0, null, null);
		// Row 0 is id 8 because AFTERNOON is later than MORNING, and the list puts the newest call
		// first.
		assertEquals("8", text(newest, R.id.ItemId));
		// 3725 s is 1 h 2 min 5 s, so hours, minutes and seconds each come out as two digits.
		assertEquals("01:02:05", text(newest, R.id.ItemSpendTime));
		// loc type 2 is shown as GPS Satellites, and loc type 1 in the next row as Wireless
		// Network.
		assertEquals("GPS Satellites", text(newest, R.id.ItemLocType));
		assertEquals(android.R.drawable.sym_call_outgoing,
				shadowOf(((ImageView) newest.findViewById(R.id.ItemTypePic)).getBackground()).getCreatedFromResId());

		View row = adapter.getView(1, null, null);
		assertEquals("Alice", text(row, R.id.ItemName));
		assertEquals("0912345678", text(row, R.id.ItemNumber));
		assertEquals("Sat 08/01 9:30 AM", text(row, R.id.ItemDateTime));
		// 125 s is 2 min 5 s; with zero hours, the hours field is left out.
		assertEquals("02:05", text(row, R.id.ItemSpendTime));
		assertEquals("Wireless Network", text(row, R.id.ItemLocType));
		assertEquals("25.03", text(row, R.id.ItemLatitude));
		assertEquals("121.56", text(row, R.id.ItemLongitude));
		assertEquals(android.R.drawable.sym_call_incoming,
				shadowOf(((ImageView) row.findViewById(R.id.ItemTypePic)).getBackground()).getCreatedFromResId());
	}

	@Test
	public void emptyListSaysSo() {
		Robolectric.setupActivity(LogCallLocation.class);
		assertEquals("There are no any call log location.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOpensTheMapAtTheCallOrSaysThereIsNoLocation() {
		// The three calls are stored oldest first, so the list positions are 0 Carol, 1 Bob and 2
		// Alice.
		store("7", "Alice", CallLog.Calls.MISSED_TYPE, MORNING, 0, 0, "", "");
		store("8", "Bob", CallLog.Calls.INCOMING_TYPE, AFTERNOON, 60, 1, "25.03", "121.56");
		store("9", "Carol", CallLog.Calls.REJECTED_TYPE, AFTERNOON + 60000, 0, 2, "24.1", "120.6");
		LogCallLocation activity = Robolectric.setupActivity(LogCallLocation.class);

		// A call type with no icon still binds its location, also into a recycled row.
		list(activity).performItemClick(null, 0, 0);
		assertEquals("http://maps.google.com/?source=MyLocation&q=24.1,120.6(Call Location)",
				shadowOf(activity).getNextStartedActivity().getDataString());
		ListAdapter adapter = list(activity).getAdapter();
		// Bob's row is passed in as convertView, so binding Carol must overwrite its location
		// fields and clear Bob's incoming icon.
		View recycled = adapter.getView(0, adapter.getView(1, null, null), null);
		assertEquals("GPS Satellites", text(recycled, R.id.ItemLocType));
		assertEquals("24.1", text(recycled, R.id.ItemLatitude));
		assertNull(((ImageView) recycled.findViewById(R.id.ItemTypePic)).getBackground());

		list(activity).performItemClick(null, 1, 0);
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("http://maps.google.com/?source=MyLocation&q=25.03,121.56(Call Location)", map.getDataString());

		// Alice has loc type 0 and empty coordinates, so a tap starts no activity and shows a
		// toast instead.
		list(activity).performItemClick(null, 2, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Location can't be found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuItemOpensTheMarketPage() {
		LogCallLocation activity = Robolectric.setupActivity(LogCallLocation.class);
		RoboMenu menu = new RoboMenu(activity);
		// onCreateOptionsMenu fills a RoboMenu directly, with no action bar; exactly one item is
		// expected.
		activity.onCreateOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertEquals("Give us a star", menu.getItem(0).getTitle().toString());

		// Selecting that item starts a VIEW intent for the app's own package page.
		activity.onOptionsItemSelected(menu.getItem(0));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=tw.belrovo.LogCallLocation", market.getDataString());
	}
}
