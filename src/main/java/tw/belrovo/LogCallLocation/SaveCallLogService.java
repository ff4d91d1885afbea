/*
 * Copies the newest entry of the system call log into CallLogDB, together with the device's last
 * known network location. OutgoingCallReceiver starts it on each phone state change. It waits five
 * seconds on the IntentService worker thread, then reads the top call log row and inserts it only
 * when that id is not stored yet. Repeated broadcasts for the same call therefore add a single
 * row. The call log cursor and the database helper are both closed after use.
 */
package tw.belrovo.LogCallLocation;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CallLog;

public class SaveCallLogService  extends IntentService {

    /**
     * The system creates the service through the no-argument constructor below; this one only
     * allows a custom worker name.
     */
    public SaveCallLogService(String name) {
        super(name);
    }
    
    public SaveCallLogService() {
        super("SaveCallLogService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The delay runs on the worker thread, not the main thread. If it is interrupted, the
            // stack trace is printed and saving still goes ahead.
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveCallLog();
    }

    private void saveCallLog() {
        String strOrder = android.provider.CallLog.Calls.DATE + " desc";
        String[] strFields = {
                android.provider.CallLog.Calls._ID,
                android.provider.CallLog.Calls.CACHED_NAME, 
                android.provider.CallLog.Calls.NUMBER,
                android.provider.CallLog.Calls.TYPE,
                android.provider.CallLog.Calls.DATE,
                android.provider.CallLog.Calls.DURATION
        };
         
        // There is no selection, so every call is queried, and the DATE descending order makes
        // position 0 the newest call.
        Cursor CallLogCursor = getContentResolver().query(
        CallLog.Calls.CONTENT_URI,
        strFields,
        null, 
        null, 
        strOrder);

        // A null cursor or an empty call log skips saving entirely.
        if (CallLogCursor != null && CallLogCursor.moveToPosition(0)) {

    	    CallLogDB callLogDB = new CallLogDB(this);
    	    try {
    	        // The system call log _ID becomes this table's primary key, so a call that is
    	        // already saved is skipped here.
    	        if (!callLogDB.isExist(CallLogCursor.getString(0))){
                         
                    String strCallId     = CallLogCursor.getString(0);
                    String strName       = CallLogCursor.getString(1) ;
                    String strPhone      = CallLogCursor.getString(2) ;
                    int    callType      = CallLogCursor.getInt(3) ;
                    long   callDate      = CallLogCursor.getLong(4);
                    int    callLength    = CallLogCursor.getInt(5);
                    int    loc_type      = 0;
                    String latitude      = "";
                    String longitude     = "";
                         
                    // Calls with no cached contact name are stored as "Unknow", so the list never
                    // shows a null name.
                    if (strName == null) {
                        strName = "Unknow";
                    }
                         
                    // true when there is no last known GPS location
                    boolean noGpsFix = false ;  
                    LocationManager lManager = (LocationManager) getSystemService(LOCATION_SERVICE);           
                    if (lManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) == null){
                        noGpsFix = true;
                    }
                         
                    // Coordinates come only from the network provider. GPS is checked only for
                    // whether it has a last fix.
                    Location location = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latitude  = location.getLatitude() + "";     //取得緯度
                        longitude = location.getLongitude() + "" ;    //取得經度
                    }                 
                         
                    // For example, a network location with a null GPS last fix gives 1. The same
                    // location while GPS has a last fix gives 2.
                    if (!latitude.equals("") && noGpsFix){
                        loc_type = 1;
                    } else if (!latitude.equals("") && !noGpsFix) {
                        loc_type = 2;
                    }
                    callLogDB.insert(strCallId, strName, strPhone, callType, callDate, callLength, loc_type, latitude, longitude);
    	        }
    	    } catch (Exception e){
    	        e.printStackTrace();
    	    } finally {
    	        callLogDB.close();
    	    }
        }
        
        if (CallLogCursor != null) {
            CallLogCursor.close();
        }
    }
}
