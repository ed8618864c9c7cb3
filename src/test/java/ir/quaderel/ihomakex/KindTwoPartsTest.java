/*
 * Robolectric tests of parts2 for a kind-2 building: its parts, its unassigned devices, and moving
 * a sensor from the sensors screen. Each test starts from the registration reply, which stores
 * expansion channels in systemDbs and sensors without a part in systemDb. The helpers drive
 * dialogs: tap lays out a grid, clicks an item, runs the main looper and returns the latest
 * dialog; pick and press also idle the looper so listeners and posted work run before assertions.
 * After a save parts2 restarts itself, so the helpers return the newly launched screen. Each
 * part's system string, such as "1Sys1T1H", lists the device types assigned to it, and the tests
 * check that it grows, shrinks and is renumbered.
 */
package ir.quaderel.ihomakex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.quaderel.ihomakex.activities.parts2;
import ir.quaderel.ihomakex.activities.segments;
import ir.quaderel.ihomakex.activities.sensors;
import ir.quaderel.ihomakex.models.SystemTableDb;
import ir.quaderel.ihomakex.models.SystemTableDbs;
import ir.quaderel.ihomakex.models.database.partDb;
import ir.quaderel.ihomakex.models.database.systemDb;
import ir.quaderel.ihomakex.models.database.systemDbs;
import ir.quaderel.ihomakex.models.partTable;

import static ir.quaderel.ihomakex.AppTestSupport.app;
import static ir.quaderel.ihomakex.AppTestSupport.launch;
import static ir.quaderel.ihomakex.AppTestSupport.nextStarted;
import static ir.quaderel.ihomakex.AppTestSupport.receiveSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** parts2 of a kind-2 building: its parts, its unassigned devices, and moving a sensor in sensors. */
@RunWith(RobolectricTestRunner.class)
public class KindTwoPartsTest {
    /**
     * This stored number has no country code, and replies must come from it to be read.
     */
    private static final String PHONE = "09121234567";
    /**
     * Worked example: EX1 yields channels EX11 to EX14, EG2 stays EG2, T2 yields sensors T1 and
     * T2, and H1 yields H1.
     */
    private static final String REPLY = "SysEX1EG2-T2H1";

    /** As login leaves the preferences before the controller answers, then the registration reply. */
    private static parts2 register() {
        // Leaves the preferences as login does, then replays the controller's answer.
        app().getSharedPreferences("parts", Context.MODE_PRIVATE).edit().putString("number", PHONE)
                .putString("samane", "Farm").putString("samanekind", "2").putString("newNum", "ok").commit();
        return reply();
    }

    private static parts2 reply() {
        receiveSms(PHONE, REPLY);
        return launchNext(parts2.class);
    }

    private static <T extends Activity> T launchNext(Class<T> type) {
        Intent started = nextStarted();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return launch(started);
    }

