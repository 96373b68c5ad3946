/*
 * Fetches the latest complaint record for the "swid" kept in default shared preferences and shows
 * it on the status screen. onCreate reads swid, binds the views and then calls ItemAPI, which
 * posts swid to the details endpoint while a progress dialog is up. The success listener parses a
 * "comp" array into four labels, or writes a placeholder into all four when the array is empty,
 * and the error listener shows Volley's error message in an alert. The queue is created inside
 * ItemAPI and kept in rq so onDestroy can stop it.
 */
package com.weldazo.customer_care.StatusActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weldazo.customer_care.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusActivity extends AppCompatActivity{

    ProgressDialog pdialog;
    String swid;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    TextView tv1,tv2,tv3,tv4,tv5,tv6;
    TextView lastcomp,status,date,lastexe;
    JSONArray jsonArray;
    RequestQueue rq;
    /**
     * Receives a POST form with a single "swid" field and answers with a JSON object holding a
     * "comp" array.
     */
    private static final String COMPDETAIL_URL = "https://www.service-host.example/comlaints_app/comp_details.php";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        sp = PreferenceManager.getDefaultSharedPreferences(StatusActivity.this);
        swid = sp.getString("swid",null);
        tv1 = (TextView)findViewById(R.id.textView5);
        tv2 = (TextView)findViewById(R.id.textView2);
        tv3 = (TextView)findViewById(R.id.textView3);
        tv4 = (TextView)findViewById(R.id.textView9);
        tv5 = (TextView)findViewById(R.id.textView7);
        lastcomp = (TextView)findViewById(R.id.fname);
        status = (TextView)findViewById(R.id.lname);
        date = (TextView)findViewById(R.id.uname);
        lastexe = (TextView)findViewById(R.id.email);
        // Must come after the views are bound, because the response listener writes straight into
        // lastcomp, status, date and lastexe.
        ItemAPI();
    }

    private void ItemAPI()
    {
        // Shown before the request is queued; every path through both listeners dismisses it, the
        // JSON parse failure included.
        pdialog = new ProgressDialog(this);
        pdialog.setCancelable(true);
        pdialog.setMessage("Loading...");
        pdialog.setIndeterminate(false);
        pdialog.show();

        StringRequest req = new StringRequest(Request.Method.POST, COMPDETAIL_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    pdialog.dismiss();
                    JSONObject resObj = new JSONObject(response);
                    jsonArray = resObj.getJSONArray("comp");
                    // An empty "comp" array means there is no record, so all four labels get the
                    // same placeholder text.
                    if (jsonArray.length() == 0)
                    {
                        pdialog.dismiss();
                        lastcomp.setText("->       No Previos Data");
                        status.setText("->       No Previos Data");
                        lastexe.setText("->       No Previos Data");
                        date.setText("->       No Previos Data");
                    }
                    else
                    {
                        // Each pass overwrites the same four labels, so with three entries only
                        // the third stays on screen; optString gives an empty string for a missing
                        // key, leaving only the arrow prefix.
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            lastcomp.setText("->       "+jobj.optString("comp").trim());
                            status.setText("->      "+jobj.optString("status").trim());
                            lastexe.setText("->      "+jobj.optString("exe").trim());
                            date.setText("->      "+jobj.optString("date").trim());
                        }
                        pdialog.dismiss();
                    }
                }
                catch (JSONException e)
                {
                    // On an unparseable response the labels keep whatever text the layout gave
                    // them; only the dialog is closed.
                    e.printStackTrace();
                    pdialog.dismiss();
                }

            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        AlertDialog.Builder alert = new AlertDialog.Builder(StatusActivity.this);
                        alert.setMessage(error.getMessage()).setCancelable(true);

                        AlertDialog alert1 = alert.create();
                        alert1.setTitle("Error!!!");
                        alert1.show();
                        pdialog.dismiss();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                // Sent as the form body; the value comes from preferences in onCreate.
                params.put("swid", swid.trim());
                return params;
            }
        };
        rq = Volley.newRequestQueue(this);
        // Each attempt gets a 10-second timeout, with Volley's default retry count and backoff
        // multiplier.
        req.setRetryPolicy( new DefaultRetryPolicy( 10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(req);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the queue created in ItemAPI so its dispatcher threads end with the activity.
        rq.stop();
    }
}
