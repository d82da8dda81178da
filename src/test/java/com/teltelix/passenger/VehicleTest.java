/*
 * Drives the home page's vehicle picker through Robolectric, with each test signing in under its
 * own mobile number. A test opens the vehicles dialog from MainActivity, taps its add button, and
 * catches the started intent to run AddVehicles by hand. It fills the year, make and model
 * spinners or the typed fields and saves. It then checks either the vehicle name shown on the home
 * page or the dialog's list, removing rows there after the confirmation alert. The vehicles and
 * choose helpers wait for the dialog or a spinner's items, because these appear only once the
 * server's answer reaches the app.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.SessionManager;
import com.teltelix.passenger.main.AddVehicles;
import com.teltelix.passenger.main.HomePageFragment;
import com.teltelix.passenger.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J24: the home page's vehicles: the list, adding one in AddVehicles, picking and removing one. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    private MainActivity main;
    private HomePageFragment home;

    /**
     * Sets main to the started MainActivity and home to the fragment it shows, so any test using
     * main must call this first; the last two tests sign in and start their activities themselves
     * instead.
     */
    private void home(String mobile) throws Exception {
        AppHost.signIn(mobile, "Test Passenger");
        main = AppHost.startMain();
        home = (HomePageFragment) AppHost.shown(main);
    }

    /** The vehicles dialog the home page shows once getUserVehicles answers. */
    private RecyclerView vehicles() {
        // A one-element array, because the lambda may not assign a local variable but can store
        // the dialog it finds into an array slot.
        Dialog[] shown = new Dialog[1];
        // The result of the wait is ignored: if it runs out with no dialog, shown[0] is null and
        // the return line throws NullPointerException, failing the test there.
        AppHost.waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && shown[0].findViewById(R.id.vehicles_list) != null, 10000);
        return shown[0].findViewById(R.id.vehicles_list);
    }

    /**
     * Picks item in the spinner with the given id once its list holds it. Only a match past row 0
     * counts, so an item sitting at row 0 would make the wait, and the test, fail.
     */
    private static void choose(AddVehicles add, int spinner, String item) {
        Spinner s = add.findViewById(spinner);
        assertTrue(AppHost.waitFor(() -> s.getAdapter() != null && indexOf(s, item) > 0, 10000));
        // Robolectric's setSelection(int) calls the listener itself besides the layout's own call,
        // which would send each fetch twice; the two-argument form leaves only the layout's.
        s.setSelection(indexOf(s, item), false);
        AppHost.waitFor(() -> true, 200);
    }

    /**
     * Linear search for the first row equal to item, or -1 when none is. Callers check for a
     * non-null adapter first, because getAdapter() is read on every pass.
     */
    private static int indexOf(Spinner s, String item) {
        for (int i = 0; i < s.getAdapter().getCount(); i++) if (item.equals(s.getAdapter().getItem(i))) return i;
        return -1;
    }

    @Test
    public void addAVehicleAndPickIt() throws Exception {
        home("55517001");
        main.findViewById(R.id.rl_confirm_vehicles_layout).performClick();
        RecyclerView list = vehicles();
        // A fresh account has no vehicles, so the first dialog opens on an empty list.
        assertEquals(0, list.getAdapter().getItemCount());
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.add_vehicle).performClick();
        // Robolectric only records the intent; AppHost.start then creates AddVehicles from it.
        Intent start = shadowOf(main).getNextStartedActivity();
        AddVehicles add = AppHost.start(AddVehicles.class, start);
        // Year, then make, then model: choose waits for each list to hold the wanted item, which
        // it does only after the previous spinner's selection has sent its fetch.
        choose(add, R.id.sp_year, "2018");
        choose(add, R.id.sp_make, "Toyota");
        choose(add, R.id.sp_model, "Camry");
        ((EditText) add.findViewById(R.id.color)).setText("White");
        add.findViewById(R.id.add_vehicle).performClick();
        // A successful save finishes AddVehicles, which is the only sign the test waits for.
        assertTrue(AppHost.waitFor(add::isFinishing, 10000));
        TextView chosen = main.findViewById(R.id.tv_confirm_vehicles_name);
        // The chosen vehicle is shown as year, make, model and colour joined by spaces: 2018,
        // Toyota, Camry and White give "2018 Toyota Camry White".
        assertEquals("2018 Toyota Camry White", chosen.getText().toString());

        // Robolectric does not deliver activity results by itself, so AddVehicles' result intent
        // is handed to MainActivity by hand, and the vehicles dialog then opens again.
        shadowOf(main).receiveResult(start, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        RecyclerView again = vehicles();
        assertTrue(AppHost.waitFor(() -> again.getChildCount() == 1, 10000));
        // Clearing the name first proves that the row click below is what writes it back.
        chosen.setText("");
        again.getChildAt(0).findViewById(R.id.root_rl).performClick();
        assertEquals("2018 Toyota Camry White", chosen.getText().toString());
    }

    /** A vehicle typed by hand, then removed from the list after the confirmation. */
    @Test
    public void typeAVehicleThenRemoveIt() throws Exception {
        home("55517002");
        SessionManager session = new SessionManager(main);
        main.findViewById(R.id.rl_confirm_vehicles_layout).performClick();
        vehicles();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.add_vehicle).performClick();
        AddVehicles add = AppHost.start(AddVehicles.class, shadowOf(main).getNextStartedActivity());
        // Switches AddVehicles to typed make and model; the year still comes from its spinner.
        add.findViewById(R.id.add_man_auto).performClick();
        choose(add, R.id.sp_year, "2016");
        ((EditText) add.findViewById(R.id.make)).setText("Lada");
        ((EditText) add.findViewById(R.id.model)).setText("Niva");
        ((EditText) add.findViewById(R.id.color)).setText("Green");
        add.findViewById(R.id.add_vehicle).performClick();
        assertTrue(AppHost.waitFor(add::isFinishing, 10000));

        // No result is passed back this time, so the dialog is reopened from the home page's
        // button.
        main.findViewById(R.id.rl_confirm_vehicles_layout).performClick();
        RecyclerView list = vehicles();
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 1, 10000));
        // A list row shows year, make and model but not the colour, unlike the home page's name.
        assertEquals("2016 Lada Niva", ((TextView) list.getChildAt(0).findViewById(R.id.vehicle_data_tv)).getText().toString());
        list.getChildAt(0).findViewById(R.id.remove_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 0, 10000));
        // Asks the server directly, proving the removal reached it and not only the adapter.
        assertEquals(0, AppHost.post("getUserVehicles", new JSONObject().put("ent_sess_token", session.getSessionToken()))
                .getJSONArray("vehicledata").length());
    }

    /** Two removals confirmed before the first answer each take their own vehicle. */
    @Test
    public void removeTwoBeforeTheFirstAnswer() throws Exception {
        AppHost.signIn("55517004", "Test Passenger");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The three vehicles go straight to the server before MainActivity starts, so the dialog
        // loads them all at once.
        for (String model : new String[]{"Camry", "Corolla", "Yaris"})
            AppHost.post("addMakeModel", new JSONObject().put("ent_sess_token", session.getSessionToken())
                    .put("ent_year", "2018").put("ent_make", "Toyota").put("ent_model", model).put("ent_color", "White"));
        main = AppHost.startMain();
        main.findViewById(R.id.rl_confirm_vehicles_layout).performClick();
        RecyclerView list = vehicles();
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 3, 10000));
        // Removes rows 0 and 2 (Camry and Yaris), leaving Corolla only if the second removal takes
        // the vehicle that row 2 showed when it was tapped.
        for (int row : new int[]{0, 2}) {
            list.getChildAt(row).findViewById(R.id.remove_iv).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Thread.sleep(500); // the server answers; the app hears of it only when its looper runs
        }
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1, 10000));
        assertEquals("2018 Toyota Corolla", ((TextView) list.getChildAt(0).findViewById(R.id.vehicle_data_tv)).getText().toString());
    }

    /** What AddVehicles says of a missing entry, in the typed mode and in the spinner mode. */
    @Test
    public void missingEntries() throws Exception {
        AppHost.signIn("55517003", "Test Passenger");
        // AddVehicles runs alone here, started with the MY_VEHICLE extra and without MainActivity.
        AddVehicles add = AppHost.start(AddVehicles.class, new Intent().putExtra("MY_VEHICLE", true));
        add.findViewById(R.id.add_man_auto).performClick();
        add.findViewById(R.id.add_vehicle).performClick();
        // In typed mode, an empty form is reported with an alert asking for the year.
        assertEquals("Please enter a year", alert());
        choose(add, R.id.sp_year, "2018");
        add.findViewById(R.id.add_vehicle).performClick();
        // With a year chosen, the missing make appears as the make field's error, not as an alert.
        assertEquals(add.getString(R.string.entry_make), String.valueOf(((EditText) add.findViewById(R.id.make)).getError()));

        // back in the spinner mode the years are fetched anew: pick from the new list
        Spinner years = add.findViewById(R.id.sp_year);
        // The old adapter is kept so that the wait can tell when switching modes has loaded a new
        // year list.
        Object before = years.getAdapter();
        add.findViewById(R.id.add_man_auto).performClick();
        assertTrue(AppHost.waitFor(() -> years.getAdapter() != before, 10000));
        // In spinner mode each save reports the first empty spinner, in the order year, make,
        // model, so picking the reported one moves the next message along.
        String[] missing = {"Please enter a Year", "Please enter the Make", "Please enter a Model"};
        int[] spinners = {R.id.sp_year, R.id.sp_make, R.id.sp_model};
        String[] picks = {"2018", "Toyota", "Camry"};
        for (int i = 0; i < 3; i++) {
            add.findViewById(R.id.add_vehicle).performClick();
            assertEquals(missing[i], alert());
            choose(add, spinners[i], picks[i]);
        }
        add.findViewById(R.id.add_vehicle).performClick();
        // Once all three spinners are set, the missing colour is shown as a field error.
        assertEquals(add.getString(R.string.entry_colour), String.valueOf(((EditText) add.findViewById(R.id.color)).getError()));

        // another make: the model chosen for the last one is gone
        ((EditText) add.findViewById(R.id.color)).setText("White");
        // Dismissing the last alert means a showing alert after the next save must be a new one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        choose(add, R.id.sp_make, "Nissan");
        Spinner models = add.findViewById(R.id.sp_model);
        assertTrue(AppHost.waitFor(() -> indexOf(models, "Patrol") > 0, 10000));
        AppHost.waitFor(() -> true, 200);
        add.findViewById(R.id.add_vehicle).performClick();
        // Changing the make from Toyota to Nissan cleared the Camry model, so the save asks for a
        // model again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Please enter a Model", alert());
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
