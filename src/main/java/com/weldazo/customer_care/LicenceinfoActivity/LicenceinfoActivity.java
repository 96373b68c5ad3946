/*
 * Loads the licence details stored on a server for one software id and shows them as 22 labelled
 * text rows. onCreate binds the views, reads the id saved under "swid" in the default shared
 * preferences, and calls ItemAPI. ItemAPI shows a progress dialog and queues a Volley POST. Its
 * success listener parses the "linfo" array and fills the rows, and its error listener shows an
 * alert. The request queue is kept in a field so that onDestroy can stop it, and the views must be
 * bound before the request is queued because the callbacks write to them.
 */
package com.weldazo.customer_care.LicenceinfoActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen-only activity: all of its state lives in fields that the network callbacks, running on
 * the main thread, read and overwrite.
 */
public class LicenceinfoActivity extends AppCompatActivity {

    /**
     * Default shared preferences, read once in onCreate to obtain swid.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Endpoint that receives the swid form field and answers with a JSON object holding a "linfo"
     * array.
     */
    public static final String LICENSEINFO_URL = "https://www.appserver.example/comlaints_app/licence_info.php";
    /**
     * Shared between ItemAPI and both callbacks; whichever callback runs dismisses it.
     */
    ProgressDialog pdialog;
    /**
     * Holds the last parsed "linfo" array and is replaced on every successful response.
     */
    JSONArray jsonArray;
    JSONObject jsonobject;
    RequestQueue queue;
    /**
     * swid is the id sent to the server. li1 to li22 hold the raw strings of one response element,
     * in the order the keys are read below.
     */
    String swid, li1,li2,li3,li4,li5,li6,li7,li8,li9,li10,li11,li12,li13,li14,li15,li16,li17,li18,li19,li20,li21,li22;
    /**
     * tv1 to tv22 are the rows filled from li1 to li22 one-to-one; each row is bound to the layout
     * id given in onCreate.
     */
    TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tv10,tv11,tv12,tv13,tv14,tv15,tv16,tv17,tv18,tv19,tv20,tv21,tv22;
    /**
     * Binds the views first, then reads swid and starts the request, so the rows already exist
     * when a response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenceinfo);

        tv1=(TextView)findViewById(R.id.fname);
        tv2=(TextView)findViewById(R.id.lname);
        tv3=(TextView)findViewById(R.id.email);
        tv4=(TextView)findViewById(R.id.uname);
        tv5=(TextView)findViewById(R.id.tagging);
        tv6=(TextView)findViewById(R.id.dailyfeeding);
        tv7=(TextView)findViewById(R.id.kitty);
        tv8=(TextView)findViewById(R.id.export);
        tv9=(TextView)findViewById(R.id.girvi);
        tv10=(TextView)findViewById(R.id.branch);
        tv11=(TextView)findViewById(R.id.bullion);
        tv12=(TextView)findViewById(R.id.acc);
        tv13=(TextView)findViewById(R.id.sms);
        tv14=(TextView)findViewById(R.id.accbook);
        tv15=(TextView)findViewById(R.id.salary);
        tv16=(TextView)findViewById(R.id.job);
        tv17=(TextView)findViewById(R.id.assort);
        tv18=(TextView)findViewById(R.id.reparate);
        tv19=(TextView)findViewById(R.id.currency);
        tv20=(TextView)findViewById(R.id.user);
        tv21=(TextView)findViewById(R.id.allowed);
        tv22=(TextView)findViewById(R.id.spoint);


        // swid is null when nothing was stored under that key; getParams calls trim on it, so a
        // value must be saved before this screen opens.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        swid = sp.getString("swid", null);
        ItemAPI();
    }

    /**
     * Creates the progress dialog, the request and a new queue, then enqueues the request. The
     * result reaches the views only through the asynchronous listeners, never through a return
     * value.
     */
    private void ItemAPI(){
        pdialog =new ProgressDialog(LicenceinfoActivity.this);
        // The dialog can be cancelled, so the user can close it while the request keeps running;
        // the callbacks still fill the rows afterwards.
        pdialog.setCancelable(true);
        pdialog.setMessage("Loading...");
        pdialog.setIndeterminate(false);
        pdialog.show();
        // The success listener receives the whole body as text and does all parsing itself; any
        // body that is not a JSON object with an "linfo" array ends in the JSONException branch.
        StringRequest request=new StringRequest(Request.Method.POST, LICENSEINFO_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing, so the dialog closes even when parsing then fails.
                    pdialog.dismiss();
                    // Throws if the body is not JSON or has no "linfo" array, so nothing is shown
                    // except a logged stack trace.
                    jsonArray=new JSONObject(response).getJSONArray("linfo");
                    // With an empty array the user only gets this toast, the loop below never
                    // runs, and the rows keep their layout text.
                    if (jsonArray.length() == 0){
                        Toast.makeText(LicenceinfoActivity.this,"No Record Found",Toast.LENGTH_SHORT).show();
                    }
                    // Every element writes to the same fields and views, so when the array has
                    // several elements the last one is what stays on screen.
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        // optString never throws for a missing key; it returns a default string,
                        // so an incomplete element still fills every row.
                        li1=json.optString("swid");
                        li2=json.optString("version");
                        li3=json.optString("tdate");
                        li4=json.optString("amcdue");
                        li5=json.optString("regular");
                        li6=json.optString("books");
                        li7=json.optString("tagging");
                        li8=json.optString("dlfeed");
                        li9=json.optString("girvi");
                        li10=json.optString("kitty");
                        li11=json.optString("sms");
                        li12=json.optString("salary");
                        li13=json.optString("bullion");
                        li14=json.optString("export");
                        li15=json.optString("branch");
                        li16=json.optString("currency");
                        li17=json.optString("rapaport");
                        li18=json.optString("jobwise");
                        li19=json.optString("assort");
                        li20=json.optString("lusers");
                        li21=json.optString("ccom");
                        li22=json.optString("spoints");

                        // tv1 to tv4 show swid, version, tdate and amcdue as free text after an
                        // arrow prefix. Example: "version":" 5.2 " becomes "-->      5.2".
                        tv1.setText("-->       "+li1.trim());
                        tv1.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        tv2.setText("-->      "+li2.trim());
                        tv2.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        tv3.setText("-->      "+li3.trim());
                        tv3.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        tv4.setText("-->      "+li4.trim());
                        tv4.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        // li5 to li19 are feature flags shown as tv5 to tv19. Exactly "0" shows
                        // Disable in light grey, and any other value, such as "1", "2" or text,
                        // shows Enable in dark grey. Example: "regular":"0" makes tv5 read "-->
                        // Disable". The comparison is not trimmed, so " 0" counts as enabled.
                        if(li5.equals("0")){
                            tv5.setText("-->      "+"Disable");
                            tv5.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv5.setText("-->      "+"Enable");
                            tv5.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        // Same rule as above, applied to the books key.
                        if(li6.equals("0")){
                            tv6.setText("-->      "+"Disable");
                            tv6.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv6.setText("-->      "+"Enable");
                            tv6.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        if(li7.equals("0")){
                            tv7.setText("-->      "+"Disable");
                            tv7.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv7.setText("-->      "+"Enable");
                            tv7.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        if(li8.equals("0")){
                            tv8.setText("-->      "+"Disable");
                            tv8.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv8.setText("-->      "+"Enable");
                            tv8.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        if(li9.equals("0")){
                            tv9.setText("-->      "+"Disable");
                            tv9.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv9.setText("-->      "+"Enable");
                            tv9.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        if(li10.equals("0")){
                            tv10.setText("-->      "+"Disable");
                            tv10.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv10.setText("-->      "+"Enable");
                            tv10.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        if(li11.equals("0")){
                            tv11.setText("-->      "+"Disable");
                            tv11.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv11.setText("-->      "+"Enable");
                            tv11.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        if(li12.equals("0")){
                            tv12.setText("-->      "+"Disable");
                            tv12.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv12.setText("-->      "+"Enable");
                            tv12.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        if(li13.equals("0")){
                            tv13.setText("-->      "+"Disable");
                            tv13.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv13.setText("-->      "+"Enable");
                            tv13.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        if(li14.equals("0")){
                            tv14.setText("-->      "+"Disable");
                            tv14.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv14.setText("-->      "+"Enable");
                            tv14.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        if(li15.equals("0")){
                            tv15.setText("-->      "+"Disable");
                            tv15.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv15.setText("-->      "+"Enable");
                            tv15.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        if(li16.equals("0")){
                            tv16.setText("-->      "+"Disable");
                            tv16.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv16.setText("-->      "+"Enable");
                            tv16.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        if(li17.equals("0")){
                            tv17.setText("-->      "+"Disable");
                            tv17.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv17.setText("-->      "+"Enable");
                            tv17.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        if(li18.equals("0")){
                            tv18.setText("-->      "+"Disable");
                            tv18.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv18.setText("-->      "+"Enable");
                            tv18.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        if(li19.equals("0")){
                            tv19.setText("-->      "+"Disable");
                            tv19.setTextColor(getResources().getColorStateList(R.color.lgrey));
                        }else{
                            tv19.setText("-->      "+"Enable");
                            tv19.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        }
                        // tv20 to tv22 show lusers, ccom and spoints as trimmed text. Unlike the
                        // flags they are not mapped to Enable or Disable.
                        tv20.setText("-->       "+li20.trim());
                        tv20.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        tv21.setText("-->       "+li21.trim());
                        tv21.setTextColor(getResources().getColorStateList(R.color.dgrey));
                        tv22.setText("-->       "+li22.trim());
                        tv22.setTextColor(getResources().getColorStateList(R.color.dgrey));
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and no dialog or toast tells the user.
                    e.printStackTrace();
                    pdialog.dismiss();
                }
            }

        }, new Response.ErrorListener() {
            // Runs when the request fails after the retry policy below is used up, or when the
            // server sends an error status.
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LicenceinfoActivity.this);
                // The alert shows the message of the Volley error object, and the user can dismiss
                // it by tapping outside or pressing back.
                builder.setMessage(error.getMessage())
                        .setCancelable(true);
                AlertDialog alert = builder.create();
                alert.setTitle("Error!!!");
                alert.show();
                // Dismissed after the alert is shown, so the progress dialog does not stay over
                // the error.
                pdialog.dismiss();
            }

        })
        {
            // Volley calls this when it builds the POST body, and the map is sent form-encoded as
            // a single swid field with surrounding spaces removed.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params =new HashMap<String, String>();
                params.put("swid",swid.trim());
                return params;
            }
        };

        // A new queue is created on every call, and the field keeps only the latest one, which is
        // the queue onDestroy stops.
        queue = Volley.newRequestQueue(LicenceinfoActivity.this);
        // Each attempt waits up to 10000 ms before it times out, and retries use Volley's default
        // count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(

                10000,

                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queuing starts the request; nothing after this line waits for it.
        queue.add(request);

    }

    /**
     * Stops the queue so that it handles no more requests once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue is set only inside ItemAPI, which onCreate always calls, so the field has been
        // assigned by the time this runs.
        queue.stop();
    }
}
