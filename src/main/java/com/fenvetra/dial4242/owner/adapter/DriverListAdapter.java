/*
 * Lists driver records, one row per Vehicles entry, showing the driver name and the ambulance
 * number with its type in brackets. Each row has its own view type, so its texts are filled in
 * once, when the row is first built. Tapping a row's edit view stores that driver's ID in
 * GlobalVariables.selectedDriverID. It then puts a FragmentAddDriverDetails in mapFrameLayout, so
 * the context passed in must be an AppCompatActivity.
 */
package com.fenvetra.dial4242.owner.adapter;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetra.dial4242.owner.Fragment.FragmentAddDriverDetails;
import com.fenvetra.dial4242.owner.R;
import com.fenvetra.dial4242.owner.common.GlobalVariables;
import com.fenvetra.dial4242.owner.model.Vehicles;

import java.util.ArrayList;

public class DriverListAdapter extends BaseAdapter {
    Context context;
    /**
     * Holds the caller's list itself, so the row count follows later changes to that list.
     */
    ArrayList<Vehicles> record;

    public DriverListAdapter(Context context, ArrayList<Vehicles> record) {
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

    /**
     * Each row has its own view type, so a recycled view only returns to the position it was built
     * for. That is why the texts below are set only when the row is first inflated. A list view
     * needs at least one type, even for an empty list.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(getCount(), 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Paired with getViewTypeCount, so a list of 3 rows uses types 0, 1 and 2 and never shares
        // a view between rows.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        DriverListAdapter.ViewHolder holder = null;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.driver_list_item, null);

            holder = new DriverListAdapter.ViewHolder();

            holder.name = view.findViewById(R.id.name);
            holder.ambulanceModel = view.findViewById(R.id.vehicle_name);
            holder.edit = view.findViewById(R.id.id_edit);

            holder.name.setText(record.get(position).getDriver_name());
            // A record with number X1 and type ICU shows as "X1 (ICU)".
            holder.ambulanceModel.setText(record.get(position).getAmbulance_number() + " ("
                    + record.get(position).getAmbulance_type() + ")");

            view.setTag(holder);
        } else {
            holder = (DriverListAdapter.ViewHolder) view.getTag();
        }

        // Attached on every call so the listener keeps this call's position; the record is read
        // again when the tap happens.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the fragment is created and committed, so the ID is already in place
                // when the new fragment starts.
                GlobalVariables.selectedDriverID = record.get(position).getDriverID();
                FragmentAddDriverDetails fm = new FragmentAddDriverDetails();
                // Fails with a ClassCastException at tap time if the context is not an
                // AppCompatActivity.
                FragmentTransaction fragmentTransaction = ((AppCompatActivity)context).getSupportFragmentManager()
                        .beginTransaction();
                // Replace removes whatever fragment mapFrameLayout holds. The transaction is not
                // added to the back stack.
                fragmentTransaction.replace(R.id.mapFrameLayout, fm);
                fragmentTransaction.commit();
            }
        });

        return view;
    }


    /**
     * Built once per inflated row and kept as the row view's tag.
     */
    private class ViewHolder {
        TextView name;
        TextView ambulanceModel;
        TextView edit;
    }
}
