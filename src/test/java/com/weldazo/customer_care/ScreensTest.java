/*
 * Robolectric tests of the status, history, licence and feedback screens against the Backend. Each
 * test saves an id with swid, opens the screen, waits for its request with awaitAnswer and checks
 * the text shown. A known id checks the filled-in values. An unknown one checks the "No Record
 * Found" or "No Previos Data" fallback. The last test points the proxy at a closed port to get the
 * "Error!!!" dialog.
 */
package com.weldazo.customer_care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.weldazo.customer_care.FeedbackActivity.FeedbackActivity;
import com.weldazo.customer_care.HistoryActvity.HistoryActivity;
import com.weldazo.customer_care.LicenceinfoActivity.LicenceinfoActivity;
import com.weldazo.customer_care.StatusActivity.StatusActivity;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends ScreenTest {

    /**
     * Reads a TextView's text by id; a view of another type makes the cast throw
     * ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void statusShowsTheLatestComplaintOrNoPreviousData() throws Exception {
        swid("1001");
        StatusActivity status = open(StatusActivity.class, new Intent());
        awaitAnswer();
        // The expected strings include the arrow prefix and spacing the screen puts before each
        // value, so they must match it character for character.
        assertEquals("->       C-1107", text(status, R.id.fname));
        assertEquals("->      Open", text(status, R.id.lname));
        assertEquals("->      Meena", text(status, R.id.email));
        assertEquals("->      2026-11-02", text(status, R.id.uname));

        swid("1002");
        status = open(StatusActivity.class, new Intent());
        awaitAnswer();
        assertEquals("->       No Previos Data", text(status, R.id.fname));
    }

    @Test
    public void historyListsEveryComplaintOrNoRecord() throws Exception {
        swid("1001");
        HistoryActivity history = open(HistoryActivity.class, new Intent());
        awaitAnswer();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());
        // Only rows the RecyclerView has laid out exist as children, so the test requires two of
        // the three and reads no further.
        assertTrue(list.getChildCount() >= 2);
        assertEquals("C-1041", ((TextView) list.getChildAt(0).findViewById(R.id.complaint)).getText().toString());
        assertEquals("Daily backup fails", ((TextView) list.getChildAt(1).findViewById(R.id.problem)).getText().toString());

        swid("1002");
        open(HistoryActivity.class, new Intent());
        awaitAnswer();
        assertEquals("No Record Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void licenceInfoShowsValuesAndModuleFlags() throws Exception {
        swid("1001");
        LicenceinfoActivity licence = open(LicenceinfoActivity.class, new Intent());
        awaitAnswer();
        // The values are the licence entries the Backend holds for id 1001.
        assertEquals("-->       1001", text(licence, R.id.fname));
        assertEquals("-->      13", text(licence, R.id.lname));
        assertEquals("-->       250", text(licence, R.id.spoint));
        TextView regular = (TextView) licence.findViewById(R.id.tagging);
        TextView girvi = (TextView) licence.findViewById(R.id.girvi);
        assertEquals("-->      Enable", regular.getText().toString());
        // Colours are compared as resolved ints: an enabled module must show dgrey and a disabled
        // one lgrey.
        assertEquals(licence.getResources().getColor(R.color.dgrey), regular.getCurrentTextColor());
        assertEquals("-->      Disable", girvi.getText().toString());
        assertEquals(licence.getResources().getColor(R.color.lgrey), girvi.getCurrentTextColor());

        swid("9999");
        open(LicenceinfoActivity.class, new Intent());
        awaitAnswer();
        assertEquals("No Record Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSentOrRefusedWhenEmpty() throws Exception {
        swid("1003");
        FeedbackActivity feedback = open(FeedbackActivity.class, new Intent());
        // Tapped before any text is typed, so the refusal must happen without any request reaching
        // the Backend.
        tap(feedback.findViewById(R.id.btnfeedback));
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.feedback.isEmpty());

        ((EditText) feedback.findViewById(R.id.EditTextFeedbackBody)).setText("Quick support, thanks");
        tap(feedback.findViewById(R.id.btnfeedback));
        awaitAnswer();
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The Backend records feedback as "<swid>: <text>", so this also checks that the saved id
        // went out with the form.
        assertEquals("1003: Quick support, thanks", backend.feedback.get(0));
    }

    @Test
    public void unreachableBackendShowsTheErrorDialog() throws Exception {
        // A socket bound to port 0 and closed at once leaves a port with no listener. The
        // connection is refused, so Volley's error listener runs.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        swid("1001");
        open(StatusActivity.class, new Intent());
        // awaitAnswer still works here because the progress dialog is dismissed in
        // onErrorResponse, after the error dialog is shown.
        awaitAnswer();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("Error!!!", shadowOf(error).getTitle().toString());
    }
}
