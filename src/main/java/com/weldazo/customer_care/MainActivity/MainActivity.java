/*
 * Home screen where the customer types a software id and picks one of five actions. Every tap
 * first trims the id and refuses an empty one with a toast. It then saves the id in the default
 * preferences under "swid", where the other screens read it and where this screen refills its
 * field next time. Four buttons just start their screen. Surrender first posts the id to the
 * licence endpoint and starts SurrenderActivity only when a licence record comes back, passing
 * that record's values as extras. The Volley queue is made on first use and stopped in onDestroy.
 */
package com.weldazo.customer_care.MainActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weldazo.customer_care.FeedbackActivity.FeedbackActivity;
import com.weldazo.customer_care.HistoryActvity.HistoryActivity;
import com.weldazo.customer_care.LicenceinfoActivity.LicenceinfoActivity;
import com.weldazo.customer_care.R;
import com.weldazo.customer_care.StatusActivity.StatusActivity;
import com.weldazo.customer_care.SurrenderActivity.SurrenderActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    EditText edswid;
    ProgressDialog pdialog;
    String swid;
    SharedPreferences sp;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        edswid = (EditText)findViewById(R.id.edswid);
        // Prefills the last saved id; on a first run the default gives an empty field.
        edswid.setText(sp.getString("swid", ""));

        findViewById(R.id.btnstatus).setOnClickListener(this);
        findViewById(R.id.btnhistory).setOnClickListener(this);
        findViewById(R.id.btnlicence).setOnClickListener(this);
        findViewById(R.id.btnfeed).setOnClickListener(this);
        findViewById(R.id.btnsurrender).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The id is trimmed before both the empty check and the save. So an id of spaces counts as
        // empty, and " 1003 " is stored as "1003", as MainActivityTest checks.
        swid = edswid.getText().toString().trim();
        if (swid.equals("")) {
            Toast.makeText(this, "Please enter your software id", Toast.LENGTH_SHORT).show();
            return;
        }
        // apply writes to disk later but updates the in-memory preferences at once, so the screen
        // started next already reads the new id.
        sp.edit().putString("swid", swid).apply();

        int id = view.getId();
        if (id == R.id.btnsurrender) {
            LicenceAPI();
        } else if (id == R.id.btnstatus) {
            startActivity(new Intent(this, StatusActivity.class));
        } else if (id == R.id.btnhistory) {
            startActivity(new Intent(this, HistoryActivity.class));
        } else if (id == R.id.btnlicence) {
            startActivity(new Intent(this, LicenceinfoActivity.class));
        } else {
            startActivity(new Intent(this, FeedbackActivity.class));
        }
    }

    private void LicenceAPI() {
        pdialog = new ProgressDialog(this);
        pdialog.setCancelable(true);
        pdialog.setMessage("Loading...");
        pdialog.setIndeterminate(false);
        pdialog.show();
        // This reuses the licence screen's URL constant, so the record read here is the same one
        // LicenceinfoActivity shows.
        StringRequest request = new StringRequest(Request.Method.POST, LicenceinfoActivity.LICENSEINFO_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pdialog.dismiss();
                    // The answer must be an object holding a "linfo" array. A body without it, or
                    // one that is not JSON, lands in the catch, which only logs, so the user just
                    // sees the dialog close.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("linfo");
                    if (jsonArray.length() == 0) {
                        Toast.makeText(MainActivity.this, "No Record Found", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the first record is used. optString gives "" for a missing key instead
                    // of throwing. The server key "spoints" is passed on under the extra name
                    // "spoint".
                    JSONObject json = jsonArray.getJSONObject(0);
                    Intent i = new Intent(MainActivity.this, SurrenderActivity.class);
                    i.putExtra("version", json.optString("version"));
                    i.putExtra("spoint", json.optString("spoints"));
                    i.putExtra("ver_d", json.optString("ver_d"));
                    i.putExtra("product", json.optString("product"));
                    startActivity(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    pdialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                alert.setMessage(error.getMessage()).setCancelable(true);

                AlertDialog alert1 = alert.create();
                alert1.setTitle("Error!!!");
                alert1.show();
                pdialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // swid is the field onClick set just before this request was queued, read when
                // Volley builds the body.
                params.put("swid", swid);
                return params;
            }
        };

        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        // Same 10 s per-attempt timeout as the OTP screen, with Volley's default retries and
        // backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue stays null unless surrender was tapped at least once, hence the check.
        if (queue != null) {
            queue.stop();
        }
    }
}
