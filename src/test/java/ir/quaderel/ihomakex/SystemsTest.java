/*
 * Drives the systems screen end to end under Robolectric, through simulated controller SMS replies
 * and clicks on views and dialogs. Private helpers register a controller in shared preferences and
 * feed it replies. They then launch each screen the app starts in turn, tap list rows, fill dialog
 * fields and read back the sent SMS, the stored system rows and the notes log. Tests share state
 * only through the app's preferences and databases, so each one first builds its setup through the
 * same steps a user would take. Most dialog steps idle the main looper so that posted work has run
 * before the next assertion.
 */
package ir.quaderel.ihomakex;

import ir.quaderel.ihomakex.models.messagetable;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.PersianChronologyKhayyam;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ir.quaderel.ihomakex.activities.systems;
import ir.quaderel.ihomakex.models.DateConverter;
import ir.quaderel.ihomakex.models.SystemTableDbs;
import ir.quaderel.ihomakex.models.database.noteDb;
import ir.quaderel.ihomakex.models.database.partDb;
import ir.quaderel.ihomakex.models.database.systemDbs;

import static ir.quaderel.ihomakex.AppTestSupport.app;
import static ir.quaderel.ihomakex.AppTestSupport.lastSent;
import static ir.quaderel.ihomakex.AppTestSupport.launch;
import static ir.quaderel.ihomakex.AppTestSupport.nextStarted;
import static ir.quaderel.ihomakex.AppTestSupport.receiveSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SystemsTest {
    /**
     * Controller numbers for the kind 1 and kind 2 setups; every lastSent check expects the
     * number, a space, then the command.
     */
    private static final String K1 = "09120000001", K2 = "09120000002";

    // ---- the app's own steps, as a user and the controller take them ----

    private static void registering(String number, String kind) {
        // commit writes synchronously, so the preferences are in place before the first receiveSms
        // in any test; "samane" holds "B" followed by the kind.
        app().getSharedPreferences("parts", Context.MODE_PRIVATE).edit().putString("number", number)
                .putString("samane", "B" + kind).putString("samanekind", kind).putString("newNum", "ok").commit();
    }

    /** Kind 1: registered, part 1 holds T H I Y, and the irrigation status reply opened systems. */
    private static systems kind1Irrigation() {
        registering(K1, "1");
        // Each reply is followed by launching the screen it started, so systems is reached through
        // the same chain of screens as in use, ending with two irrigation systems.
        receiveSms(K1, "Seg3");
        launch(nextStarted());
        receiveSms(K1, "1Sys1T1H1I1Ytt");
        launch(nextStarted());
        receiveSms(K1, "1I01000O1I02000ZAC");
        return launch(nextStarted());
    }

    /** Kind 2 parts screen: parts Hall and Roof; EX11 and EX12 are fans of Hall, sensor T1 is in Hall; EX13, EX14, EG2, EX21-EX24 are free. */
    private static Activity kind2Parts() {
        registering(K2, "2");
        receiveSms(K2, "SysEX1EG2EX2-T2H1");
        Activity parts2 = launch(nextStarted());
        // Parts are created in this order, so position 1 of every part chooser spinner is Hall and
        // position 2 is Roof.
        for (String name : new String[]{"Hall", "Roof"}) {
            parts2.findViewById(R.id.setting21).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            type(add, R.id.partchangeNameEtxt, name);
            click(add, R.id.partchangeNameBtn);
            parts2 = launch(nextStarted());
        }
        parts2 = assign(parts2, 0, 4); // EX11: Hall, fans
        parts2 = assign(parts2, 0, 4); // EX12: Hall, fans
        // After EX11 and EX12 are assigned, the seven free channels EX13, EX14, EG2 and EX21-EX24
        // fill rows 0 to 6, which leaves T1 at row 7.
        tapRow(parts2, R.id.recyclerViewdevs, 7); // T1
        Dialog sensor = ShadowDialog.getLatestDialog();
        select(sensor, R.id.spnpartchooser, 1);
        click(sensor, R.id.partchangesNameBtns);
        return launch(nextStarted());
    }

    /** Opens Hall's content (segments) and the systems of its entry at the given position. */
    private static systems openFromHall(Activity parts2, int entry) {
        // Hall is row 0 of the parts list; the entry index then picks a segment in the order the
        // part holds its systems.
        tapRow(parts2, R.id.recyclerViewparts1, 0);
        tapRow(launch(nextStarted()), R.id.recyclerView, entry);
        return launch(nextStarted());
    }

    /** Gives the unassigned device at the given position of parts2 to Hall with the type at the given position. */
    private static Activity assign(Activity parts2, int device, int type) {
        // An assigned device drops out of the free list, so repeated calls with device 0 take the
        // free channels one after another.
        tapRow(parts2, R.id.recyclerViewdevs, device);
        Dialog dialog = ShadowDialog.getLatestDialog();
        select(dialog, R.id.spnpartchoosersys, 1);
        select(dialog, R.id.spnpartchooserType, type);
        click(dialog, R.id.syschangesNameBtns);
        return launch(nextStarted());
    }

    private static void tapRow(Activity screen, int listId, int row) {
        RecyclerView list = screen.findViewById(listId);
        // Measuring and laying out at a fixed 1000 by 2000 size makes RecyclerView bind its
        // visible rows; without this, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // A row outside the laid-out area has no view holder, so this throws for a position past
        // what fits in 2000 pixels.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Runs any work the click posted, such as showing a dialog or starting a screen, before
        // the caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    /** The name and the mode text of each shown row. */
    private static String shown(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.sytemlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        StringBuilder rows = new StringBuilder();
        // Reads every adapter item, which assumes all rows fit in the laid-out height; rows are
        // joined as "name|mode;".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            rows.append(((TextView) item.findViewById(R.id.sysname)).getText()).append('|')
                    .append(((TextView) item.findViewById(R.id.sysvalue)).getText()).append(';');
        }
        return rows.toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void select(Dialog dialog, int spinnerId, int position) {
        ((Spinner) dialog.findViewById(spinnerId)).setSelection(position);
        // Lets a selection callback that was posted to the main looper run before the next field
        // is touched.
        ShadowLooper.idleMainLooper();
    }

    /**
     * No looper idle is needed because nothing is read until a later click, which idles itself.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void pickTime(Dialog dialog, int field, int hour, int minute) {
        // The time field opens a TimePickerDialog; the time is set on it and confirmed with its
        // positive button, as a user would.
        click(dialog, field);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps row 0, then the given button of its setting dialog, and returns the dialog it opens. */
    private static Dialog rowButton(Activity screen, int button) {
        // Row 0 opens the system's setting dialog; the chosen button replaces it with the latest
        // dialog, which is returned.
        tapRow(screen, R.id.sytemlist, 0);
        click(ShadowDialog.getLatestDialog(), button);
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog calendarForm(Activity screen, int dailyOrMonthly) {
        // The calendar button opens a daily or monthly chooser first; the second click opens the
        // form itself.
        Dialog choose = rowButton(screen, R.id.HMCalalls);
        click(choose, dailyOrMonthly);
        return ShadowDialog.getLatestDialog();
    }

    private static void tapDay(Dialog dialog, int day) {
        // Days are found by their shown number, so the first matching cell in child order is
        // tapped.
        View cell = find(dialog.findViewById(R.id.persianCalendar), String.valueOf(day));
        cell.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals the given text,
     * or null if none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<SystemTableDbs> rows() {
        // Reads the database afresh on each call, so assertions see writes made by the latest
        // reply or dialog.
        return new systemDbs(app()).getAllSystems();
    }

    private static String lastNote() {
        List<messagetable> notes = new noteDb(app()).getAllNotes();
        // Takes the last note in getAllNotes order; an empty log makes get(-1) throw.
        return notes.get(notes.size() - 1).getNote();
    }

    private static String str(int id, Object... args) {
        // Formats the string resource with the given arguments, so expected texts follow the
        // current app resources.
        return app().getString(id, args);
    }

    @Test
    public void statusReplyListsTheSystemsAndTheNextReplyUpdatesThem() {
        registering(K1, "1");
        receiveSms(K1, "Seg3");
        launch(nextStarted());
        receiveSms(K1, "1Sys1T1H1I1Ytt");
        // Part 1 holds T H I Y, so row 2 is the irrigation segment, and tapping it asks the
        // controller for that status.
        tapRow(launch(nextStarted()), R.id.recyclerView, 2);
        assertEquals(K1 + " 1I?", lastSent());

        // Status for two irrigation systems, 1 on and 2 off, followed by a mode letter for each.
        receiveSms(K1, "1I01000O1I02000ZAC");
        systems screen = launch(nextStarted());
        String one = str(R.string.systemNumber) + " 1", two = str(R.string.systemNumber) + " 2";
        assertEquals(one + "|" + str(R.string.autoMode) + ";" + two + "|" + str(R.string.calMode) + ";", shown(screen));
        // Row fields in describe order: building, part, type, name, modes, current mode, on/off
        // text and the image drawable id.
        assertEquals("1 1 I " + one + " CA " + str(R.string.autoMode) + " " + str(R.string.on) + " " + R.drawable.io,
                describe(rows().get(0)));
        assertEquals("1 1 I " + two + " CA " + str(R.string.calMode) + " " + str(R.string.off) + " " + R.drawable.iz,
                describe(rows().get(1)));

        // Swaps both the on/off states and the modes of the two systems.
        receiveSms(K1, "1I01000Z1I02000OCA");
        screen = launch(nextStarted());
        assertEquals(one + "|" + str(R.string.calMode) + ";" + two + "|" + str(R.string.autoMode) + ";", shown(screen));
        // The second reply updates the two existing rows instead of adding new ones.
        assertEquals(2, rows().size());
        assertEquals(str(R.string.off), rows().get(0).getOnOff());
        assertEquals(str(R.string.on), rows().get(1).getOnOff());
        // the modes each system offers, when the reply carries them
        receiveSms(K1, "1I01000Z1I02000OCAACCC");
        launch(nextStarted());
        assertEquals("AC CC", rows().get(0).getModes() + " " + rows().get(1).getModes());

        // The refresh button asks for the same status again.
        screen.findViewById(R.id.system_refresh).performClick();
        assertEquals(K1 + " 1I?", lastSent());
    }

    private static String describe(SystemTableDbs row) {
        // Joins the row fields with single spaces so one assertion checks all of them.
        return row.getBuilding() + " " + row.getPart() + " " + row.getType() + " " + row.getName() + " " + row.getModes()
                + " " + row.getCurrentState() + " " + row.getOnOff() + " " + row.getImage();
    }

    @Test
    public void manualOnAndOffSendTheCommandAndLogIt() {
        systems screen = kind1Irrigation();
        // Notes name the system with the irrigation prefix before its shown name.
        String name = str(R.string.erriSystems) + " " + str(R.string.systemNumber) + " 1";

        Dialog manual = rowButton(screen, R.id.HMManualalls);
        // Turning on sends the system code followed by O; turning off sends Z, and each command
        // also adds a note.
        click(manual, R.id.SysyManualon);
        click(ShadowDialog.getLatestDialog(), R.id.onoffconfirm);
        assertEquals(K1 + " 1I01O", lastSent());
        assertEquals(str(R.string.turningOnReq, name), lastNote());

        manual = rowButton(screen, R.id.HMManualalls);
        click(manual, R.id.SysyManualoff);
        click(ShadowDialog.getLatestDialog(), R.id.onoffconfirm);
        assertEquals(K1 + " 1I01Z", lastSent());
        assertEquals(str(R.string.turningOffReq, name), lastNote());
    }

    @Test
    public void theTenthSystemIsSwitchedWithItsTwoDigitNumber() {
        registering(K1, "1");
        receiveSms(K1, "Seg3");
        launch(nextStarted());
        receiveSms(K1, "1Sys1T1H1I1Ytt");
        launch(nextStarted());
        StringBuilder status = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            // Each block is nine characters: building, type, two-digit system number, three zeros
            // and the state, so i = 10 gives "1I10000O".
            status.append(String.format("1I%02d000O", i));
        }
        // Ten mode letters follow, one for each system.
        receiveSms(K1, status + "AAAAAAAAAA");
        // Row 9 is the tenth system, whose command must carry "10" and not a single digit.
        tapRow(launch(nextStarted()), R.id.sytemlist, 9);
        click(ShadowDialog.getLatestDialog(), R.id.HMManualalls);
        click(ShadowDialog.getLatestDialog(), R.id.SysyManualon);
        click(ShadowDialog.getLatestDialog(), R.id.onoffconfirm);
        assertEquals(K1 + " 1I10O", lastSent());
    }

    @Test
    public void monthlyCalendarSendsThePickedDaysAsGregorianDaysAndStoresThePersianOnes() {
        systems screen = kind1Irrigation();
        Dialog form = calendarForm(screen, R.id.monthlyBtn);
        // Today in the Persian calendar at Tehran time, matching the month that the calendar form
        // shows.
        DateTime today = new DateTime(PersianChronologyKhayyam.getInstance(DateTimeZone.forID("Asia/Tehran")));
        int month = today.getMonthOfYear();
        boolean[] sent = new boolean[32];
        boolean[] picked = new boolean[32];
        int picks = 0;
        // Tries Persian days 2, 11, 20 and so on until two of them map to different Gregorian day
        // numbers; both are tapped.
        for (int day = 2; picks < 2; day += 9) {
            DateConverter converter = new DateConverter();
            converter.persianToGregorian(today.getYear(), month, day);
            // Skips a Persian day whose Gregorian day is already taken, so exactly two non-zero
            // slots are expected in the sent command.
            if (!sent[converter.getDay()]) {
                sent[converter.getDay()] = true;
                picked[day] = true;
                picks++;
                tapDay(form, day);
            }
        }
        pickTime(form, R.id.timefromEtxt, 8, 0);
        pickTime(form, R.id.timetoEtxt, 12, 30);
        // Spinner position 2 gives the trailing "1" in both strings; the every-day test below
        // shows position 1 giving "0".
        select(form, R.id.caltimespnr, 2);
        click(form, R.id.calconfirm);

        // Sent form: system, C, start 0800, end 1230, 31 Gregorian day slots, then the spinner
        // digit.
        assertEquals(K1 + " 1I01C08001230" + slots(sent) + "1", lastSent());
        // Stored form: two-digit Persian month, the same command, with the slots holding the
        // picked Persian days instead.
        assertEquals(String.format("%02d", month) + "1I01C08001230" + slots(picked) + "1", rows().get(0).getLowLevel());
    }

    private static String slots(boolean[] days) {
        StringBuilder text = new StringBuilder();
        // Builds 31 two-digit slots for days 1 to 31, "00" for days not set; index 0 of the array
        // is never read.
        for (int i = 1; i <= 31; i++) {
            text.append(days[i] ? String.format("%02d", i) : "00");
        }
        return text.toString();
    }

    @Test
    public void dailyCalendarSendsTheRunsPaddedAndStoresTheSetting() {
        systems screen = kind1Irrigation();
        Dialog form = calendarForm(screen, R.id.dailyBtn);
        pickTime(form, R.id.initTime, 8, 0);
        pickTime(form, R.id.finalTime, 12, 0);
        type(form, R.id.durationTime, "30");
        type(form, R.id.timeRange, "2");
        click(form, R.id.confirmdailyBtn);

        // runs 08:00-08:30 and 10:00, the last end cut to the final time, then "0" up to 78 characters
        String command = "1I01CD" + "08000830" + "10001200";
        // The runs take 6 + 8 + 8 = 22 characters, so 56 zeros pad the command to 78.
        assertEquals(K1 + " " + command + "0".repeat(78 - command.length()), lastSent());
        // Stored form keeps the inputs instead of the runs: start 0800, final 1200, duration 30,
        // then X and the gap 2.
        assertEquals("1I01CD0800120030X2", rows().get(0).getLowLevel());
    }

    @Test
    public void autoSettingSendsTheLimitsWithTheChosenSensorAndStoresThem() {
        systems screen = openFromHall(kind2Parts(), 0);
        // Before any reply, both fans of Hall show manual mode.
        assertEquals("EX11|" + str(R.string.manualMode) + ";EX12|" + str(R.string.manualMode) + ";", shown(screen));
        Dialog form = rowButton(screen, R.id.HMAutoalls);
        // Sensor position 1 is T1, the only sensor placed in Hall.
        select(form, R.id.sensorchoosespnr, 1);
        type(form, R.id.highlimit, "25");
        // Confirming with the low limit empty marks that field with an error and keeps the form
        // open.
        click(form, R.id.autoConfirmlimit);
        assertEquals(str(R.string.emptyParameter), ((EditText) form.findViewById(R.id.lowlimit)).getError());
        assertEquals(form, ShadowDialog.getLatestDialog());
        type(form, R.id.lowlimit, "18");
        click(form, R.id.autoConfirmlimit);
        // Confirming the form opens a second confirm dialog; the command goes out only after it is
        // accepted.
        click(ShadowDialog.getLatestDialog(), R.id.onoffconfirm);

        // Sent form: channel, then A, T1, high 25, low 18 and A.
        assertEquals(K2 + " EX11AT12518A", lastSent());
        // Stored form: building 1, type Y, system 01, A, high, low, then the sensor name.
        assertEquals("1Y01A2518T1", rows().get(0).getLowLevel());
    }

    @Test
    public void kind2StatusReplyUpdatesTheAssignedChannels() {
        openFromHall(kind2Parts(), 0);
        // Sets EX11 on in auto mode and EX12 off in calendar mode.
        receiveSms(K2, "EX11OAEX12ZC");
        systems screen = launch(nextStarted());
        assertEquals("EX11|" + str(R.string.autoMode) + ";EX12|" + str(R.string.calMode) + ";", shown(screen));
        // Kind 2 fan rows take the yo and yz images for on and off.
        assertEquals(str(R.string.on) + " " + R.drawable.yo, rows().get(0).getOnOff() + " " + rows().get(0).getImage());
        assertEquals(str(R.string.off) + " " + R.drawable.yz, rows().get(1).getOnOff() + " " + rows().get(1).getImage());
        screen.findViewById(R.id.system_refresh).performClick();
        // Kind 2 refresh asks with the channel prefix and a question mark.
        assertEquals(K2 + " EX?", lastSent());
    }

    @Test
    public void irrigationFogAndWindowAutoFormsSendTheirCommandsAndARestoreSendsTheSameAgain() {
        Activity parts2 = kind2Parts();
        parts2 = assign(parts2, 0, 1);  // EX13: irrigation
        parts2 = assign(parts2, 0, 2);  // EX14: fog
        parts2 = assign(parts2, 0, 14); // EG2: window
        parts2 = assign(parts2, 0, 8);  // EX21: lighting; Hall now holds Y T I F G B

        // Entry 2 of Hall is the irrigation segment holding EX13.
        Dialog form = rowButton(openFromHall(parts2, 2), R.id.HMAutoalls);
        select(form, R.id.autoerrispnr, 1);
        type(form, R.id.humPercent, "40");
        type(form, R.id.erriTime, "5");
        type(form, R.id.offtime, "3");
        click(form, R.id.autoConfirmlimiterr);
        click(ShadowDialog.getLatestDialog(), R.id.onoffconfirm);
        // Sent form: sensor T1, humidity 40, time 5 as 005, off time 3, then A.
        assertEquals(K2 + " EX13AT140053A", lastSent());
        // Restore reopens the form filled with the stored values; confirming it sends the same
        // command again.
        form = rowButton(openFromHall(parts2, 2), R.id.restoreSetting);
        assertEquals("05", text(form, R.id.erriTime));
        click(form, R.id.autoConfirmlimiterr);
        click(ShadowDialog.getLatestDialog(), R.id.onoffconfirm);
        assertEquals(K2 + " EX13AT140053A", lastSent());

        // Entry 3 is the fog segment holding EX14; 7 goes out as 07, 10 as 10, 4 as 04 and 2 as 2.
        form = rowButton(openFromHall(parts2, 3), R.id.HMAutoalls);
        select(form, R.id.fogsensorchoosespnr, 1);
        type(form, R.id.humPercentfog, "7");
        type(form, R.id.erriTimefog, "10");
        type(form, R.id.fogbetween, "4");
        type(form, R.id.fogFrequent, "2");
        click(form, R.id.autoConfirmlimitFog);
        click(ShadowDialog.getLatestDialog(), R.id.onoffconfirm);
        assertEquals(K2 + " EX14AT10710042A", lastSent());

        // Entry 4 is the window segment holding EG2; both sensor spinners pick T1.
        form = rowButton(openFromHall(parts2, 4), R.id.HMAutoalls);
        select(form, R.id.firstAuthspnr, 1);
        select(form, R.id.secondAuthspnr, 1);
        type(form, R.id.humPercentfog1, "60");
        type(form, R.id.erriTimefog1, "5");
        type(form, R.id.fogbetween1, "40");
        type(form, R.id.fogFrequent1, "3");
        click(form, R.id.autoConfirmlimitFog);
        click(ShadowDialog.getLatestDialog(), R.id.onoffconfirm);
        // the window code's last digit is repeated ("EG2" gives "EG22"), as the code builds it
        assertEquals(K2 + " EG22AT1T160054003A", lastSent());
        // The stored setting keeps the channel as EG2, without the repeated digit.
        assertEquals("EG2AT1T160054003", rows().get(4).getLowLevel());
        form = rowButton(openFromHall(parts2, 4), R.id.restoreSetting);
        click(form, R.id.autoConfirmlimitFog);
        click(ShadowDialog.getLatestDialog(), R.id.onoffconfirm);
        assertEquals(K2 + " EG22AT1T160054003A", lastSent());

        // Entry 5 is the lighting segment; here the first two fields of the shared form are time
        // pickers.
        form = rowButton(openFromHall(parts2, 5), R.id.HMAutoalls);
        select(form, R.id.fogsensorchoosespnr, 1);
        pickTime(form, R.id.humPercentfog, 6, 30);
        pickTime(form, R.id.erriTimefog, 19, 5);
        type(form, R.id.fogbetween, "20");
        type(form, R.id.fogFrequent, "80");
        click(form, R.id.autoConfirmlimitFog);
        click(ShadowDialog.getLatestDialog(), R.id.onoffconfirm);
        // The sent command carries 0630, 1905, then 80 before 20, while the note lists 20 before
        // 80.
        assertEquals(K2 + " EX21AT1063019058020A", lastSent());
        assertEquals(str(R.string.setAutolux, str(R.string.ellimulatSystems) + " EX21", "0630", "1905", "20", "80"), lastNote());
        form = rowButton(openFromHall(parts2, 5), R.id.restoreSetting);
        // Restore fills the time field in HH:mm form.
        assertEquals("06:30 20", text(form, R.id.humPercentfog) + " " + text(form, R.id.fogbetween));
        click(form, R.id.autoConfirmlimitFog);
        click(ShadowDialog.getLatestDialog(), R.id.onoffconfirm);
        assertEquals(K2 + " EX21AT1063019058020A", lastSent());
    }

    @Test
    public void kind1OffersNoAutoAndRestoreWithoutASettingSaysSo() {
        systems screen = kind1Irrigation();
        // A kind 1 system has no auto form; the button only shows a toast.
        rowButton(screen, R.id.HMAutoalls);
        assertEquals(str(R.string.noAuto), ShadowToast.getTextOfLatestToast());
        // With no stored setting, restore also only shows a toast.
        rowButton(screen, R.id.restoreSetting);
        assertEquals(str(R.string.noSetting), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void monthlyEveryDayTickThenAFreshFormWithoutDaysAndADailyStartAfterItsEndAreRefused() {
        systems screen = kind1Irrigation();
        Dialog form = calendarForm(screen, R.id.monthlyBtn);
        ((CheckBox) form.findViewById(R.id.chboxChekEvDay)).setChecked(true);
        pickTime(form, R.id.timefromEtxt, 8, 0);
        pickTime(form, R.id.timetoEtxt, 9, 0);
        select(form, R.id.caltimespnr, 1);
        click(form, R.id.calconfirm);
        StringBuilder everyDay = new StringBuilder();
        for (int day = 1; day <= 31; day++) {
            everyDay.append(String.format("%02d", day));
        }
        assertEquals(K1 + " 1I01C08000900" + everyDay + "0", lastSent());

        // A fresh form keeps no ticked days, so confirming with none picked is refused.
        form = calendarForm(screen, R.id.monthlyBtn);
        pickTime(form, R.id.timefromEtxt, 8, 0);
        pickTime(form, R.id.timetoEtxt, 9, 0);
        click(form, R.id.calconfirm);
        assertEquals(str(R.string.errNoDay), ShadowToast.getTextOfLatestToast());
        // These null checks expect no message since the previous lastSent read.
        assertNull(lastSent());

        form = calendarForm(screen, R.id.dailyBtn);
        // A start of 12:00 after an end of 08:00 is refused before anything is sent.
        pickTime(form, R.id.initTime, 12, 0);
        pickTime(form, R.id.finalTime, 8, 0);
        type(form, R.id.durationTime, "30");
        type(form, R.id.timeRange, "2");
        click(form, R.id.confirmdailyBtn);
        assertEquals(str(R.string.initTimeError), ShadowToast.getTextOfLatestToast());
        assertNull(lastSent());
    }

    @Test
    public void restoreReopensTheStoredDailySettingFilledIn() {
        systems screen = kind1Irrigation();
        Dialog form = calendarForm(screen, R.id.dailyBtn);
        pickTime(form, R.id.initTime, 9, 15);
        pickTime(form, R.id.finalTime, 17, 45);
        type(form, R.id.durationTime, "45");
        type(form, R.id.timeRange, "3");
        click(form, R.id.confirmdailyBtn);
        String first = lastSent();

        // reopened as segments opens it; turning the system off keeps its setting
        screen = launch(new Intent(screen.getIntent()).putExtra("type", "I").putExtra("part", "1"));
        // The system is turned off before restore to show that the stored daily setting outlives
        // the state change.
        click(rowButton(screen, R.id.HMManualalls), R.id.SysyManualoff);
        click(ShadowDialog.getLatestDialog(), R.id.onoffconfirm);
        // Relaunching from the same intent keeps the type and part extras, so the same system list
        // comes back.
        screen = launch(new Intent(screen.getIntent()));
        form = rowButton(screen, R.id.restoreSetting);
        assertEquals("09:15 17:45 45 3", text(form, R.id.initTime) + " " + text(form, R.id.finalTime) + " "
                + text(form, R.id.durationTime) + " " + text(form, R.id.timeRange));
        click(form, R.id.confirmdailyBtn);
        // Restoring and confirming the filled form sends exactly the first daily command.
        assertEquals(first, lastSent());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void renameOfAKind1SystemChangesOnlyItsName() {
        systems screen = kind1Irrigation();
        // The kind 1 setting dialog opens a name-only form; confirming it starts a fresh systems
        // screen.
        Dialog form = rowButton(screen, R.id.systemChangeName);
        type(form, R.id.partchangeNameEtxt, "Garden");
        click(form, R.id.partchangeNameBtn);

        screen = launch(nextStarted());
        assertEquals("Garden|" + str(R.string.autoMode) + ";" + str(R.string.systemNumber) + " 2|" + str(R.string.calMode) + ";",
                shown(screen));
        // Building, part and type stay the same; only the name changes.
        assertEquals("1 1 I Garden", rows().get(0).getBuilding() + " " + rows().get(0).getPart() + " "
                + rows().get(0).getType() + " " + rows().get(0).getName());
    }

    @Test
    public void moveOfAKind2SystemChangesItsPartAndTypeAndBothPartsSystemStrings() {
        systems screen = openFromHall(kind2Parts(), 0);
        Dialog form = rowButton(screen, R.id.systemChangeName);
        type(form, R.id.syschangeNameEtxts, "Cooler");
        // Part position 2 is Roof and type position 6 is C.
        select(form, R.id.spnpartchoosersys, 2);
        select(form, R.id.spnpartchooserType, 6);
        click(form, R.id.syschangesNameBtns);

        screen = launch(nextStarted());
        // Hall's fan segment now holds only EX12.
        assertEquals("EX12|" + str(R.string.manualMode) + ";", shown(screen));
        SystemTableDbs moved = rows().get(0);
        assertEquals("Cooler 2 C EX11", moved.getName() + " " + moved.getPart() + " " + moved.getType() + " " + moved.getCode());
        // Hall's system string keeps Y, for the remaining fan EX12, and T, while Roof's now lists
        // C.
        assertEquals("1Sys1Y1T", new partDb(app()).getAllParts().get(0).getSystem());
        assertEquals("2Sys2C", new partDb(app()).getAllParts().get(1).getSystem());
    }
}
