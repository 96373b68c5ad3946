/*
 * Runs the OTP step of a surrender. As soon as the screen is created, it posts the saved software
 * id and the intent's surrender type to the send-OTP endpoint. Each tap of the confirm button then
 * posts the same two values plus the typed code to the confirm endpoint. Both calls go through
 * SendAPI, which shows a progress dialog and queues a Volley form POST. It reports the server's
 * "message" field as a toast, or a failed request as an "Error!!!" dialog. The request queue is
 * created on first use and stopped when the activity is destroyed.
 */
package com.weldazo.customer_care.ConfirmOTP;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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
import com.weldazo.customer_care.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOTP extends AppCompatActivity {

    private static final String SENDOTP_URL="https://www.backend.example/comlaints_app/send_otp.php";
    private static final String CONFIRMOTP_URL="https://www.backend.example/comlaints_app/confirm_otp.php";
    EditText ed;
    Button btnconfirm;
    ProgressDialog pdialog;
    /**
     * swid is read from the default preferences, where MainActivity saves it. comtype is the
     * intent extra "comtype"; for example, SurrenderTest expects "3" after choosing the third
     * type.
     */
    String swid,comtype;
    SharedPreferences sp;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_otp);

        sp= PreferenceManager.getDefaultSharedPreferences(this);
        swid= sp.getString("swid",null);
        comtype= getIntent().getStringExtra("comtype");

        ed=(EditText)findViewById(R.id.edotp);

        btnconfirm=(Button)findViewById(R.id.btnconfirm);

        // The code is requested before any tap, so every run of onCreate asks the server for a
        // fresh OTP. A null otp keeps the otp field out of this first form.
        SendAPI(SENDOTP_URL,null);

        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an empty field is refused here. The typed code is sent untrimmed, and its
                // format is left to the server to judge.
                if (ed.getText().toString().equals("")){

                    Toast.makeText(ConfirmOTP.this,"Please enter the OTP",Toast.LENGTH_SHORT).show();
                }else {
                    SendAPI(CONFIRMOTP_URL,ed.getText().toString());
                }
            }
        });
    }

    /**
     * otp must be final because the anonymous request reads it later, in getParams, which Volley
     * calls when it builds the body rather than now.
     */
    private void SendAPI(String url, final String otp) {
        pdialog=new ProgressDialog(ConfirmOTP.this);
        // The dialog is cancelable, so the user can hide it while the request keeps running. The
        // listeners still dismiss it when an answer or error arrives.
        pdialog.setCancelable(true);
        pdialog.setMessage("Loading...");
        pdialog.setIndeterminate(false);
        pdialog.show();
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The dialog is dismissed before parsing, so it closes even when the body is
                    // not JSON or lacks "message". In that case the catch only logs and no toast
                    // appears.
                    pdialog.dismiss();
                    JSONObject json=new JSONObject(response);
                    Toast.makeText(ConfirmOTP.this,json.getString("message"),Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    pdialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                AlertDialog.Builder alert= new AlertDialog.Builder(ConfirmOTP.this);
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

                // These parameters are built when Volley asks for the body, so they use the field
                // values current at that moment.
                params.put("swid",swid.trim());
                params.put("comtype",comtype);
                // The send call passes null, so its form carries only swid and comtype. This lets
                // send and confirm share one builder.
                if (otp!=null){
                    params.put("otp",otp);
                }
                return params;
            }
        };

        if (queue == null) {
            queue = Volley.newRequestQueue(ConfirmOTP.this);
        }
        // Each attempt gets a 10 s timeout in place of Volley's default initial timeout, with
        // Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so no further queued requests are processed
        // once the screen is gone.
        if (queue != null) {
            queue.stop();
        }
    }
}
