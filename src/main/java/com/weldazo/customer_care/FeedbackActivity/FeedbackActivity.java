/*
 * Lets the user type free-text feedback and POST it, together with the stored "swid" preference,
 * to a remote endpoint through Volley. When the request succeeds, the server's "message" field is
 * shown as a toast. onCreate reads swid once and wires the button. A click checks that the text is
 * not empty and then calls SendAPI, which shows a progress dialog, builds the request and queues
 * it. Both the success path and the error path close the dialog. One request queue is created on
 * the first send, reused for later sends, and stopped in onDestroy.
 */
package com.weldazo.customer_care.FeedbackActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class FeedbackActivity extends AppCompatActivity {

    /**
     * Endpoint that receives the form fields "swid" and "feedback" as a POST body.
     */
    private static final String FEEDBACK_URL="https://www.backend.example/comlaints_app/feedback.php";
    EditText ed;
    Button btnfeed;
    ProgressDialog pdialog;
    String swid,feedback;
    SharedPreferences sp;
    JSONObject jsonobject;
    SharedPreferences.Editor editor;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        sp= PreferenceManager.getDefaultSharedPreferences(this);
        // Read only once, here, so a value saved after the screen opens is not seen; it is null
        // when the key was never stored.
        swid= sp.getString("swid",null);

        ed=(EditText)findViewById(R.id.EditTextFeedbackBody);

        btnfeed=(Button)findViewById(R.id.btnfeedback);

        btnfeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an exactly empty string is rejected; whitespace-only text such as "  "
                // passes this check and is sent.
                if (ed.getText().toString().equals("")){

                    Toast.makeText(FeedbackActivity.this,"Please write your feedback",Toast.LENGTH_SHORT).show();
                }else {
                    SendAPI();
                }

            }


            // Declared inside the anonymous click listener, so only onClick can call it; it
            // reaches the activity's fields through the enclosing instance.
            private void SendAPI() {
                pdialog=new ProgressDialog(FeedbackActivity.this);
                // Cancelable, so the back key hides the spinner; the request keeps running and its
                // callback still calls dismiss.
                pdialog.setCancelable(true);
                pdialog.setMessage("Loading...");
                pdialog.setIndeterminate(false);
                pdialog.show();
                StringRequest request=new StringRequest(Request.Method.POST, FEEDBACK_URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            // Dismissed before parsing so the spinner closes even when the body is
                            // not valid JSON.
                            pdialog.dismiss();
                            JSONObject json=new JSONObject(response);
                            // getString throws JSONException when "success" or "message" is
                            // absent, which skips the toast and jumps to the catch block.
                            String flag=json.getString("success");
                            final String message=json.getString("message");
                            Log.d("test",response);

                            // The server's message is shown whatever value "success" holds.
                            Toast.makeText(FeedbackActivity.this,json.getString("message"),Toast.LENGTH_SHORT).show();



                        } catch (JSONException e) {
                            e.printStackTrace();
                            pdialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {

                        AlertDialog.Builder alert= new AlertDialog.Builder(FeedbackActivity.this);
                        // Volley's error message becomes the alert text; the user can close the
                        // alert with back.
                        alert.setMessage(error.getMessage()).setCancelable(true);

                        AlertDialog alert1 = alert.create();
                        alert1.setTitle("Error!!!");
                        alert1.show();
                        pdialog.dismiss();

                    }
                }) {


                    @Override
                    protected Map<String,String> getParams() throws AuthFailureError {
                        // Volley calls this when it builds the POST body, so the field text is
                        // read at send time rather than at click time.
                        Map<String,String> params=new HashMap<String,String>();

                        params.put("swid",swid.trim());
                        params.put("feedback",ed.getText().toString());


                        return params;
                    }

                };

                // Created lazily on the first send and shared by all later sends from this screen.
                if (queue == null) {
                    queue = Volley.newRequestQueue(FeedbackActivity.this);
                }
                // Each attempt waits 10000 ms, with Volley's default retry count and backoff
                // multiplier; a retry resends the same POST, so a slow server can receive the
                // feedback more than once.
                request.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);

            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is still null if the button was never pressed with text, hence the check.
        if (queue != null) {
            queue.stop();
        }
    }
}
