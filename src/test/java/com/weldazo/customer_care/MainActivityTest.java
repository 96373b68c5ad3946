/*
 * Robolectric tests of the home screen. typed opens MainActivity and fills the id field; each test
 * then taps a button and checks the started intent, the saved id or the latest toast. The
 * surrender test waits for the Backend's answer with awaitAnswer. It checks a known id, whose
 * licence values become extras, and an unknown one, which must get "No Record Found" and start
 * nothing.
 */
package com.weldazo.customer_care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.weldazo.customer_care.HistoryActvity.HistoryActivity;
import com.weldazo.customer_care.MainActivity.MainActivity;
import com.weldazo.customer_care.SurrenderActivity.SurrenderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ScreenTest {

    private MainActivity typed(String swid) {
        MainActivity main = open(MainActivity.class, new Intent());
        ((EditText) main.findViewById(R.id.edswid)).setText(swid);
        return main;
    }

    @Test
    public void aScreenButtonKeepsTheIdAndStartsThatScreen() {
        // The spaces around the id check that it is trimmed both when saved and when a newly
        // opened home screen refills its field.
        MainActivity main = typed(" 1003 ");
        tap(main.findViewById(R.id.btnhistory));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1003", PreferenceManager.getDefaultSharedPreferences(main).getString("swid", null));
        assertEquals("1003", ((EditText) open(MainActivity.class, new Intent()).findViewById(R.id.edswid)).getText().toString());
    }

    @Test
    public void surrenderStartsWithTheCustomersLicenceValues() throws Exception {
        MainActivity main = typed("1001");
        tap(main.findViewById(R.id.btnsurrender));
        awaitAnswer();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SurrenderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13", next.getStringExtra("version"));
        assertEquals("250", next.getStringExtra("spoint"));
        assertEquals("D", next.getStringExtra("ver_d"));
        assertEquals("Jewellery ERP", next.getStringExtra("product"));

        // A second home screen is used. Its getNextStartedActivity must be null because an empty
        // licence answer only raises a toast.
        main = typed("9999");
        tap(main.findViewById(R.id.btnsurrender));
        awaitAnswer();
        assertEquals("No Record Found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anEmptyIdIsRefused() {
        MainActivity main = typed("");
        // The status button stands for all five, because the empty check runs before the button id
        // is looked at.
        tap(main.findViewById(R.id.btnstatus));
        assertEquals("Please enter your software id", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
