/*
 * RecyclerView adapter that shows a list of ModelHistory records, one listview_item row per
 * record, by filling six text views. It keeps a reference to the caller's list rather than copying
 * it. The owning activity therefore changes that list in place and then calls
 * notifyDataSetChanged. The constructor also reads the hosting activity's "id" extra and several
 * "MyPref" values into fields. A button callback can be registered through the setter.
 */
package com.weldazo.customer_care.HistoryActvity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldazo.customer_care.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterHistory extends RecyclerView.Adapter<AdapterHistory.ViewHolder> {
    ProgressDialog pdialog;
    String categoryid,name,firmname,to_email,mobilenew;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Intent intent;
    customButtonListener customListner;

    /**
     * Callback contract taking a list of key strings and an order number; the setter below stores
     * a single listener, and a later call replaces it.
     */
    public  interface  customButtonListener {
        public void onButtonClickListner(ArrayList<String> keydatalist, String order_no);
    }

    public void setCustomButtonListner(customButtonListener listener)
    {
        this.customListner=listener;
    }

    private LayoutInflater mInflater;
    private Activity activity;
    private List<ModelHistory> DataList;


    /**
     * Holds the passed list itself, so rows change only after the owner mutates it and notifies
     * the adapter.
     */
    public AdapterHistory(Activity activity, ArrayList<ModelHistory> DataList) {

        this.activity = activity;
        this.DataList = DataList;

        // A named preferences file, separate from the default preferences the activities read swid
        // from; absent keys below yield null.
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Reads the host activity's intent once, at construction; categoryid is null when no "id"
        // extra was supplied.
        intent = activity.getIntent();
        categoryid = intent.getStringExtra("id");

        name=prefs.getString("name",null);
        firmname=prefs.getString("firmname",null);
        to_email=prefs.getString("to_email",null);
        mobilenew=prefs.getString("mobilenew",null);
    }


    @Override
    public AdapterHistory.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved.
        View v = inflater.inflate(R.layout.listview_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdapterHistory.ViewHolder holder, final int position) {
        // RecyclerView passes positions from 0 to getItemCount()-1, matching indexes of the shared
        // list.
        final ModelHistory data = DataList.get(position);

        // Any exception while binding is caught and ignored, so a failing row keeps the text its
        // recycled holder last showed.
        try {
            holder.complaint.setText(data.getComp());
            holder.executive.setText(data.getExe());
            holder.status.setText(data.getStatus());
            holder.date.setText(data.getDate());
            holder.problem.setText(data.getProblem());
            holder.remark.setText(data.getRemark());

            // The listener is replaced on every bind and has an empty body, so tapping a row does
            // nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }catch (Exception e){

        }




    }

    @Override
    public int getItemCount() {

        // Must agree with the list the adapter was last notified about, or RecyclerView may bind
        // stale positions.
        return DataList.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView complaint,executive,problem,remark,date,status;

        Button btn_edit,btn_delete;

        public ViewHolder(View itemView) {
            super(itemView);



            // Views are looked up once per holder, so each later bind only sets text.
            complaint=(TextView)itemView.findViewById(R.id.complaint);
            executive=(TextView)itemView.findViewById(R.id.executive);
            status=(TextView)itemView.findViewById(R.id.status);
            date=(TextView)itemView.findViewById(R.id.date);
            problem=(TextView)itemView.findViewById(R.id.problem);
            remark=(TextView)itemView.findViewById(R.id.remark);

        }
    }


}
