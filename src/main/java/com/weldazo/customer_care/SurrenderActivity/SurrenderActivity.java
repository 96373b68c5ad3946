/*
 * Lets the user choose a surrender type and then hands off to ConfirmOTP with a numeric "comtype"
 * extra. onCreate builds the list of types from the "spoint", "version" and "ver_d" intent extras,
 * always starting with "General"; if General is the only one, it skips the choice and opens
 * ConfirmOTP with "1" at once. Otherwise the spinner shows the list, onItemSelected keeps the
 * chosen label in strcomtype, and the button, after an online check and a yes/no confirmation,
 * maps that label to "1" through "4". isOnline serves both the startup warning and the button.
 */
package com.weldazo.customer_care.SurrenderActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.weldazo.customer_care.ConfirmOTP.ConfirmOTP;
import com.weldazo.customer_care.R;

import java.util.ArrayList;

public class SurrenderActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    Intent intent;
    /**
     * Values taken from the launching intent in onCreate; spoint, version and ver_d decide which
     * types are offered.
     */
    String spoint,version,ver_d,product;
    String swid;
    /**
     * Types offered in the spinner, in display order; onItemSelected indexes it by spinner
     * position, so it must hold exactly what the adapter shows.
     */
    ArrayList<String> mylist = new ArrayList<String>();
    SharedPreferences sp;
    SharedPreferences.Editor e;
    /**
     * Label of the currently selected type; the confirmation dialog turns it into the comtype
     * extra.
     */
    String strcomtype;
    Button btn_surrender;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surrender);
        // Only shows a toast; the screen still builds when offline.
        checkConnection();
        sp = PreferenceManager.getDefaultSharedPreferences(SurrenderActivity.this);
        swid = sp.getString("swid",null);

        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        intent = getIntent();
        spoint = intent.getStringExtra("spoint");
        version = intent.getStringExtra("version");
        ver_d = intent.getStringExtra("ver_d");
        product = intent.getStringExtra("product");

        // General is always added first, so the list is never empty and position 0 is always
        // General.
        mylist.add("General");
        // A ver_d of "D" adds the Daily type.
        if(ver_d.equals("D"))
        {
            mylist.add("Daily");
        }

        // Book is offered only for these exact strings; a version of "9" would not match "09" and
        // gets no Book entry.
        if(version.equals("09")||version.equals("13")||version.equals("14")||version.equals("22")||version.equals("24")||version.equals("31")||version.equals("32")||version.equals("33"))
        {
            mylist.add("Book");
        }

        // SPoint is added for any spoint other than "0", e.g. "5".
        if(!spoint.equals("0"))
        {
            mylist.add("SPoint");
        }

        // With General as the only option there is nothing to choose, so ConfirmOTP opens directly
        // with "1", the same code the button would send for General.
        if(mylist.size()==1)
        {
            spinner.setVisibility(View.GONE);
            strcomtype = "";
            Intent i = new Intent(SurrenderActivity.this, ConfirmOTP.class);
            i.putExtra("comtype", "1");
            startActivity(i);
            finish();
        }
        else
        {
            spinner.setVisibility(View.VISIBLE);
        }

        // Built after every add, so the adapter shows the full list; the same item layout serves
        // the closed spinner and its dropdown.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SurrenderActivity.this, R.layout.spinner_center_item_latest,mylist);
        adapter.setDropDownViewResource(R.layout.spinner_center_item_latest);
        spinner.setAdapter(adapter);

        btn_surrender = (Button)findViewById(R.id.btn_surrender);
        btn_surrender.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Checked again at click time, since the connection may have changed after the
                // startup warning.
                if(isOnline())
                {
                    // Lollipop and later get the Material alert theme; both branches otherwise
                    // build the same dialog, so a change to the comtype mapping must be made in
                    // both.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        new AlertDialog.Builder(SurrenderActivity.this, android.R.style.Theme_Material_Dialog_Alert)
                                .setTitle(null)
                                .setMessage("Are you sure to Surrender?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Intent i = new Intent(SurrenderActivity.this, ConfirmOTP.class);

                                        // General sends "1", Daily "2", Book "3" and SPoint "4";
                                        // any other label sends an empty comtype.
                                        if(strcomtype.equals("General"))
                                        {
                                            i.putExtra("comtype","1");
                                        }
                                        else if(strcomtype.equals("Daily"))
                                        {
                                            i.putExtra("comtype","2");
                                        }
                                        else if(strcomtype.equals("Book"))
                                        {
                                            i.putExtra("comtype","3");
                                        }
                                        else if(strcomtype.equals("SPoint"))
                                        {
                                            i.putExtra("comtype","4");
                                        }
                                        else
                                        {
                                            i.putExtra("comtype","");
                                        }

                                        startActivity(i);
                                        // Closing this screen means going back from ConfirmOTP
                                        // skips the surrender choice.
                                        finish();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // do nothing
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                    else
                    {
                        // Before Lollipop the dialog uses the default theme.
                        new AlertDialog.Builder(SurrenderActivity.this)
                                .setTitle(null)
                                .setMessage("Are you sure to Surrender?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Intent i = new Intent(SurrenderActivity.this, ConfirmOTP.class);

                                        // Same label-to-code mapping as the Material-themed branch
                                        // above.
                                        if(strcomtype.equals("General"))
                                        {
                                            i.putExtra("comtype","1");
                                        }
                                        else if(strcomtype.equals("Daily"))
                                        {
                                            i.putExtra("comtype","2");
                                        }
                                        else if(strcomtype.equals("Book"))
                                        {
                                            i.putExtra("comtype","3");
                                        }
                                        else if(strcomtype.equals("SPoint"))
                                        {
                                            i.putExtra("comtype","4");
                                        }
                                        else
                                        {
                                            i.putExtra("comtype","");
                                        }

                                        startActivity(i);
                                        finish();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // do nothing
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
                else
                {
                    // When offline no confirmation is shown and nothing is started.
                    Toast.makeText(SurrenderActivity.this, "You are not connected to Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The adapter wraps mylist itself, so the spinner position indexes it directly.
        strcomtype = mylist.get(position);
    }

    /**
     * Leaves strcomtype at its last selected value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * Returns true only when there is an active network that is connected or connecting; with no
     * active network, getActiveNetworkInfo returns null and the result is false.
     */
    protected boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;

    }

    /**
     * Only warns with a toast; it does not stop onCreate from continuing.
     */
    public void checkConnection()
    {
        if (!isOnline())
        {
            Toast.makeText(this, "You are not connected to Internet", Toast.LENGTH_SHORT).show();
        }
    }
}
