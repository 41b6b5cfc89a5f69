/*
 * Supplies rows for a list of devices, showing each device's name in an inflated row whose views
 * are cached in a ViewHolder tag. The list passed in is used directly, not copied. addDevice skips
 * any entry whose MAC address matches one already present, ignoring case, and both addDevice and
 * clearList refresh the list view. setDeviceList only replaces the reference.
 */
package com.vellenia.headlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.headlight.R;
import com.vellenia.headlight.entity.DeviceInfo;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	private List<DeviceInfo> deviceList;
	private Context mContext;

	
	
	public DeviceAdapter(Context context,List<DeviceInfo> deviceList) {
	
		this.mContext=context;
		this.deviceList=deviceList;
	}

	@Override
	public int getCount() {
		return deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order rather than the device.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final DeviceInfo deviceInfo=deviceList.get(position);
		// Rows are inflated once and then recycled, and the holder spares repeated findViewById
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item, parent, false);
			holder.deviceNameText = convertView.findViewById(R.id.device_name_text);
			holder.connectedText = convertView.findViewById(R.id.connected_text);
			holder.connectedImage = convertView.findViewById(R.id.connected_image);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.deviceNameText.setText(deviceInfo.getName());
		return convertView;
	}

	public void addDevice(DeviceInfo deviceInfo){
		boolean isAdd=false;
		// A linear scan by MAC address, ignoring case; a duplicate leaves both the list and the
		// view unchanged.
		for (DeviceInfo info : deviceList) {
			if(info.getMac().equalsIgnoreCase(deviceInfo.getMac())){
				isAdd=true;
				break;
			}
			}
		if(!isAdd){
			deviceList.add(deviceInfo);
			notifyDataSetChanged();
		}
	}
	public List<DeviceInfo> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(List<DeviceInfo> deviceList) {
		this.deviceList = deviceList;
	}

	
	public void clearList(){
		deviceList.clear();
		notifyDataSetChanged();
	}
	/**
	 * Caches a row's views; getView fills in only the name text.
	 */
	class ViewHolder {
		private TextView deviceNameText;
		private TextView connectedText;
		private ImageView connectedImage;
	}
}
