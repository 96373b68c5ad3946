/*
 * Robolectric tests of the surrender flow. SurrenderActivity is opened with licence extras like
 * those MainActivity sends, and the types it offers are read from its spinner. A chosen type is
 * followed through the confirmation dialog into ConfirmOTP. There the OTP the Backend generated is
 * read back; a wrong code is tried first, then the right one, and the Backend's surrender list is
 * checked. The other tests cover the case that goes straight to ConfirmOTP and the refusal when
 * offline.
 */
package com.weldazo.customer_care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.weldazo.customer_care.ConfirmOTP.ConfirmOTP;
import com.weldazo.customer_care.SurrenderActivity.SurrenderActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SurrenderTest extends ScreenTest {

    /**
     * product is fixed. version, spoint and ver_d are the values these tests vary to change which
     * surrender types appear.
     */
    private static Intent extras(String version, String spoint, String verD) {
        return new Intent().putExtra("version", version).putExtra("spoint", spoint).putExtra("ver_d", verD).putExtra("product", "Jewellery ERP");
    }

    private static List<Object> offered(Spinner spinner) {
        List<Object> types = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            types.add(spinner.getItemAtPosition(i));
        }
        return types;
    }

    @Test
    public void chosenTypeGoesThroughTheDialogAndTheOtpToAConfirmedSurrender() throws Exception {
        swid("1001");
        SurrenderActivity surrender = open(SurrenderActivity.class, extras("13", "250", "D"));
        Spinner spinner = (Spinner) surrender.findViewById(R.id.spinner);
        // With ver_d "D" and spoint "250", all four types are offered. With "N" and "0", only two
        // are, as the last test shows.
        assertEquals(List.of("General", "Daily", "Book", "SPoint"), offered(spinner));
        // Position 2 is "Book", which must reach ConfirmOTP as comtype "3" here.
        spinner.setSelection(2);
        tap(surrender.findViewById(R.id.btn_surrender));
        android.app.AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to Surrender?", shadowOf(sure).getMessage().toString());
        tap(sure.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent next = shadowOf(surrender).getNextStartedActivity();
        assertEquals(ConfirmOTP.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("comtype"));

        ConfirmOTP confirm = open(ConfirmOTP.class, next);
        awaitAnswer();
        assertEquals("OTP sent to your registered mobile number", ShadowToast.getTextOfLatestToast());
        // The code is read only after awaitAnswer, because the Backend stores it while answering
        // the send request.
        String otp = backend.otp("1001");
        EditText entry = (EditText) confirm.findViewById(R.id.edotp);

        tap(confirm.findViewById(R.id.btnconfirm));
        assertEquals("Please enter the OTP", ShadowToast.getTextOfLatestToast());

        // Picks a six-digit code sure to differ from the real one: if the drawn code is "000000",
        // "000001" is sent instead.
        entry.setText(otp.equals("000000") ? "000001" : "000000");
        tap(confirm.findViewById(R.id.btnconfirm));
        awaitAnswer();
        assertEquals("Wrong OTP, please try again", ShadowToast.getTextOfLatestToast());
        // A wrong code must not record a surrender or use up the stored code, since the right code
        // is still accepted below.
        assertTrue(backend.surrenders.isEmpty());

        entry.setText(otp);
        tap(confirm.findViewById(R.id.btnconfirm));
        awaitAnswer();
        assertEquals("Your surrender request is confirmed", ShadowToast.getTextOfLatestToast());
        // The Backend records "<swid> <comtype>", so this checks that both the saved id and the
        // type reached it.
        assertEquals(List.of("1001 3"), backend.surrenders);
    }

    @Test
    public void onlyGeneralGoesStraightToConfirmOtp() {
        swid("1002");
        SurrenderActivity surrender = open(SurrenderActivity.class, extras("05", "0", ""));
        // There is no tap here: with only General available, ConfirmOTP was already started during
        // setup and the screen finishes itself.
        Intent next = shadowOf(surrender).getNextStartedActivity();
        assertEquals(ConfirmOTP.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("comtype"));
        assertTrue(surrender.isFinishing());
    }

    @Test
    public void offlineSurrenderIsRefused() {
        swid("1003");
        SurrenderActivity surrender = open(SurrenderActivity.class, extras("22", "0", "N"));
        assertEquals(List.of("General", "Book"), offered((Spinner) surrender.findViewById(R.id.spinner)));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network is what makes the later tap refuse with a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Cleared so that the assertion below can only see a toast raised by the tap.
        ShadowToast.reset();
        tap(surrender.findViewById(R.id.btn_surrender));
        assertEquals("You are not connected to Internet", ShadowToast.getTextOfLatestToast());
        // No confirmation dialog may open while offline.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
