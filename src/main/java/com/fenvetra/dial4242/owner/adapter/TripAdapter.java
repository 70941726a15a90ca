/*
 * Shows trip history rows with route, date, amounts, driver and ambulance details, rating and an
 * ambulance type icon. Each row has a checkbox for picking commissions to pay. A tick or untick
 * adds or removes the row's commission string in GlobalVariables.amountList and a JSON record
 * (crn, amount, journeytype) in GlobalVariables.jsonDataList. Either change is followed by
 * fragment.showPayCommissionAmt(). Both lists are static and outlive the adapter, and jsonDataList
 * is also used to restore a row's ticked state when it is drawn again. Each row's own values are
 * stored as checkbox tags, so the click listener reads that row's data and not the adapter fields.
 */
package com.fenvetra.dial4242.owner.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvetra.dial4242.owner.R;
import com.fenvetra.dial4242.owner.TripHistoryFragment;
import com.fenvetra.dial4242.owner.common.GlobalVariables;
import com.fenvetra.dial4242.owner.model.historyItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TripAdapter extends BaseAdapter{

    private Context cxt;
    private ArrayList<historyItem> datalist;
    /**
     * Hold the values of the last row bound by getView and are overwritten on each call.
     */
    String commission_charges;
    String trip_type,crnNo,amounttopay;
    TripHistoryFragment fragment;
    /**
     * Stays 0 until getViewTypeCount is first called, and until then getItemViewType gives every
     * position IGNORE_ITEM_VIEW_TYPE.
     */
    private int viewTypeCount;

    public TripAdapter (Context mActivity, ArrayList<historyItem> arrayList, TripHistoryFragment fragment){
        cxt = mActivity;
        datalist = arrayList;
        this.fragment =fragment;
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type per position, so a row's view is reused only for that same row. The checkbox
     * therefore keeps its own checked state and tags. The list reads this count once, when the
     * adapter is set, and it must be at least 1, even for an empty list.
     */
    @Override
    public int getViewTypeCount() {
        viewTypeCount = Math.max(1, getCount());
        return viewTypeCount;
    }

    /**
     * Adds to the backing list only. The caller must call notifyDataSetChanged before the list
     * shows the new item. Rows added after the adapter was set have no view type of their own
     * and their views are not reused.
     */
    public void addData(historyItem h_Item){
        datalist.add(h_Item);
    }

    @Override
    public int getItemViewType(int position) {
        // If the adapter was set with 10 rows, position 12 returns IGNORE_ITEM_VIEW_TYPE and its
        // view is neither recycled nor reused.
        return position < viewTypeCount ? position : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        final TripAdapter.ViewHolder holder;
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.trip_details_item,null);
            holder = new TripAdapter.ViewHolder();

            holder.source = (TextView)vi.findViewById(R.id.txt_source);
            holder.destination = (TextView)vi.findViewById(R.id.txt_destination);
            holder.trip_date = (TextView)vi.findViewById(R.id.txt_trip_date);
            holder.trip_amount = (TextView)vi.findViewById(R.id.txt_trip_amt);
            holder.txt_ambulance_type = (TextView)vi.findViewById(R.id.txt_ambulance_type);
            holder.txt_commission = (TextView)vi.findViewById(R.id.txt_commission);
            holder.trip_type = (TextView)vi.findViewById(R.id.trip_type);
            holder.driver_name = (TextView)vi.findViewById(R.id.id_driver_name);
            holder.ambulance_number = (TextView)vi.findViewById(R.id.id_ambulance_number);
            holder.driver_number = (TextView)vi.findViewById(R.id.id_mobile_number);
            holder.ratingbar  = (RatingBar) vi.findViewById(R.id.user_rating);
            holder.img_ambulance_type = (ImageView)vi.findViewById(R.id.img_ambulance_type);
            holder.checkbox = (CheckBox) vi.findViewById(R.id.checkbox);

            vi.setTag(holder);

        } else {

            holder = (TripAdapter.ViewHolder) vi.getTag();
        }

        // An empty list skips all binding, but the click listener below is still attached.
        if (datalist.size() > 0){
            final historyItem item = datalist.get(position);

            // Missing fields show " - " or "-", and rating and status default to "0".
            String start_point = item.ride_start != null ? item.ride_start : " - ";
            String source_address = item.source_address != null ? item.source_address : " - ";
            String end_point = item.ride_stop != null ? item.ride_stop : " - ";
            String destination_address = item.dest_address2 != null ? item.dest_address2 : " - ";
            String trip_date = item.date_added != null ? item.date_added : " - ";
            String trip_amount = item.total_bill != null ? item.total_bill : " - ";
            String ambulance_type = item.type != null ? item.type : " - ";
            String df_rating = item.df_rating != null ? item.df_rating : "0";
            String trip_status = item.status != null ? item.status : "0";
            String driver_name = item.driver_full_name != null ? item.driver_full_name: "-";
            String ambulance_number = item.ambulance_number != null ? item.ambulance_number : "-";
            String driver_mob_number = item.driver_mob_number != null ? item.driver_mob_number : "-";
                // Kept in fields rather than locals, so each row's binding overwrites the previous
                // row's values.
                commission_charges = item.dial4242_commision_charge != null ? item.dial4242_commision_charge : "-";
                trip_type = item.journeytype != null ? item.journeytype : "-";
                crnNo = item.crn != null ? item.crn : "-";
                amounttopay = item.amounttopay != null ? item.amounttopay : "-";

            holder.source.setText(start_point + " | " + source_address);
            holder.destination.setText(end_point + " | " + destination_address);
            holder.trip_date.setText(trip_date);
            holder.txt_ambulance_type.setText(ambulance_type);
            holder.driver_name.setText(driver_name);
            holder.ambulance_number.setText(ambulance_number);
            holder.driver_number.setText(driver_mob_number);

             // A row is selectable unless amounttopay is "0". A missing value becomes "-", which
             // is not "0", so such a row also shows the checkbox.
             if (!amounttopay.equalsIgnoreCase("0")) {
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.txt_commission.setVisibility(View.VISIBLE);
                holder.trip_amount.setText("Trip Amount: " + cxt.getString(R.string.symbol) + trip_amount);
                holder.txt_commission.setText("Dial4242 Commission: " + cxt.getString(R.string.symbol) + commission_charges);
            } else {
                holder.checkbox.setVisibility(View.GONE);
                holder.trip_amount.setText("Trip Amount: " + cxt.getString(R.string.symbol) + trip_amount);
                holder.txt_commission.setText("Paid Amount: " + cxt.getString(R.string.symbol) + commission_charges);
                // A commission of "-150" shows "Commission to be received:" plus the currency
                // symbol and 150. The missing-value default "-" also matches and shows an empty
                // amount.
                if (commission_charges.contains("-")) {
                    holder.txt_commission.setVisibility(View.VISIBLE);
                    holder.trip_amount.setText("Trip Amount: " +cxt.getString(R.string.symbol) + trip_amount);
                    holder.txt_commission.setText("Commission to be received: " + cxt.getString(R.string.symbol) + commission_charges.replace("-", ""));
                }

                // Status "4" is checked last, so it overrides the texts above: the commission line
                // is hidden and the cancelled text replaces the amount.
                if (trip_status.equalsIgnoreCase("4")) {
                    holder.txt_commission.setVisibility(View.GONE);
                    holder.trip_amount.setText(cxt.getResources().getString(R.string.str_cancelled));
                }
            }

            // Only "In-App" and "Manual", ignoring case, set the letter and the checkbox tags. Any
            // other journey type leaves both as they were.
            if (trip_type.equalsIgnoreCase("In-App")) {
                holder.trip_type.setText("A");
                holder.checkbox.setTag(R.string.commission_amount,commission_charges);
                holder.checkbox.setTag(R.string.journey_type,trip_type);
                holder.checkbox.setTag(R.string.crn_no,crnNo);
            } else if (trip_type.equalsIgnoreCase("Manual")) {
                holder.trip_type.setText("M");
                holder.checkbox.setTag(R.string.commission_amount,commission_charges);
                holder.checkbox.setTag(R.string.journey_type,trip_type);
                holder.checkbox.setTag(R.string.crn_no,crnNo);
            }
            // A new view for a ticked row (the list gets a new adapter for each page) shows it
            // ticked: its record, built as the click listener builds it, is in jsonDataList.
            try {
                // Keys are added in the same order as in the click listener. Membership is tested
                // by comparing the JSON strings, so a different key order would not match.
                holder.checkbox.setChecked(GlobalVariables.jsonDataList.contains(new JSONObject().put("crn", crnNo)
                        .put("amount", commission_charges).put("journeytype", trip_type).toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The literal text "null" skips the rating. A missing rating defaults to "0" and sets
            // a zero rating, and any other value must parse as a float.
            if (!df_rating.equalsIgnoreCase("null")) {
                holder.ratingbar.setRating(Float.parseFloat(df_rating));
                // The third layer of the bar's drawable gets the colorPrimary tint. From API 23
                // the getColor overload that takes a theme is used, here with a null theme.
                LayerDrawable stars = (LayerDrawable) holder.ratingbar.getProgressDrawable();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    stars.getDrawable(2).setColorFilter(cxt.getResources().getColor(R.color.colorPrimary, null), PorterDuff.Mode.SRC_ATOP);
                } else {
                    stars.getDrawable(2).setColorFilter(cxt.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                }
            }

            // Matches exact uppercase strings, unlike the case-insensitive checks above. Any other
            // type, including "-", leaves the image as it was.
            switch (ambulance_type){
                case "BASIC":
                    holder.img_ambulance_type.setImageResource(R.drawable.ic_small_basic);
                    break;
                case "ICU":
                    holder.img_ambulance_type.setImageResource(R.drawable.ic_small_icu);
                    break;
                case "PEDIATRIC":
                    holder.img_ambulance_type.setImageResource(R.drawable.ic_small_pediatric);
                    break;
                case "EVENTS":
                    holder.img_ambulance_type.setImageResource(R.drawable.ic_small_events);
                    break;
                case "DEADBODY":
                    holder.img_ambulance_type.setImageResource(R.drawable.ic_small_deadbody);
                    break;
            }

        }

        // Attached again on each call. By the time onClick runs the click has already toggled the
        // box, so isChecked gives the new state.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.checkbox.isChecked()) {
                    // The list is changed before showPayCommissionAmt is called, in both branches.
                    GlobalVariables.amountList.add(holder.checkbox.getTag(R.string.commission_amount).toString());
                    fragment.showPayCommissionAmt();
                    JSONObject js = new JSONObject();
                    try {
                        js.put("crn",holder.checkbox.getTag(R.string.crn_no));
                        js.put("amount",holder.checkbox.getTag(R.string.commission_amount));
                        js.put("journeytype",holder.checkbox.getTag(R.string.journey_type));
                        GlobalVariables.jsonDataList.add(js.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v("","Array list"+GlobalVariables.jsonDataList);
                }
                else {
                    // Removes by equality, so it takes out the same commission string and the same
                    // JSON string that were added when the box was ticked.
                    GlobalVariables.amountList.remove(holder.checkbox.getTag(R.string.commission_amount).toString());
                    fragment.showPayCommissionAmt();
                    JSONObject js = new JSONObject();
                    try {
                        js.put("crn",holder.checkbox.getTag(R.string.crn_no));
                        js.put("amount",holder.checkbox.getTag(R.string.commission_amount));
                        js.put("journeytype",holder.checkbox.getTag(R.string.journey_type));
                        GlobalVariables.jsonDataList.remove(js.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return vi;

    }//END GETVIEW

    /**
     * Built once per inflated row and stored as the row view's tag.
     */
    private class ViewHolder{
        TextView rupees,source,destination, trip_date, trip_amount, txt_ambulance_type,txt_commission,trip_type;
        TextView driver_name,ambulance_number,driver_number;
        RatingBar ratingbar;
        ImageView img_ambulance_type;
        CheckBox checkbox;
    }

}
