/*
 * Drives the building settings flow end to end under Robolectric. Each test stores a login in the
 * "parts" preferences and delivers the controller's registration reply as an incoming SMS. It then
 * follows the intents the app starts: into the parts screen, then partSetting, then the screens
 * partSetting opens. Outgoing commands are read back through lastSent, which also clears them, so
 * a null result means nothing was sent since the previous read. The notes each action logs are
 * read straight from noteDb and filtered by building id, and list contents are read from laid-out
 * RecyclerViews. The Joda clock that one test fixes is put back after every test.
 */
package ir.quaderel.ihomakex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ir.quaderel.ihomakex.activities.AlertRangeSetting;
import ir.quaderel.ihomakex.activities.partMsg;
import ir.quaderel.ihomakex.activities.partSetting;
import ir.quaderel.ihomakex.activities.parts;
import ir.quaderel.ihomakex.activities.parts2;
import ir.quaderel.ihomakex.models.buildingTableDb;
import ir.quaderel.ihomakex.models.database.buldingDb;
import ir.quaderel.ihomakex.models.database.noteDb;
import ir.quaderel.ihomakex.models.database.partDb;
import ir.quaderel.ihomakex.models.messagetable;

import static ir.quaderel.ihomakex.AppTestSupport.app;
import static ir.quaderel.ihomakex.AppTestSupport.lastSent;
import static ir.quaderel.ihomakex.AppTestSupport.launch;
import static ir.quaderel.ihomakex.AppTestSupport.nextStarted;
import static ir.quaderel.ihomakex.AppTestSupport.receiveSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControllerSettingsTest {
    /**
     * Two controller numbers in international form, so a second building can be registered beside
     * the first and the two told apart by number.
     */
    private static final String PHONE = "+989121110000";
    private static final String OTHER = "+989122220000";

    /**
     * Every test expects commands to go out as SMS, so the send permission is granted before each
     * one.
     */
    @Before
    public void grantSms() {
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    /**
     * setTimeSendsThePickedTimeAndTheConvertedPersianDate fixes Joda's clock; resetting it here
     * keeps that fixed instant from leaking into later tests.
     */
    @After
    public void systemClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** What login stores, then the controller's reply to registration; returns the screen opened. */
    private static Intent register(String kind, String phone, String reply) {
        // The building name is built from the phone, so for PHONE it is "Home +989121110000",
        // which the phone-change test checks stays as it was. commit writes synchronously, so the
        // values are in place before the reply below is received.
        app().getSharedPreferences("parts", Context.MODE_PRIVATE).edit().putString("number", phone)
                .putString("samane", "Home " + phone).putString("karbari", "M").putInt("simcard", 0)
                .putString("samanekind", kind).commit();
        // The reply comes from the number just stored. The intent it starts is returned, and tests
        // read the new building's id from its "building" extra.
        receiveSms(phone, reply);
        return nextStarted();
    }

    /** Opens partSetting from the building's parts screen (parts or parts2). */
    private static partSetting openSettings(Intent partsScreen) {
        Activity screen = launch(partsScreen);
        // parts and parts2 give the settings icon different ids, so the id is chosen by which
        // screen was launched. The click only queues an intent, which is launched next.
        screen.findViewById(screen instanceof parts2 ? R.id.mainsettingImgparts1 : R.id.mainsettingImgparts).performClick();
        return launch(nextStarted());
    }

    private static Dialog latestDialog() {
        // Dialogs are found through Robolectric's record of the most recently shown one, so each
        // lookup must come after the click that opens that dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static void select(View spinner, int position) {
        ((Spinner) spinner).setSelection(position);
        // Idling the main looper lets any posted selection callback run before the next step reads
        // the choice.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Position 0 of either spinner leaves that choice unmade, as
     * usersDialogAsksForUserActionAndNumberBeforeSending shows. A null text leaves the number
     * field untouched. The result is whatever lastSent returns, null when nothing went out.
     */
    private static String userCommand(partSetting screen, int user, int action, String text) {
        screen.findViewById(R.id.userstxt).performClick();
        Dialog dialog = latestDialog();
        select(dialog.findViewById(R.id.userchoose), user);
        select(dialog.findViewById(R.id.actuser), action);
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.userpasstxt)).setText(text);
        }
        dialog.findViewById(R.id.userconfirm).performClick();
        return lastSent();
    }

    /**
     * Notes hold the building id as text, so the int is compared as its decimal string, for
     * example 3 as "3".
     */
    private static List<String> notesOf(int building) {
        List<String> notes = new ArrayList<>();
        for (messagetable note : new noteDb(app()).getAllNotes()) {
            if (note.getBuilding().equals(String.valueOf(building))) {
                notes.add(note.getNote());
            }
        }
        return notes;
    }

    /** The texts of a list's rows, after laying the list out. */
    private static List<String> rowTexts(RecyclerView list, int textId) {
        // RecyclerView only creates view holders during layout, so a fixed 1000 by 4000 pass is
        // forced first. findViewHolderForAdapterPosition gives null for a row that was not laid
        // out, so the height must fit every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            shown.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return shown;
    }

    private static List<String> shownNotes(partMsg screen) {
        return rowTexts(screen.findViewById(R.id.recycler_viewmsg_part), R.id.noteRowText);
    }

    /**
     * The mask keeps only the horizontal start, end, left and right bits, so any vertical gravity
     * on the row text does not disturb the comparison with Gravity.START or Gravity.END.
     */
    private static int side(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.noteRowText)).getGravity()
                & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    /**
     * Pads to two digits as the time command's day and month need: 7 becomes "07", 31 stays "31".
     */
    private static String two(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * With user position 2, the action position picks the command. Action 2 adds the typed number,
     * and action 1 sends zeros in the number's place. Actions 3 and 4 send the two alert commands.
     * Each send stores one note, and the notes match the sends in order.
     */
    @Test
    public void usersDialogSendsAddDeleteAndAlertCommandsAndLogsEach() {
        Intent partsScreen = register("1", PHONE, "Seg3");
        int building = partsScreen.getIntExtra("building", -1);
        partSetting screen = openSettings(partsScreen);
        String userOne = screen.getString(R.string.userOne);

        assertEquals(PHONE + " #19121234567K", userCommand(screen, 2, 2, "9121234567"));
        assertEquals(PHONE + " #10000000000K", userCommand(screen, 2, 1, null));
        assertEquals(PHONE + " *1OK", userCommand(screen, 2, 3, null));
        assertEquals(PHONE + " *1ZK", userCommand(screen, 2, 4, null));
        assertEquals(List.of(screen.getString(R.string.creatuser, userOne, "9121234567"),
                screen.getString(R.string.deluserReq, userOne), screen.getString(R.string.recAlertReq, userOne),
                screen.getString(R.string.norecAlertReq, userOne)), notesOf(building));
    }

    /**
     * Checks run user, then action, then number, and each failed check sends nothing. With user
     * position 1 the command takes the form #M followed by the typed text, so a short text like
     * "1234" passes.
     */
    @Test
    public void usersDialogAsksForUserActionAndNumberBeforeSending() {
        partSetting screen = openSettings(register("1", PHONE, "Seg3"));
        assertNull(userCommand(screen, 0, 0, null));
        assertEquals(screen.getString(R.string.selectUser), ShadowToast.getTextOfLatestToast().toString().trim());
        assertNull(userCommand(screen, 1, 0, null));
        assertEquals(screen.getString(R.string.selOPeration), ShadowToast.getTextOfLatestToast().toString().trim());
        assertNull(userCommand(screen, 1, 2, ""));
        // The field error begins with a space before the string resource, so the expected text
        // adds one.
        assertEquals(" " + screen.getString(R.string.enUserNum),
                ((EditText) latestDialog().findViewById(R.id.userpasstxt)).getError().toString());
        assertEquals(PHONE + " #M1234", userCommand(screen, 1, 2, "1234"));
    }

    /**
     * Two buildings are registered so the change can be seen to touch only the first row. A number
     * without the leading + gets an error on the field. Once the number is accepted, that building
     * keeps its id and name and only its number changes.
     */
    @Test
    public void changePhoneReplacesThisBuildingsNumberOnlyWhenItHoldsCountryCode() {
        Intent first = register("1", PHONE, "Seg3");
        register("1", OTHER, "Seg2");
        partSetting screen = openSettings(first);

        screen.findViewById(R.id.changesimNumber).performClick();
        Dialog dialog = latestDialog();
        EditText field = dialog.findViewById(R.id.partchangeNameEtxt);
        field.setText("09350000000");
        dialog.findViewById(R.id.partchangeNameBtn).performClick();
        assertEquals(screen.getString(R.string.wrongNum), field.getError().toString());
        field.setText("+989350000000");
        dialog.findViewById(R.id.partchangeNameBtn).performClick();

        assertEquals(screen.getString(R.string.numChanged), ShadowToast.getTextOfLatestToast());
        // The assertions rely on the first registered building coming back first.
        List<buildingTableDb> rows = new buldingDb(app()).getAllBuildings();
        assertEquals(2, rows.size());
        assertEquals(first.getIntExtra("building", -1), rows.get(0).getId());
        assertEquals("+989350000000", rows.get(0).getNumber());
        assertEquals("Home " + PHONE, rows.get(0).getName());
        assertEquals(OTHER, rows.get(1).getNumber());
    }

    @Test
    public void setTimeSendsThePickedTimeAndTheConvertedPersianDate() {
        // 1399/05/12 (Sunday 2 August 2020) in Tehran, so the calendar shows Mordad 1399
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2020, 8, 2, 12, 0, DateTimeZone.forID("Asia/Tehran")).getMillis());
        Intent partsScreen = register("1", PHONE, "Seg3");
        int building = partsScreen.getIntExtra("building", -1);
        partSetting screen = openSettings(partsScreen);

        screen.findViewById(R.id.timeset).performClick();
        Dialog dialog = latestDialog();
        // The day is found by its label in the calendar view; the fixed clock makes the shown
        // month contain a day "10".
        byText(dialog.findViewById(R.id.persianCalendartimeset), "10").performClick();
        EditText time = dialog.findViewById(R.id.settimefromEtxt);
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        // Only hours and minutes are set through the picker. The first six characters are
        // therefore checked, and the rest of the shown text is reused as it stands in the expected
        // command.
        picker.updateTime(9, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String shown = time.getText().toString();
        assertEquals("09:05:", shown.substring(0, 6));
        dialog.findViewById(R.id.setTimeconfirm).performClick();

        // 1399/05/10 is Friday 31 July 2020, Friday 6 as Calendar counts from Sunday
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2000;
        // Worked layout: "T", then 0905 and the remaining time digits, then weekday 6, day 31,
        // month 07, the two-digit year, and "S".
        assertEquals(PHONE + " T0905" + shown.substring(6) + "6" + "31" + "07" + year + "S", lastSent());
        // The note shows the hours and minutes and the converted Gregorian day and month, not the
        // Persian date picked.
        assertEquals(List.of(screen.getString(R.string.timeSetSend, "09:05 31/07")), notesOf(building));
    }

    /**
     * With no picks, the time shown when the dialog opens goes out with its colons removed,
     * followed by today's date. DAY_OF_WEEK is sent as Calendar counts it, 1 for Sunday through 7
     * for Saturday.
     */
    @Test
    public void setTimeWithoutPicksSendsTheOpeningTimeAndToday() {
        partSetting screen = openSettings(register("1", PHONE, "Seg3"));
        screen.findViewById(R.id.timeset).performClick();
        Calendar now = Calendar.getInstance();
        Dialog dialog = latestDialog();
        String shown = ((EditText) dialog.findViewById(R.id.settimefromEtxt)).getText().toString();
        dialog.findViewById(R.id.setTimeconfirm).performClick();
        assertEquals(PHONE + " T" + shown.replace(":", "") + now.get(Calendar.DAY_OF_WEEK)
                + two(now.get(Calendar.DAY_OF_MONTH)) + two(now.get(Calendar.MONTH) + 1)
                + (now.get(Calendar.YEAR) - 2000) + "S", lastSent());
    }

    /**
     * A kind "2" registration opens parts2. The alert screen lists one row per sensor type found
     * in the building's parts, so a part with two T sensors and one H gives two rows, temperature
     * first.
     */
    @Test
    public void alertRangesListTheBuildingsSensorTypesAndSendTheRange() {
        Intent partsScreen = register("2", PHONE, "SysEX1EG2-T2H1");
        int building = partsScreen.getIntExtra("building", -1);
        // a part holding sensors T1 and H1 and one more T, as parts2 stores it
        new partDb(app()).insertPart("Hall", String.valueOf(building), "1Sys1T1H1T", "true");
        partSetting settings = openSettings(partsScreen);
        settings.findViewById(R.id.alertsetbtn).performClick();
        AlertRangeSetting screen = launch(nextStarted());

        RecyclerView rows = screen.findViewById(R.id.sensorlistalert);
        assertEquals(List.of(screen.getString(R.string.temperatureSensor), screen.getString(R.string.humiditySensor)),
                rowTexts(rows, R.id.adapterItemName));

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = latestDialog();
        EditText low = dialog.findViewById(R.id.lowValue);
        // Confirming with the low value empty puts an error on that field and sends nothing.
        dialog.findViewById(R.id.alertConfirmBtn).performClick();
        assertEquals(screen.getString(R.string.interlowlevel), low.getError().toString());
        assertNull(lastSent());
        low.setText("10");
        ((EditText) dialog.findViewById(R.id.highvalue)).setText("30");
        dialog.findViewById(R.id.alertConfirmBtn).performClick();
        // The command holds the sensor letter T followed by the low and high values as typed, 10
        // then 30.
        assertEquals(PHONE + " ST1030", lastSent());
        assertEquals(List.of(screen.getString(R.string.safeRange) + "   10" + screen.getString(R.string.to) + " 30"
                + screen.getString(R.string.temperatureSensor) + screen.getString(R.string.isdefined) + " "),
                notesOf(building));

        // Leaving the alert screen goes back to parts2 for the same building, carrying its kind
        // and id.
        screen.findViewById(R.id.alertpart).performClick();
        Intent back = nextStarted();
        assertEquals(parts2.class.getName(), back.getComponent().getClassName());
        assertEquals("2", back.getStringExtra("kinds"));
        assertEquals(building, back.getIntExtra("building", -1));
    }

    /**
     * A door row opens a mode spinner in place of value fields. Reopening the dialog after a send
     * shows no mode chosen again, so confirming at once sends nothing.
     */
    @Test
    public void doorAlertAsksForTheModeAgainEachTimeItsDialogOpens() {
        Intent partsScreen = register("2", PHONE, "SysEX1EG2-T2H1");
        new partDb(app()).insertPart("Hall", String.valueOf(partsScreen.getIntExtra("building", -1)), "1Sys1D", "true");
        openSettings(partsScreen).findViewById(R.id.alertsetbtn).performClick();
        RecyclerView rows = launch(nextStarted()).findViewById(R.id.sensorlistalert);
        // Called only to lay the list out so the row's view holder exists before it is clicked.
        rowTexts(rows, R.id.adapterItemName);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Mode position 1 yields the SD000O command checked below.
        select(latestDialog().findViewById(R.id.doorchoose), 1);
        latestDialog().findViewById(R.id.alertConfirmBtn).performClick();
        assertEquals(PHONE + " SD000O", lastSent());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        latestDialog().findViewById(R.id.alertConfirmBtn).performClick();
        assertNull(lastSent());
    }

    /**
     * For a kind "1" building the alert screen shows its empty message, and going back leads to
     * parts, not parts2, with kind "1".
     */
    @Test
    public void alertRangesOfAKindOneBuildingSayThereAreNoneAndGoBackToParts() {
        partSetting settings = openSettings(register("1", PHONE, "Seg3"));
        settings.findViewById(R.id.alertsetbtn).performClick();
        AlertRangeSetting screen = launch(nextStarted());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noAlertTxt).getVisibility());
        screen.findViewById(R.id.alertpart).performClick();
        Intent back = nextStarted();
        assertEquals(parts.class.getName(), back.getComponent().getClassName());
        assertEquals("1", back.getStringExtra("kinds"));
    }

    /**
     * Only the first building's notes appear: its two user commands, then the note stored for the
     * controller's reply, in that order. The other building, registered alongside, adds nothing to
     * this log.
     */
    @Test
    public void messageLogListsTheBuildingsNotesNewestLast() {
        Intent partsScreen = register("1", PHONE, "Seg3");
        register("1", OTHER, "Seg2");
        partSetting screen = openSettings(partsScreen);
        String userOne = screen.getString(R.string.userOne);
        userCommand(screen, 2, 3, null);
        userCommand(screen, 2, 4, null);
        // The reply starts a screen of its own; taking it off the queue leaves the log intent as
        // the next one started.
        receiveSms(PHONE, "TS!");
        nextStarted();

        screen.findViewById(R.id.msgpart).performClick();
        partMsg log = launch(nextStarted());
        assertEquals(List.of(screen.getString(R.string.recAlertReq, userOne), screen.getString(R.string.norecAlertReq, userOne),
                screen.getString(R.string.timesetSaved)), shownNotes(log));
        assertEquals(View.GONE, log.findViewById(R.id.empty_notes_part).getVisibility());
        // a received note stands on the other side of the row from a sent one
        RecyclerView list = log.findViewById(R.id.recycler_viewmsg_part);
        // Row 0 was sent and row 2 was received, so their text sits at opposite sides.
        assertEquals(List.of(Gravity.START, Gravity.END), List.of(side(list, 0), side(list, 2)));
    }

    /**
     * A reply routed to the log stores its note as JDOENOTE followed by the shown text. The log
     * shows one row even though the building also holds the earlier sent note.
     */
    @Test
    public void messageLogOfAReplyIsNarrowedToItsPart() {
        Intent partsScreen = register("1", PHONE, "Seg3");
        partSetting screen = openSettings(partsScreen);
        userCommand(screen, 2, 3, null);
        receiveSms(PHONE, "2Po");
        Intent route = nextStarted();
        assertEquals(partMsg.class.getName(), route.getComponent().getClassName());
        List<String> shown = shownNotes(launch(route));
        assertEquals(1, shown.size());
        List<String> notes = notesOf(partsScreen.getIntExtra("building", -1));
        assertEquals(notes.get(notes.size() - 1), "JDOENOTE" + shown.get(0));
    }

    /**
     * For a kind "2" building the route carries the building id, and the only note stored is the
     * reply's.
     */
    @Test
    public void replyOfAKindTwoBuildingOpensItsLogWithTheBuildingId() {
        int building = register("2", PHONE, "SysEX1EG2-T2H1").getIntExtra("building", -1);
        receiveSms(PHONE, "1Po");
        Intent route = nextStarted();
        assertEquals(partMsg.class.getName(), route.getComponent().getClassName());
        assertEquals(building, route.getIntExtra("building", -1));
        List<String> shown = shownNotes(launch(route));
        assertEquals(List.of("JDOENOTE" + shown.get(0)), notesOf(building));
    }

    /**
     * The first building gets a note and the second none, so the second's log showing the empty
     * message and no rows proves notes are filtered by building.
     */
    @Test
    public void messageLogOfABuildingWithoutNotesSaysSo() {
        userCommand(openSettings(register("1", PHONE, "Seg3")), 2, 3, null);
        partSetting other = openSettings(register("1", OTHER, "Seg2"));
        other.findViewById(R.id.msgpart).performClick();
        partMsg log = launch(nextStarted());
        assertEquals(View.VISIBLE, log.findViewById(R.id.empty_notes_part).getVisibility());
        assertEquals(List.of(), shownNotes(log));
    }

    /**
     * The reply opens partSetting with a popup holding the timesetSaved text; confirming it starts
     * the log for the same building.
     */
    @Test
    public void replyPopupShowsTheTranslatedReplyAndOpensTheLog() {
        int building = register("1", PHONE, "Seg3").getIntExtra("building", -1);
        receiveSms(PHONE, "TS!");
        partSetting screen = launch(nextStarted());
        Dialog popup = latestDialog();
        assertEquals(screen.getString(R.string.timesetSaved),
                ((TextView) popup.findViewById(R.id.txtrestoresetting)).getText().toString());
        popup.findViewById(R.id.onoffconfirm).performClick();
        Intent log = nextStarted();
        assertEquals(partMsg.class.getName(), log.getComponent().getClassName());
        assertEquals(building, log.getIntExtra("building", -1));
    }

    /**
     * Each move finishes the screen it leaves: partSetting to the log, back from the log to
     * partSetting, and back from partSetting to parts. Each screen is relaunched from the queued
     * intent at every step.
     */
    @Test
    public void logAndBackReplaceTheScreenTheyLeaveSoNoneStacksUp() {
        register("1", PHONE, "Seg3");
        receiveSms(PHONE, "TS!");
        partSetting screen = launch(nextStarted());
        latestDialog().findViewById(R.id.onoffconfirm).performClick();
        assertTrue(screen.isFinishing());
        partMsg log = launch(nextStarted());
        log.onBackPressed();
        screen = launch(nextStarted());
        screen.findViewById(R.id.msgpart).performClick();
        assertTrue(screen.isFinishing());
        launch(nextStarted()).onBackPressed();
        screen = launch(nextStarted());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(parts.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The descendant TextView showing the text. */
    private static View byText(View root, String text) {
        // Depth-first in child order. The root itself counts, the first match wins, and null means
        // no TextView in the tree shows that exact text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
