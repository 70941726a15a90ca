/*
 * Shows insurance records in a list. Each row shows the policy company name, the driver name and
 * the ambulance number. Row views are reused through a holder kept in the view's tag, and the
 * texts are set again on every call.
 */
package com.fenvetra.dial4242.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetra.dial4242.owner.R;
import com.fenvetra.dial4242.owner.model.Insurance;

import java.util.ArrayList;

public class InsuranceAdapter extends BaseAdapter {
    Context context;
    ArrayList<Insurance> records;

    public InsuranceAdapter(Context context, ArrayList<Insurance> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the Insurance record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        InsuranceAdapter.ViewHolder holder = null;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent with attachToRoot false keeps the row layout's layout
            // parameters without adding the row to the parent yet.
            view = layoutInflater.inflate(R.layout.insurance_adapter, parent, false);

            holder = new InsuranceAdapter.ViewHolder();

            holder.policyNumber = view.findViewById(R.id.policy_number);
            holder.name = view.findViewById(R.id.name);
            holder.relation = view.findViewById(R.id.relation);
            view.setTag(holder);
        }else {
            holder = (InsuranceAdapter.ViewHolder) view.getTag();
        }

        // Set on every call, outside the inflate branch, so a reused view shows the current row.
        // The policy_number view shows the company name, and the relation view shows the ambulance
        // number.
        holder.policyNumber.setText(records.get(position).getPolicycompanyname());
        holder.name.setText(records.get(position).getDriver_Name());
        holder.relation.setText(records.get(position).getAmbulance_number());

        return view;
    }

    private class ViewHolder {
        TextView policyNumber;
        TextView name;
        TextView relation;
    }
}
