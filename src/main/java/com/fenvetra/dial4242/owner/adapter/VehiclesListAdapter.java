/*
 * Shows one row per vehicle record with driver name, mobile number, ambulance type, model, number,
 * driver device type and an online or offline icon. getView ignores the view passed in and
 * inflates a new row on every call. The found views are kept in adapter fields that each call
 * overwrites.
 */
package com.fenvetra.dial4242.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetra.dial4242.owner.R;
import com.fenvetra.dial4242.owner.model.Vehicles;

import java.util.ArrayList;

public class VehiclesListAdapter extends BaseAdapter {
    Context context;
    ArrayList<Vehicles> record;
    /**
     * Refer only to the views of the most recently built row.
     */
    TextView name,mobileNumber,ambulanceType,ambulanceModel,ambulanceNumber,deviceType;
    ImageView onlineOfflineStatus;
    public VehiclesListAdapter(Context context, ArrayList<Vehicles> record) {
        this.context = context;
        this.record = record;
    }

    @Override
    public int getCount() {
        return record.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The recycled view argument is replaced, so every row starts from a new layout and
        // carries nothing over from another row.
        view = layoutInflater.inflate(R.layout.vehicles_list_adapter, null);

        name = view.findViewById(R.id.name);
        mobileNumber  =view.findViewById(R.id.mobile_no);
        ambulanceType = view.findViewById(R.id.ambulace_type);
        ambulanceModel = view.findViewById(R.id.ambulance_model);
        ambulanceNumber = view.findViewById(R.id.ambulance_number);
        onlineOfflineStatus = view.findViewById(R.id.online_status);
        deviceType = view.findViewById(R.id.device_type);

        name.setText(record.get(position).getDriver_name());
        mobileNumber.setText(record.get(position).getMobile_no());
        ambulanceType.setText(record.get(position).getAmbulance_type());
        // The ambulance_model view shows the record's vehicle type.
        ambulanceModel.setText(record.get(position).getVehicle_type());
        ambulanceNumber.setText(record.get(position).getAmbulance_number());
        deviceType.setText(record.get(position).getDriver_device_type());
        // Only "Offline", ignoring case, picks the offline icon. Every other status, including an
        // empty one, shows the online icon.
        if (record.get(position).getOnline_offline_status().equalsIgnoreCase("Offline")){
            onlineOfflineStatus.setImageResource(R.drawable.offline);
        }else{
            onlineOfflineStatus.setImageResource(R.drawable.online);
        }
        return view;
    }
}
