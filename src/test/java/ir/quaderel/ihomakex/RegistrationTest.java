/*
 * Exercises building registration end to end. login's form is filled and sent, and the test checks
 * the SMS the app sends and the preferences and notes it writes. A reply SMS from the controller's
 * number is then injected with receiveSms, and the screen it starts is launched to check what that
 * screen stores. openLogin reaches login through samane's fab, register fills and sends, and rows
 * reads any database file with raw SQL, so assertions check stored rows rather than views.
 * nextStarted hands back starts in order, so a start left unread would shift later checks.
 */
package ir.quaderel.ihomakex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ir.quaderel.ihomakex.activities.login;
import ir.quaderel.ihomakex.activities.partSetting;
import ir.quaderel.ihomakex.activities.parts;
import ir.quaderel.ihomakex.activities.parts2;
import ir.quaderel.ihomakex.activities.samane;
import ir.quaderel.ihomakex.models.buildingTableDb;
import ir.quaderel.ihomakex.models.database.buldingDb;
import ir.quaderel.ihomakex.models.database.noteDb;

import static ir.quaderel.ihomakex.AppTestSupport.app;
import static ir.quaderel.ihomakex.AppTestSupport.lastSent;
import static ir.quaderel.ihomakex.AppTestSupport.launch;
import static ir.quaderel.ihomakex.AppTestSupport.nextStarted;
import static ir.quaderel.ihomakex.AppTestSupport.receiveSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** login (register a building), the controller's replies to it, and samane (the buildings list). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Two controller numbers, so each reply can be matched to the building it registered.
     */
    private static final String HOME = "09121234567";
    private static final String FARM = "09137654321";

    /** The shadow SmsManager outlives a test: forget what earlier tests sent. */
    @Before
    public void forgetEarlierSms() {
        lastSent();
    }

    /** samane's fab opens login with new=ok. */
    private static login openLogin() {
        // samane is launched only to reach its fab; the intent it starts is checked and then
        // launched, so login receives the "new" extra.
        launch(new Intent(app(), samane.class)).findViewById(R.id.fab).performClick();
        Intent open = nextStarted();
        assertEquals(login.class.getName(), open.getComponent().getClassName());
        assertEquals("ok", open.getStringExtra("new"));
        return launch(open);
    }

    /** Fills login's form (spinner positions count the hint row) and sends it. */
    private static login register(String name, int kind, String number, int user, String pass) {
        login form = openLogin();
        fill(form, name, kind, number, user, pass);
        form.findViewById(R.id.sendBtn).performClick();
        return form;
    }

    private static void fill(login form, String name, int kind, String number, int user, String pass) {
        ((EditText) form.findViewById(R.id.samaneETx)).setText(name);
        select(form, R.id.spnsamanekind, kind);
        ((EditText) form.findViewById(R.id.samaneNumberTxt)).setText(number);
        select(form, R.id.users, user);
        ((EditText) form.findViewById(R.id.passEtx)).setText(pass);
    }

    private static void select(Activity screen, int id, int position) {
        ((Spinner) screen.findViewById(id)).setSelection(position);
        // Spinner item-selected callbacks go through the main looper, so idling lets login react
        // to each choice before the next field is set.
        ShadowLooper.idleMainLooper();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("parts", Context.MODE_PRIVATE);
    }

    private static List<buildingTableDb> buildings() {
        return new buldingDb(app()).getAllBuildings();
    }

    /** The rows a query gives on a database file, each as "col|col|...". */
    private static List<String> rows(String file, String sql) {
        List<String> out = new ArrayList<>();
        // openOrCreateDatabase resolves the name in the app's database folder, so the same file
        // the app's helpers wrote is read.
        Cursor c = app().openOrCreateDatabase(file, 0, null).rawQuery(sql, null);
        while (c.moveToNext()) {
            // Every column is read as a string and joined with '|', so note "X" with number
            // "0912…" becomes "X|0912…"; a null first column would make the StringBuilder
            // constructor throw, while later nulls are appended as "null".
            StringBuilder row = new StringBuilder(c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) row.append('|').append(c.getString(i));
            out.add(row.toString());
        }
        c.close();
        return out;
    }

    private static Dialog clickInLatestDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Idling lets any dialog or screen the click posted be created before the caller looks for
        // it with getLatestDialog or nextStarted.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void registerBuildingSavesFormSendsRequestAndLogsIt() {
        register("Home", 1, HOME, 2, "");
        // lastSent returns the destination number and the text joined by a space.
        assertEquals(HOME + " Seg", lastSent());
        SharedPreferences p = prefs();
        // Expected in order: number, name "Home", karbari "*1" for user position 2, simcard 0 on a
        // single-SIM phone, samanekind "1" for kind position 1, and newNum "ok".
        assertEquals(HOME + "|Home|*1|0|1|ok", p.getString("number", null) + "|" + p.getString("samane", null) + "|"
                + p.getString("karbari", null) + "|" + p.getInt("simcard", -1) + "|" + p.getString("samanekind", null)
                + "|" + p.getString("newNum", null));
        // The send also logs exactly one note, holding the partReq text and the controller number.
        assertEquals(List.of(app().getString(R.string.partReq) + "|" + HOME), rows("notes_db", "SELECT note, number FROM notes"));
    }

    @Test
    public void requestTextFollowsKindAndUserType() {
        register("Farm", 2, FARM, 3, "");
        // Kind position 2 with user position 3 sends "Sys" and stores karbari "*2".
        assertEquals(FARM + " Sys", lastSent());
        assertEquals("*2", prefs().getString("karbari", null));
        register("Barn", 3, FARM, 1, "123456");
        // User position 1 sends "M" followed by the first four characters of the password, so
        // "123456" gives "M1234", and karbari becomes "M".
        assertEquals(FARM + " M1234", lastSent());
        assertEquals("M|3", prefs().getString("karbari", null) + "|" + prefs().getString("samanekind", null));
        // Opened without the "new" extra, the form still sends.
        login bare = launch(new Intent(app(), login.class));
        // The bare form, filled the same way, still produces the same "Seg" text.
        fill(bare, "Home", 1, HOME, 2, "");
        bare.findViewById(R.id.sendBtn).performClick();
        assertEquals(HOME + " Seg", lastSent());
    }

    @Test
    public void incompleteFormShowsItsErrorAndSendsNothing() {
        login form = register("", 1, HOME, 2, "");
        // A missing name sets the fillSamane text, preceded by a space, as the error on the name
        // field.
        assertEquals(" " + form.getString(R.string.fillSamane),
                ((EditText) form.findViewById(R.id.samaneETx)).getError().toString());
        form = register("Home", 1, HOME, 1, "12");
        // User position 1 with a two-character password puts the selectUser error on the password
        // field.
        assertEquals(" " + form.getString(R.string.selectUser),
                ((EditText) form.findViewById(R.id.passEtx)).getError().toString());
        // Neither rejected form leaves an SMS, a saved number or a note.
        assertNull(lastSent());
        assertNull(prefs().getString("number", null));
        assertEquals(0, new noteDb(app()).getAllNotes().size());
    }

    @Test
    public void dualSimPhoneSendsThroughTheChosenSim() {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        // Two active subscriptions, ids 11 and 12 in slots 0 and 1, make login show its SIM
        // spinner.
        shadowOf((SubscriptionManager) app().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).buildSubscriptionInfo());
        login form = openLogin();
        assertEquals(View.VISIBLE, form.findViewById(R.id.simcard).getVisibility());
        fill(form, "Home", 1, HOME, 2, "");
        // Counting the hint row, position 2 is the second SIM; it is stored as slot index 1, and
        // the SMS goes out through subscription 12 only.
        select(form, R.id.simcard, 2);
        form.findViewById(R.id.sendBtn).performClick();
        assertEquals(1, prefs().getInt("simcard", -1));
        // The per-subscription shadow records the bare text, without the number prefix that
        // lastSent adds.
        assertEquals("Seg", shadowOf(SmsManager.getSmsManagerForSubscriptionId(12)).getLastSentTextMessageParams().getText());
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(11)).getLastSentTextMessageParams());
        receiveSms(HOME, "Seg3");
        // The reply copies that slot index onto the building as the string "1".
        assertEquals("1", buildings().get(0).getSimnum());
    }

    @Test
    public void segReplyStoresBuildingAndOpensPartsWithThreeParts() {
        register("Home", 1, HOME, 2, "");
        receiveSms(HOME, "Seg3");
        // The reply creates one building row holding the name, number, kind and SIM slot that
        // login saved.
        assertEquals(1, buildings().size());
        buildingTableDb b = buildings().get(0);
        assertEquals("Home|" + HOME + "|1|0", b.getName() + "|" + b.getNumber() + "|" + b.getSamkind() + "|" + b.getSimnum());
        Intent open = nextStarted();
        assertEquals(parts.class.getName(), open.getComponent().getClassName());
        assertEquals(b.getId(), open.getIntExtra("building", -1));
        // parts receives the building id, with the kind as the "kinds" extra.
        assertEquals("1", open.getStringExtra("kinds"));
        launch(open);
        String part = app().getString(R.string.part) + " ";
        // Launching parts creates three parts named with the part string and 1 to 3; their number
        // column holds the building id, not a phone number.
        assertEquals(List.of(part + "1|" + b.getId(), part + "2|" + b.getId(), part + "3|" + b.getId()),
                rows("parts_db", "SELECT name, number FROM parts ORDER BY id"));
        // A repeated reply from the same number adds no second building and reopens parts for the
        // existing id.
        receiveSms(HOME, "Seg3");
        assertEquals(1, buildings().size());
        assertEquals(b.getId(), nextStarted().getIntExtra("building", -1));
    }

    @Test
    public void sysReplyStoresBuildingAndOpensParts2WithChannelsAndSensors() {
        register("Farm", 2, FARM, 2, "");
        // A "Sys" reply opens parts2 instead, passing the kind, the number and the raw reply body.
        receiveSms(FARM, "SysEX1EG2-T2H1");
        assertEquals(1, buildings().size());
        int id = buildings().get(0).getId();
        assertEquals("2", buildings().get(0).getSamkind());
        Intent open = nextStarted();
        assertEquals(parts2.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra("building", -1));
        assertEquals("2|" + FARM + "|SysEX1EG2-T2H1", open.getStringExtra("kinds") + "|" + open.getStringExtra("number")
                + "|" + open.getStringExtra("body"));
        launch(open);
        // From body "SysEX1EG2-T2H1", parts2 writes five codes to systemss and, from the text
        // after '-', three typed rows to systems, each keyed by the building id as text.
        assertEquals(List.of("EX11", "EX12", "EX13", "EX14", "EG2"),
                rows("systems_db", "SELECT code FROM systemss WHERE building = '" + id + "' ORDER BY id"));
        assertEquals(List.of("T|T1", "T|T2", "H|H1"),
                rows("system_db", "SELECT type, code FROM systems WHERE building = '" + id + "' ORDER BY id"));
    }

    @Test
    public void managerAcceptedReopensLoginWithReconnectDialogOnlyWhileNew() {
        register("Farm", 2, FARM, 1, "4321");
        // A manager registration for the farm number comes first; its "M!" reply reopens login.
        receiveSms(FARM, "M!");
        assertEquals(login.class.getName(), nextStarted().getComponent().getClassName());
        register("Home", 1, HOME, 1, "1234");
        assertEquals(HOME + " M1234", lastSent());
        receiveSms(HOME, "M!");
        Intent open = nextStarted();
        assertEquals(login.class.getName(), open.getComponent().getClassName());
        // After the home "M!" reply newNum reads "no"; the relaunched login then shows a dialog
        // whose button sends "Seg" again.
        assertEquals("no", prefs().getString("newNum", null));
        launch(open);
        Dialog reconnect = clickInLatestDialog(R.id.partchangeNameBtn);
        // The title is found through the button's parent view and must be enterSamane formatted
        // with the building name.
        assertEquals(app().getString(R.string.enterSamane, "Home"),
                ((TextView) ((View) reconnect.findViewById(R.id.partchangeNameBtn).getParent())
                        .findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(HOME + " Seg", lastSent());
        // The resend is logged as the newest note, for the home number.
        assertEquals(List.of(HOME), rows("notes_db", "SELECT number FROM notes ORDER BY id DESC LIMIT 1"));
        receiveSms(HOME, "M!");
        // A third "M!" now opens partSetting instead of login.
        assertEquals(partSetting.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void buildingsListOpensRenamesAndDeletesWithRows() {
        samane list = launch(new Intent(app(), samane.class));
        // With no buildings the list shows the addNewSum text.
        assertEquals(list.getString(R.string.addNewSum), ((TextView) list.findViewById(R.id.isAnyBuilding)).getText().toString());

        register("Home", 1, HOME, 2, "");
        receiveSms(HOME, "Seg3");
        launch(nextStarted());
        register("Farm", 2, FARM, 2, "");
        receiveSms(FARM, "SysEX1EG2-T2H1");
        parts2 farmParts = launch(nextStarted());
        // Renaming a part in parts2 and a "powon" reply put farm rows in every related table, so
        // the delete below has something to remove.
        farmParts.findViewById(R.id.setting21).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.partchangeNameEtxt)).setText("Hall");
        clickInLatestDialog(R.id.partchangeNameBtn);
        receiveSms(FARM, "powon");
        int home = buildings().get(0).getId(), farm = buildings().get(1).getId();
        // The farm id is quoted so the SQL compares it as text; parts are linked to a building
        // through their number column.
        String f = "'" + farm + "'";
        String[] counts = {"SELECT count(*) FROM systemss WHERE building = " + f, "SELECT count(*) FROM systems WHERE building = " + f,
                "SELECT count(*) FROM notes WHERE building = " + f, "SELECT count(*) FROM parts WHERE number = " + f};
        String[] files = {"systems_db", "system_db", "notes_db", "parts_db"};
        // Each file name serves as the failure message; every count must differ from "0" before
        // the delete.
        for (int i = 0; i < 4; i++) assertEquals(files[i], false, rows(files[i], counts[i]).equals(List.of("0")));

        list = launch(new Intent(app(), samane.class));
        ListView lv = list.findViewById(R.id.buildingList);
        assertEquals(2, lv.getAdapter().getCount());
        // Adapter items are the building names in insertion order.
        assertEquals("Home|Farm", lv.getAdapter().getItem(0) + "|" + lv.getAdapter().getItem(1));
        // Row 1 is the farm: parts2 gets body "no", kind 2, the number and SIM slot 0, while row 0
        // opens parts for the home id.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent open = nextStarted();
        assertEquals(parts2.class.getName(), open.getComponent().getClassName());
        assertEquals(farm + "|no|2|" + FARM + "|0", open.getIntExtra("building", -1) + "|" + open.getStringExtra("body") + "|"
                + open.getStringExtra("kinds") + "|" + open.getStringExtra("number") + "|" + open.getIntExtra("simnum", -1));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        open = nextStarted();
        assertEquals(parts.class.getName(), open.getComponent().getClassName());
        assertEquals(home, open.getIntExtra("building", -1));

        lv.getChildAt(0).performLongClick();
        clickInLatestDialog(R.id.samChangeName);
        Dialog rename = clickInLatestDialog(R.id.partchangeNameBtn);
        EditText name = rename.findViewById(R.id.partchangeNameEtxt);
        // An empty new name keeps the dialog open and sets the emptyName error.
        assertEquals(list.getString(R.string.emptyName), name.getError().toString());
        name.setText("House");
        clickInLatestDialog(R.id.partchangeNameBtn);
        // A valid rename restarts samane and is stored in the database.
        assertEquals(samane.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("House", buildings().get(0).getName());

        // Relaunched so the long click reaches rows built after the rename.
        list = launch(new Intent(app(), samane.class));
        ((ListView) list.findViewById(R.id.buildingList)).getChildAt(1).performLongClick();
        clickInLatestDialog(R.id.samDelete);
        clickInLatestDialog(R.id.onoffconfirm);
        // Confirming the delete shows samDeleted and restarts samane; only the home building
        // remains.
        assertEquals(list.getString(R.string.samDeleted), ShadowToast.getTextOfLatestToast());
        assertEquals(samane.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, buildings().size());
        assertEquals(home, buildings().get(0).getId());
        // Every farm count is now "0", while the home building keeps its three parts.
        for (int i = 0; i < 4; i++) assertEquals(files[i], List.of("0"), rows(files[i], counts[i]));
        assertEquals(List.of("3"), rows("parts_db", "SELECT count(*) FROM parts WHERE number = '" + home + "'"));
    }
}