    /**
     * 3000 pixels of height give every device item a view holder; findViewHolderForAdapterPosition
     * returns null for items that are not laid out.
     */
    private static RecyclerView laidOut(Activity screen, int id) {
        RecyclerView grid = screen.findViewById(id);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 3000);
        return grid;
    }

    private static List<String> grid(Activity screen, int id) {
        RecyclerView grid = laidOut(screen, id);
        List<String> shown = new ArrayList<>();
        // Without an adapter the loop ends at once and the grid reads as empty.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getItemCount(); i++) {
            shown.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.info_text)).getText().toString());
        }
        return shown;
    }

    private static Dialog tap(Activity screen, int id, int position, boolean longPress) {
        View item = laidOut(screen, id).findViewHolderForAdapterPosition(position).itemView;
        if (longPress) item.performLongClick(); else item.performClick();
        // Idling the main looper lets the click's dialog or toast appear before it is read.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog dialog, int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    private static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static parts2 addPart(parts2 screen, String name) {
        // setting21 opens the add-part dialog; confirming restarts parts2.
        screen.findViewById(R.id.setting21).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.partchangeNameEtxt, name);
        press(dialog, R.id.partchangeNameBtn);
        return launchNext(parts2.class);
    }

    /** Taps an unassigned expansion, names it, picks a part and a type (spinner positions) and confirms. */
    private static parts2 assignExpansion(parts2 screen, int position, String name, int part, int type) {
        Dialog dialog = tap(screen, R.id.recyclerViewdevs, position, false);
        type(dialog, R.id.syschangeNameEtxts, name);
        pick(dialog, R.id.spnpartchoosersys, part);
        pick(dialog, R.id.spnpartchooserType, type);
        press(dialog, R.id.syschangesNameBtns);
        return launchNext(parts2.class);
    }

    private static parts2 assignSensor(parts2 screen, int position, String name, int part) {
        Dialog dialog = tap(screen, R.id.recyclerViewdevs, position, false);
        type(dialog, R.id.partchangeNameEtxts, name);
        pick(dialog, R.id.spnpartchooser, part);
        press(dialog, R.id.partchangesNameBtns);
        return launchNext(parts2.class);
    }

    private static List<partTable> parts() {
        return new partDb(app()).getAllParts();
    }

    private static SystemTableDbs expansion(String name) {
        // Finds a row by name, failing the test if there is none.
        for (SystemTableDbs row : new systemDbs(app()).getAllSystems()) if (row.getName().equals(name)) return row;
        throw new AssertionError("no expansion " + name);
    }

    private static SystemTableDb sensor(String name) {
        for (SystemTableDb row : new systemDb(app()).getAllSystems()) if (row.getName().equals(name)) return row;
        throw new AssertionError("no sensor " + name);
    }

    private static String string(int id) {
        return app().getString(id);
    }

    @Test
    public void registrationReplyListsAndStoresTheDevicesAndATapAsksForAPartFirst() {
        parts2 screen = register();
        String t = string(R.string.temperatureSensor), h = string(R.string.humiditySensor);
        // Expansion channels come first by code, then the sensors by label, in stored order.
        assertEquals(Arrays.asList("EX11", "EX12", "EX13", "EX14", "EG2", t, t, h), grid(screen, R.id.recyclerViewdevs));
        assertEquals(new ArrayList<String>(), grid(screen, R.id.recyclerViewparts1));
        // With no parts the empty hint is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nopatrs).getVisibility());
        assertEquals("Farm", ((TextView) screen.findViewById(R.id.samaneNamepart2)).getText().toString());
        List<String> codes = new ArrayList<>();
        for (SystemTableDbs row : new systemDbs(app()).getAllSystems()) {
            // Every stored device belongs to building "1", and expansions have no type until
            // assigned.
            assertEquals("1", row.getBuilding());
            assertEquals("", row.getType());
            codes.add(row.getCode());
        }
        for (SystemTableDb row : new systemDb(app()).getAllSystems()) {
            assertEquals("", row.getPart());
            codes.add(row.getType() + ":" + row.getCode());
        }
        assertEquals(Arrays.asList("EX11", "EX12", "EX13", "EX14", "EG2", "T:T1", "T:T2", "H:H1"), codes);
        tap(screen, R.id.recyclerViewdevs, 5, false);
        // Position 5 is the first temperature sensor; with no part to put it in, tapping it only
        // shows a toast.
        assertEquals(string(R.string.nopartAddone), ShadowToast.getTextOfLatestToast());
        // A code other than EX, EI or EG is skipped, and the rest is still read.
        receiveSms(PHONE, "SysEZ1EG3-T1");
        // After the new reply the grid shows only EG3 and one temperature sensor; EZ1 adds
        // nothing.
        assertEquals(Arrays.asList("EG3", t), grid(launchNext(parts2.class), R.id.recyclerViewdevs));
    }

    @Test
    public void addPartStoresItEmptyNameIsRefusedAndAnEmptyPartDoesNotOpen() {
        parts2 screen = register();
        screen.findViewById(R.id.setting21).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog, R.id.partchangeNameBtn);
        // An empty name is refused with a field error and no part is stored.
        assertEquals(string(R.string.emptyName), ((EditText) dialog.findViewById(R.id.partchangeNameEtxt)).getError().toString());
        assertTrue(parts().isEmpty());

        screen = addPart(screen, "Hall");
        partTable hall = parts().get(0);
        // A new part gets number "1", an empty system string and isConfig "true".
        assertEquals(Arrays.asList("Hall", "1", "", "true"), Arrays.asList(hall.getName(), hall.getNumber(), hall.getSystem(), hall.getIsConfig()));
        assertEquals(Arrays.asList("Hall"), grid(screen, R.id.recyclerViewparts1));
        assertEquals(8, grid(screen, R.id.recyclerViewdevs).size());
        // Adding a part hides the empty hint and leaves all eight devices unassigned.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.nopatrs).getVisibility());
        tap(screen, R.id.recyclerViewparts1, 0, false);
        // A part with an empty system string does not open and shows a toast instead.
        assertEquals(string(R.string.nosysSens), ShadowToast.getTextOfLatestToast());
        // A sensor confirmed without a part stays unassigned.
        press(tap(screen, R.id.recyclerViewdevs, 5, false), R.id.partchangesNameBtns);
        assertEquals(string(R.string.partlay_choose_part), ShadowToast.getTextOfLatestToast());
        assertEquals("", sensor(string(R.string.temperatureSensor)).getPart());
    }

    @Test
    public void renameKeepsThePartsStringAndDeleteRemovesThePartWithItsDevices() {
        parts2 screen = addPart(addPart(register(), "Hall"), "Barn");
        // Hall becomes part 1 with the T sensor Inside, and Barn part 2 with the H sensor Humid.
        screen = assignSensor(screen, 5, "Inside", 1);
        screen = assignSensor(screen, 6, "Humid", 2);

        // A long press opens the part options; partchNameBtn leads to the rename dialog.
        press(tap(screen, R.id.recyclerViewparts1, 0, true), R.id.partchNameBtn);
        Dialog rename = ShadowDialog.getLatestDialog();
        type(rename, R.id.partchangeNameEtxt, "Hall 2");
        press(rename, R.id.partchangeNameBtn);
        assertEquals("Hall 2", parts().get(0).getName());
        // Renaming leaves the system string as it was.
        assertEquals("1Sys1T", parts().get(0).getSystem());
        screen = launchNext(parts2.class);
        assertEquals(Arrays.asList("Hall 2", "Barn"), grid(screen, R.id.recyclerViewparts1));

        // A sensor of another building in its part 1 is not this building's to delete.
        new systemDb(app()).insertSystem("9", "1", "T", "Other", 0, "", "", "20.0", "", "", "T1");
        // Deleting Hall leaves 3 of the 4 sensor rows: T2, Humid and Other; only Inside is
        // removed.
        press(tap(screen, R.id.recyclerViewparts1, 0, true), R.id.partdelBtn);
        assertEquals(1, parts().size());
        assertEquals("Barn", parts().get(0).getName());
        assertEquals(3, new systemDb(app()).getAllSystems().size());
        assertEquals("9", sensor("Other").getBuilding());
        // Barn moves up to row 1, and so do its sensor and its system string.
        assertEquals("1", sensor("Humid").getPart());
        // Barn's "2Sys2H" becomes "1Sys1H" when it moves to number 1.
        assertEquals("1Sys1H", parts().get(0).getSystem());
        // Deleting finishes this screen and starts a fresh parts2.
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("Barn"), grid(launchNext(parts2.class), R.id.recyclerViewparts1));
    }

    @Test
    public void assignExpansionStoresPartTypeAndNameAndExtendsThePartsString() {
        parts2 screen = addPart(register(), "Hall");
        // Without a type nothing is saved.
        Dialog dialog = tap(screen, R.id.recyclerViewdevs, 0, false);
        pick(dialog, R.id.spnpartchoosersys, 1);
        press(dialog, R.id.syschangesNameBtns);
        // Confirming without a type shows a toast and leaves EX11's type empty.
        assertEquals(string(R.string.partlay_choose_type), ShadowToast.getTextOfLatestToast());
        assertEquals("", expansion("EX11").getType());
        // Type position 1 stores type "I" with the matching image.
        screen = assignExpansion(screen, 0, "Pump", 1, 1);
        SystemTableDbs pump = expansion("Pump");
        assertEquals(Arrays.asList("1", "1", "I", "CA", string(R.string.manualMode), string(R.string.off), "EX11"),
                Arrays.asList(pump.getBuilding(), pump.getPart(), pump.getType(), pump.getModes(), pump.getCurrentState(), pump.getOnOff(), pump.getCode()));
        assertEquals(R.drawable.iz, pump.getImage());
        // The part's string gains "1I" after its "1Sys" header.
        assertEquals("1Sys1I", parts().get(0).getSystem());
        List<String> devices = grid(screen, R.id.recyclerViewdevs);
        // An assigned channel leaves the devices grid: 8 items become 7.
        assertEquals(7, devices.size());
        assertFalse(devices.contains("EX11"));

        // A window (the last type) is stored closed, and a second type is added to the part's string.
        assignExpansion(screen, 0, "Window", 1, 14);
        assertEquals("G", expansion("Window").getType());
        assertEquals(string(R.string.close), expansion("Window").getOnOff());
        // A second type is appended as "1G" rather than replacing "1I".
        assertEquals("1Sys1I1G", parts().get(0).getSystem());
    }

    @Test
    public void assignSensorRightAfterAReplyStoresItsPartCodeAndImage() {
        addPart(register(), "Hall");
        // Receiving the registration reply again keeps the existing part.
        parts2 screen = reply();
        assertEquals(Arrays.asList("Hall"), grid(screen, R.id.recyclerViewparts1));
        screen = assignSensor(screen, 5, "Inside", 1);
        SystemTableDb inside = sensor("Inside");
        // A newly assigned sensor keeps its code T1 and starts with the reading "00.0".
        assertEquals(Arrays.asList("1", "1", "T", "T1", "00.0"),
                Arrays.asList(inside.getBuilding(), inside.getPart(), inside.getType(), inside.getCode(), inside.getOnOff()));
        assertEquals(R.drawable.temperture, inside.getImage());
        assertEquals("1Sys1T", parts().get(0).getSystem());
        List<String> devices = grid(screen, R.id.recyclerViewdevs);
        assertEquals(15, devices.size());
        // After the second reply, 15 devices are listed and the assigned sensor is not among them.
        assertFalse(devices.contains("Inside"));
    }

    @Test
    public void firstReadingOfAPartStoresItsSensors() {
        register();
        // A reading for part 1 that arrives before any sensor is assigned still stores two rows
        // for that part.
        receiveSms(PHONE, "1T0125.31T0226.1");
        launchNext(sensors.class);
        List<String> stored = new ArrayList<>();
        for (SystemTableDb row : new systemDb(app()).getAllSystems())
            if (row.getPart().equals("1")) stored.add(row.getOnOff() + "|" + row.getCode());
        // Those rows hold the reading values and have empty codes.
        assertEquals(Arrays.asList("25.3|", "26.1|"), stored);
    }

    @Test
    public void openPartShowsItsContentAndSensorsMovesASensorToAnotherPart() {
        parts2 screen = addPart(addPart(register(), "Hall"), "Barn");
        screen = assignSensor(screen, 5, "Inside", 1);
        screen = assignSensor(screen, 6, "Humid", 2);

        tap(screen, R.id.recyclerViewparts1, 0, false);
        Intent opened = nextStarted();
        assertEquals(segments.class.getName(), opened.getComponent().getClassName());
        // Tapping a part opens its content with the part's system string in "body".
        assertEquals("1Sys1T", opened.getStringExtra("body"));
        segments part = launch(opened);
        tap(part, R.id.recyclerView, 0, false);
        sensors list = launchNext(sensors.class);

        Dialog dialog = tap(list, R.id.sensorlist, 0, false);
        assertEquals("Inside", ((EditText) dialog.findViewById(R.id.partchangeNameEtxts)).getText().toString());
        // The dialog opens with the sensor's current name and its part (position 1 is part 1).
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.spnpartchooser)).getSelectedItemPosition());
        pick(dialog, R.id.spnpartchooser, 2);
        press(dialog, R.id.partchangesNameBtns);
        assertEquals("2", sensor("Inside").getPart());
        // Moving Inside to part 2 appends "2T" to Barn's string and drops "1T" from Hall's,
        // leaving "1Sys".
        assertEquals("2Sys2H2T", parts().get(1).getSystem());
        assertEquals("1Sys", parts().get(0).getSystem());
        Intent reopened = nextStarted();
        assertEquals(sensors.class.getName(), reopened.getComponent().getClassName());
        // The sensors screen restarts on the part the sensor moved to.
        assertEquals("2", reopened.getStringExtra("part"));
    }
}
