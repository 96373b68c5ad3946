/*
 * Has no assertions and only prints. button finds the control to tap by a depth-first search of
 * the view tree. start then loops over the activities each screen starts, with awaitAnswer between
 * screens. print walks the final screen's views, expanding list adapters row by row, before the
 * latest toast and any open alert dialog are written out.
 */
package com.weldazo.customer_care;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (see README): with the backend stand-in running, launches the manifest's launcher activity,
 * types -Dswid, taps the button named by -Dtap, follows the screens it starts and prints what the last one shows.
 * Its name keeps it out of a plain `mvn test`.
 */
public class StartApp extends ScreenTest {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The start screen is resolved from the manifest rather than named, so it is whichever
        // activity is marked as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        ((EditText) screen.findViewById(R.id.edswid)).setText(System.getProperty("swid", ""));
        // The label match ignores case, so -Dtap=status finds a "Status" button. An unmatched
        // label gives null, and tap then throws.
        tap(button(screen.getWindow().getDecorView(), System.getProperty("tap", "Status")));
        awaitAnswer();
        // getNextStartedActivity consumes each intent, so the loop ends when the latest screen
        // started nothing. The update step waits for the new screen's own request before checking
        // again.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; awaitAnswer()) {
            screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        System.out.println("== " + screen.getTitle());
        print(screen.findViewById(android.R.id.content));
        // The toast shadow keeps the latest toast of the whole run, so the printed one may have
        // come from an earlier screen.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
        }
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(text)) {
            return (Button) view;
        }
        // Children are searched depth-first in order, so the first matching button in layout order
        // wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void print(View view) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> rows = ((RecyclerView) view).getAdapter();
            for (int i = 0; i < rows.getItemCount(); i++) {
                // A fresh holder is bound for every position instead of reading laid-out children,
                // so rows outside the visible area are printed too.
                RecyclerView.ViewHolder row = rows.createViewHolder((RecyclerView) view, rows.getItemViewType(i));
                rows.bindViewHolder(row, i);
                print(row.itemView);
                System.out.println("--");
            }
        } else if (view instanceof AdapterView) {
            Adapter items = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                // AdapterView items are printed with each item's toString, not through their
                // views.
                System.out.println("* " + items.getItem(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
    }
}
