/*
 * Reacts to phone state broadcasts by starting SaveCallLogService, which records the newest call
 * log entry after a delay. onReceive keeps the context in a field and starts the service for the
 * PHONE_STATE action only. Errors, including a null action, are printed and swallowed. saveCallLog
 * follows the same path as the service: it reads the newest system call log row, attaches the last
 * known network location, and inserts the row into CallLogDB.
 */
package tw.belrovo.LogCallLocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import java.text.SimpleDateFormat;

public class OutgoingCallReceiver extends BroadcastReceiver {
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private Handler mHandler = new Handler();
	private Context mContext = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			mContext = context ;
			PreferenceManager.getDefaultSharedPreferences(context) ;
			
			// The action is compared case-insensitively, and other actions do nothing.
			if (intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
				// The service waits before reading the call log, which onReceive cannot do without
				// blocking the receiver.
				Intent it = new Intent();
				it.setClass(context, SaveCallLogService.class);
				context.startService(it);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void saveCallLog() {
		// Sorting by DATE descending puts the most recent call at position 0.
		String strOrder = android.provider.CallLog.Calls.DATE + " desc";
		String[] strFields = {
				android.provider.CallLog.Calls._ID,
				android.provider.CallLog.Calls.CACHED_NAME, 
				android.provider.CallLog.Calls.NUMBER,
				android.provider.CallLog.Calls.TYPE,
				android.provider.CallLog.Calls.DATE,
				android.provider.CallLog.Calls.DURATION
		};

		Cursor CallLogCursor = mContext.getContentResolver().query(
				CallLog.Calls.CONTENT_URI,
				strFields,
				null, 
				null, 
				strOrder);
				
		// moveToPosition(0) is false on an empty call log, so nothing is stored. The getters below
		// use column indexes 0 to 5 in strFields order.
		if (CallLogCursor.moveToPosition(0)) {            
			
			String strCallId     = CallLogCursor.getString(0);
			String strName       = CallLogCursor.getString(1) ;
			String strPhone      = CallLogCursor.getString(2) ;
			int    callType      = CallLogCursor.getInt(3) ;
			long   callDate      = CallLogCursor.getLong(4);
			int    callLength    = CallLogCursor.getInt(5);
			int    loc_type      = 0;
			String latitude      = "";
			String longitude     = "";
			
			if (strName == null) {
				strName = "Unknow";
			}
			
			// true when there is no last known GPS location
			boolean noGpsFix = false ;
			LocationManager lManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE) ;		 
			if (lManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) == null){
				noGpsFix = true;
			}
			
			Location location = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude() + "";     //取得緯度
				longitude = location.getLongitude() + "" ;    //取得經度
			}                 
			
			// A network location gives type 1 when GPS has no last fix and type 2 when it has one.
			// With no network location the type stays 0 and the coordinates stay empty, even if
			// GPS has a fix.
			if (!latitude.equals("") && noGpsFix){
				loc_type = 1;
			} else if (!latitude.equals("") && !noGpsFix) {
				loc_type = 2;
			}
			
			
			CallLogDB callLogDB = new CallLogDB(mContext);
			callLogDB.insert(strCallId, strName, strPhone, callType, callDate, callLength, loc_type, latitude, longitude);
			callLogDB.close() ;
		}
	}

}
