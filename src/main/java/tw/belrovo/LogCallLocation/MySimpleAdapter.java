/*
 * Builds each call record row by hand instead of through SimpleAdapter's own binding, reading
 * values from the item maps that LogCallLocation builds. getView inflates list_items only when no
 * recycled view is given and caches its child views in a ViewHolder stored as the view's tag. On
 * every call it fills those views from the map at that position. An exception while binding is
 * printed, and the view is returned as far as it was filled.
 */
package tw.belrovo.LogCallLocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySimpleAdapter extends SimpleAdapter {

	private List<String> selectApps = new ArrayList<String>();
	Context myContext;
	ArrayList<HashMap<String, Object>> myData;
	Map<String, Object> item;

	public MySimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.myContext = context;
		// The cast requires the caller to pass an ArrayList of HashMap; any other List type throws
		// ClassCastException here.
		this.myData = (ArrayList<HashMap<String, Object>>) data;
	}

	public List<String> getSelectApps() {
		return selectApps;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// A null convertView means there is no recycled row, so a new one is inflated. Reused
			// rows already carry the ViewHolder tag set in this branch.
			if (convertView == null) {
				 
				convertView = (LayoutInflater.from(myContext)).inflate(R.layout.list_items, parent, false);

                holder = new ViewHolder();
                holder.name           = convertView.findViewById(R.id.ItemName);
                holder.number         = convertView.findViewById(R.id.ItemNumber);
                holder.spendTime      = convertView.findViewById(R.id.ItemSpendTime);
                holder.dateTime       = convertView.findViewById(R.id.ItemDateTime);
                holder.id             = convertView.findViewById(R.id.ItemId);
                holder.typePic        = convertView.findViewById(R.id.ItemTypePic);
                holder.latitude       = convertView.findViewById(R.id.ItemLatitude);
                holder.longitude      = convertView.findViewById(R.id.ItemLongitude);
                holder.locType        = convertView.findViewById(R.id.ItemLocType);

                convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The shared item field is overwritten on each call with the map at this position from
			// the list given to the constructor.
			item = (Map<String, Object>) getItem(position);
			
			holder.name.setText((String) item.get("ItemName"));
			holder.number.setText((String) item.get("ItemNumber"));
			holder.spendTime.setText((String) item.get("ItemSpendTime"));
			holder.dateTime.setText((String) item.get("ItemDateTime"));
			holder.id.setText((String) item.get("ItemId"));
			// A row without ItemTypePic (another call type) shows no icon.
			holder.typePic.setBackgroundResource(item.get("ItemTypePic") == null ? 0 : (Integer) item.get("ItemTypePic"));
			holder.latitude.setText((String) item.get("ItemLatitude"));
			holder.longitude.setText((String) item.get("ItemLongitude"));
			holder.locType.setText((String) item.get("ItemLocType"));
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

    /**
     * Holds the child views of one inflated row, so findViewById runs once per row view and not on
     * every bind.
     */
    static class ViewHolder {
        TextView name;
        TextView number ;
        TextView spendTime;
        TextView dateTime;
        ImageView typePic;
        TextView id;
        TextView latitude;
        TextView longitude;
        TextView locType;
    }
}
