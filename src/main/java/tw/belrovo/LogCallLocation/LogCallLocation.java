/*
 * Shows the stored call records as a list and opens a map for a tapped record's location. onCreate
 * loads every row through showAll. showAll reads CallLogDB newest first, turns each row into a map
 * of display values keyed by item names, and hands the list to MySimpleAdapter. A tap rebuilds
 * that row's view from the adapter to read back its latitude and longitude text. The options menu
 * opens the app's store page.
 */
package tw.belrovo.LogCallLocation;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LogCallLocation extends Activity {
	private ListView myListView ;
	private ArrayList<HashMap<String, Object>> listItem;
	private MySimpleAdapter listItemAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		myListView = findViewById(R.id.myListView);
		showAll();
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            	// With a null convertView the adapter inflates a fresh row and fills it from the
            	// item at this position. Its coordinate TextViews therefore hold the stored
            	// strings even though this view is not the row on screen.
            	View listItem = myListView.getAdapter().getView(position, null, null);
                TextView latitude = listItem.findViewById(R.id.ItemLatitude);
                TextView longitude = listItem.findViewById(R.id.ItemLongitude);
                
                Log.i("latitude", "Robin " + latitude.getText().toString());
                Log.i("longitude", "Robin " + longitude.getText().toString());

                // The stored longitude is empty when no network location was known at save time,
                // so no map can be shown for that row.
                if (longitude.getText().toString().equals("")){
                	Toast.makeText(LogCallLocation.this, "Location can't be found.", Toast.LENGTH_LONG).show();
                } else {
                	// The query carries "latitude,longitude" followed by a label in parentheses.
                	// ACTION_VIEW hands the URI to whatever app handles it.
                	Uri mapUri = Uri.parse("http://maps.google.com/?source=MyLocation&q=" + 
		        			latitude.getText().toString() + "," + 
		        			longitude.getText().toString() + "(Call Location)"
		        			);
                	Intent it = new Intent(Intent.ACTION_VIEW, mapUri);
                	startActivity(it);
                }
            }
		});
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the value that onOptionsItemSelected matches.
        menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.give_us_star)).setIcon(android.R.drawable.btn_star_big_off);

		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            case 0: // Give Star On Google Market
            	Uri mUri = Uri.parse("market://details?id=tw.belrovo.LogCallLocation");
                Intent it = new Intent(Intent.ACTION_VIEW, mUri);
                startActivity(it);
            	break;
            }
            return super.onOptionsItemSelected(item);
    }
	
	private void showAll() {
		listItem = new ArrayList<HashMap<String, Object>>();
		// With this pattern, a call at 14:05 on Monday, March 3 shows as "Mon 03/03 2:05 PM" in an
		// English default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MM/dd h:mm a");
		CallLogDB callLogDB = new CallLogDB(this);
		
		Cursor cursor = callLogDB.select();
		
		// With no rows the toast is shown and the loop below runs zero times, so an empty adapter
		// is still set.
		if (cursor.getCount() == 0){
			Toast.makeText(this, "There are no any call log location.", Toast.LENGTH_LONG).show();
		}

		for (int i = 0; i < cursor.getCount(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			cursor.moveToPosition(i);

			// The column indexes come from CallLogDB and depend on select returning all columns in
			// table order.
			String id         = cursor.getString(CallLogDB.ID);             //ID
			String name       = cursor.getString(CallLogDB.NAME) ;          //Name
			String number     = cursor.getString(CallLogDB.NUMBER) ;        //Number
			int callType      = cursor.getInt(CallLogDB.CALL_TYPE) ;        //Call Type
			Long callTime     = cursor.getLong(CallLogDB.CALL_TIME);        //Call DateTime
			int duration      = cursor.getInt(CallLogDB.DURATION) ;         //Call Spend Time
			int loc_type      = cursor.getInt(CallLogDB.LOC_TYPE) ;         //location type
			String latitude   = cursor.getString(CallLogDB.LATITUDE) ;      //lati
			String longitude  = cursor.getString(CallLogDB.LONGITUDE) ;     //longi

			map.put("ItemId", id);
			map.put("ItemNumber", number);
			map.put("ItemName", name) ;
			map.put("ItemSpendTime", formatDuration(duration));
			map.put("ItemDateTime", sdf.format(new Date(callTime)));

			// Other call types leave ItemTypePic unset, and the adapter shows no icon for them.
			switch (callType) {
				case android.provider.CallLog.Calls.INCOMING_TYPE:
					map.put("ItemTypePic", android.R.drawable.sym_call_incoming);
					break;
				case android.provider.CallLog.Calls.OUTGOING_TYPE:
					map.put("ItemTypePic", android.R.drawable.sym_call_outgoing);
					break;
				case android.provider.CallLog.Calls.MISSED_TYPE:
					map.put("ItemTypePic", android.R.drawable.sym_call_missed);
					break;
			}
			
			// Values 0 to 2 match what SaveCallLogService stores: 0 is no location, 1 is a network
			// location with no GPS fix, and 2 is a network location while GPS had a last fix. Any
			// other value leaves ItemLocType unset.
			switch (loc_type){
				case 0 :
					map.put("ItemLocType", "No Location");
					break;
				case 1 : 
					map.put("ItemLocType", "Wireless Network");
					break;
				case 2 :
					map.put("ItemLocType", "GPS Satellites");
					break;
			}
			
			map.put("ItemLatitude", latitude);
			map.put("ItemLongitude", longitude);

			listItem.add(map);
		}
		
		// The rows have already been copied into maps, so the cursor and helper can be closed
		// before the adapter is built.
		cursor.close() ;
		callLogDB.close() ;

		// MySimpleAdapter's getView binds every item key to its view itself, so these from/to
		// arrays do not decide the row contents.
		listItemAdapter = new MySimpleAdapter(this, listItem, R.layout.list_items,
				new String[] { "ItemImage", "ItemName", "ItemNumber", "ItemSpendTime", "ItemDateTime"  },
                new int[] { R.id.ItemName , R.id.ItemNumber , R.id.ItemSpendTime, R.id.ItemDateTime});
		myListView.setAdapter(listItemAdapter);
	}
	
	/**
	 * Splits a count of seconds into hours, minutes and seconds, pads each to two digits, and
	 * drops the hour part when it is zero. For example, 3725 becomes 62 minutes and 5 seconds,
	 * then 1 hour and 2 minutes, giving "01:02:05". An input of 75 gives "01:15", and 0 gives
	 * "00:00".
	 */
	private static String formatDuration(long elapse) {
        long hour = 0, minute = 0, second = 0;
 
        if (elapse >= 60) {
                minute = elapse / 60;
                elapse -= minute*60;
        }
        if (minute >= 60) {
                hour = minute / 60;
                minute %= 60;
        }
        second = elapse;
        
        String min = String.valueOf(minute);
        String sec = String.valueOf(second);
        String hou = String.valueOf(hour);
        
        // Only single digits are padded, so 100 hours stays "100".
        if (min.length() == 1) min = "0" + min;
        if (sec.length() == 1) sec = "0" + sec;
        if (hou.length() == 1) hou = "0" + hou;
        
        return hou.equals("00")?(min + ":" + sec):(hou + ":" + min + ":" + sec);
	}
}
