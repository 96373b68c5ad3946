/*
 * Fetches the complaint history for the stored "swid" and shows it in a RecyclerView. onCreate
 * creates the shared list and the adapter before any data arrives, so the response handler only
 * has to fill that list and notify the adapter. ItemAPI shows a progress dialog and POSTs swid. It
 * turns each object in the "history" array into a ModelHistory. Network errors appear in an alert.
 * onDestroy stops the queue that ItemAPI created.
 */
package com.weldazo.customer_care.HistoryActvity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weldazo.customer_care.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {

    /**
     * POST endpoint whose reply is a JSON object holding a "history" array of objects keyed comp,
     * exe, date, problem, status and remark.
     */
    private static final String HISTORY_URL="https://www.backend.example/comlaints_app/get_history.php";
    /**
     * The same instance is held by the adapter, so it must be changed in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    ArrayList<ModelHistory> list;
    SharedPreferences sp;
    ProgressDialog pdialog;
    String swid,categoryid;
    int mCartItemCount;
    Intent intent;
    TextView textCartItemCount;
    SharedPreferences.Editor editor;
    JSONObject jsonObject;
    JSONArray jsonArray;
    private JSONArray result;
    AdapterHistory adapter;
    RecyclerView recyclerView;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        sp= PreferenceManager.getDefaultSharedPreferences(this);
        swid= sp.getString("swid",null);

        list=new ArrayList<ModelHistory>();

        // If view setup throws, for example because the layout lacks R.id.list, the message is
        // toasted and ItemAPI is never reached.
        try {
            recyclerView = (RecyclerView) findViewById(R.id.list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            // Created over the still-empty list so the RecyclerView has an adapter before the
            // response arrives.
            adapter = new AdapterHistory(this, list);
            recyclerView.setAdapter(adapter);

            ItemAPI();

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Called once from onCreate; every call builds a new queue and overwrites the field.
     */
    private void ItemAPI() {
        pdialog=new ProgressDialog(this);
        pdialog.setCancelable(true);
        pdialog.setMessage("Loading...");
        pdialog.setIndeterminate(false);
        pdialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, HISTORY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    JSONObject jsonResponse=new JSONObject(response);
                    // Throws JSONException when "history" is missing or not an array; the catch
                    // then closes the dialog and the list stays unchanged.
                    jsonArray=jsonResponse.getJSONArray("history");
                    // Only a non-empty result clears the list; an empty array leaves the current
                    // contents, which are nothing on first load.
                    if(jsonArray.length()==0) {
                        Toast.makeText(HistoryActivity.this, "No Record Found", Toast.LENGTH_SHORT).show();
                        pdialog.dismiss();
                    }

                    else {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }



                    // Each element becomes one row. A missing key throws and ends the loop early:
                    // if element 2 of 5 lacks "remark", rows 0 and 1 are already in the list and
                    // are still shown.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        ModelHistory data = new ModelHistory();
                        jsonObject = jsonArray.getJSONObject(i);
                        data.setComp(jsonObject.getString("comp"));
                        data.setExe(jsonObject.getString("exe"));
                        data.setDate(jsonObject.getString("date"));
                        data.setProblem(jsonObject.getString("problem"));
                        data.setStatus(jsonObject.getString("status"));
                        data.setRemark(jsonObject.getString("remark"));


                        Log.d("History Date ::","onResponse: "+jsonObject.getString("date"));

                        list.add(data);

                        // Runs on every pass; dismissing an already dismissed dialog has no
                        // effect, so only the first call matters.
                        pdialog.dismiss();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pdialog.dismiss();
                }
                // Reached after success and after a parse failure alike, so partly parsed rows are
                // displayed.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialog.Builder alert= new AlertDialog.Builder(HistoryActivity.this);
                alert.setMessage(error.getMessage()).setCancelable(true);

                AlertDialog alert1 = alert.create();
                alert1.setTitle("Error!!!");
                alert1.show();
                pdialog.dismiss();
            }
        }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String,String>();


                // swid is read when Volley builds the body, not when the request is created.
                params.put("swid",swid.trim());

                Log.d("swid history::", swid + "");


                return params;
            }

        };


        queue = Volley.newRequestQueue(this);
        // Each attempt waits 10000 ms, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so requests still waiting are not processed after the
        // screen is gone.
        queue.stop();
    }
}
