/*
 * Robolectric tests that feed controller SMS bodies through receiveSms and check what each one
 * produces. They check the translated text appended to the note log and the screen started with
 * it. When the app process is reported as in the background, they check the posted notification
 * and the screen it opens. Each test first stores a building in the "parts" preferences and
 * replays a registration reply, because an SMS from any other number is ignored. Expansion
 * channels are named directly in systemDbs so that status replies can print those names. Expected
 * texts are built from the app's string resources, so the checks hold in any locale.
 */
package ir.quaderel.ihomakex;

import ir.quaderel.ihomakex.models.messagetable;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import ir.quaderel.ihomakex.activities.partSetting;
import ir.quaderel.ihomakex.activities.sensors;
import ir.quaderel.ihomakex.activities.systems;
import ir.quaderel.ihomakex.models.SystemTableDbs;
import ir.quaderel.ihomakex.models.database.noteDb;
import ir.quaderel.ihomakex.models.database.systemDbs;

import static ir.quaderel.ihomakex.AppTestSupport.app;
import static ir.quaderel.ihomakex.AppTestSupport.launch;
import static ir.quaderel.ihomakex.AppTestSupport.nextStarted;
import static ir.quaderel.ihomakex.AppTestSupport.receiveSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {
    /**
     * Two controller numbers. Registering TWO overwrites the stored "number", so from then on a
     * test's messages must come from TWO.
     */
    private static final String ONE = "+989121111111";
    private static final String TWO = "+989122222222";

    /**
     * Formats a string resource with its arguments through Context.getString(id, args).
     */
    private static String s(int id, Object... args) {
        return app().getString(id, args);
    }

    /** Registers a building as login and the controller's reply do, and opens the screen the reply opens. */
    private static void register(String number, String kind, String reply) {
        // commit writes the preferences synchronously, so the receiver reads the new building as
        // soon as the reply below arrives.
        app().getSharedPreferences("parts", Context.MODE_PRIVATE).edit().putString("number", number)
                .putString("samane", "Home" + kind).putString("samanekind", kind).putString("newNum", "ok").commit();
        receiveSms(number, reply);
        // Launches the screen the registration reply started, as the user would see it, before the
        // message under test arrives.
        launch(nextStarted());
    }

    /** Names an expansion channel and gives it a part and type, as parts2's device dialog stores it. */
    private static void nameChannel(String code, String name, String type) {
        // Scans every expansion row and rewrites only those whose code matches; an unknown code
        // changes nothing.
        systemDbs db = new systemDbs(app());
        for (SystemTableDbs row : db.getAllSystems()) {
            if (code.equals(row.getCode())) {
                // Keeps the row's id and building, then sets part "1", the given type and name,
                // image 0, modes "CA", manual mode and off, and keeps the code.
                db.updateSystem(new SystemTableDbs(row.getId(), row.getBuilding(), "1", type, name, 0, "CA",
                        s(R.string.manualMode), s(R.string.off), "", "", code, ""));
            }
        }
    }

    private static String lastNote() {
        List<messagetable> notes = new noteDb(app()).getAllNotes();
        // Returns the newest note; an empty log would make this get(-1) throw.
        return notes.get(notes.size() - 1).getNote();
    }

    /** Receives the SMS and checks the logged text and the screen opened with it. */
    private static Intent expect(String from, String body, String text, Class<?> screen) {
        receiveSms(from, body);
        // A logged note is the fixed prefix followed by exactly the text the user sees.
        assertEquals("JDOENOTE" + text, lastNote());
        Intent started = nextStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Returned so callers can also check the extras the screen receives.
        return started;
    }

    private static String part1() {
        return s(R.string.part) + " 1";
    }

    private static String sys(int n) {
        return s(R.string.system) + " " + n;
    }

    @Test
    public void statusRepliesAreTranslatedLoggedAndOpenTheirScreens() {
        // "Seg3" registers a kind-1 building, so replies below are read against part 1.
        register(ONE, "1", "Seg3");
        // Worked example: "1I01000O" reports system 1 of part 1 on and "1I02000Z" reports system 2
        // off. The trailing "AC" gives one mode per system, A for auto and C for calendar.
        Intent irrigation = expect(ONE, "1I01000O1I02000ZAC", s(R.string.irris, part1(), "\n")
                + sys(1) + " : " + s(R.string.on) + " " + s(R.string.auto) + "\n"
                + sys(2) + " : " + s(R.string.off) + " " + s(R.string.cal) + "\n", systems.class);
        // The screen gets the raw SMS body in "type", not the translated text.
        assertEquals("1I01000O1I02000ZAC", irrigation.getStringExtra("type"));
        expect(ONE, "1I01A!", s(R.string.autoActivated), systems.class);
        // Each "1T0n" group carries one reading: "1T0125.3" is sensor 1 of part 1 at 25.3.
        Intent temperature = expect(ONE, "1T0125.31T0226.1",
                s(R.string.tempis, "\n") + sys(1) + " : 25.3\n" + sys(2) + " : 26.1\n", sensors.class);
        assertEquals("1T0125.31T0226.1", temperature.getStringExtra("type"));

        // The kind-2 reply "SysEX1EG2-T2H1" creates the channels EX11 to EX14 and EG2, which the
        // next lines name.
        register(TWO, "2", "SysEX1EG2-T2H1");
        nameChannel("EX11", "Pump", "I");
        nameChannel("EX12", "Lamp", "B");
        // "EX11OA" shows EX11 under its name Pump as on and auto, and "EX12ZC" shows Lamp as off
        // and calendar.
        expect(TWO, "EX11OAEX12ZC", s(R.string.expsstates) + "Pump :" + s(R.string.on) + " - " + s(R.string.auto)
                + "\nLamp :" + s(R.string.off) + " - " + s(R.string.cal) + "\n", systems.class);
        // Only EG2 appears in the text, and it is shown as open.
        expect(TWO, "EG21O2Z00000", s(R.string.expswindowstates) + "EG2 :" + s(R.string.open) + "\n", systems.class);
    }

    @Test
    public void alertsNameTheSensorOfThePartAndEverySensorInTheMessage() {
        register(ONE, "1", "Seg3");
        // A kind-1 alert names the sensor type, the part label and the system number taken from
        // "ERRS1T01".
        String text = s(R.string.errorof, s(R.string.temperatureSensor) + " " + part1() + "- " + sys(1));
        Intent setting = expect(ONE, "ERRS1T01", text, partSetting.class);
        // The same alert text is handed to the settings screen in "body".
        assertEquals(text, setting.getStringExtra("body"));

        register(TWO, "2", "SysEX1EG2-T2H1");
        // Two alerts in one SMS give one line each under the alerts header: U with T reads as
        // higher than, and L with H reads as lower than.
        expect(TWO, "ERRSUT1ERRSLH1", s(R.string.alerts)
                + "\n" + s(R.string.temperatureSensor) + ": " + s(R.string.upperthan)
                + "\n" + s(R.string.humiditySensor) + ": " + s(R.string.lowerthan), partSetting.class);
    }

    @Test
    public void acknowledgementsAreLoggedAndShownInTheControllerSettings() {
        register(ONE, "1", "Seg3");
        // Pairs of an acknowledgement body and its expected text; each is logged, opens
        // partSetting and carries the text in "body".
        String[][] acks = {{"1T()", s(R.string.tempRangeset)}, {"powon", s(R.string.powon)},
                {"powof", s(R.string.poweroff)}, {"powbt", s(R.string.supower)}, {"TS!", s(R.string.timesetSaved)},
                {"Checking SIM card balance", s(R.string.checkbalance)},
                {"*1OK!", s(R.string.useronerecievesms)}};
        for (String[] ack : acks) {
            assertEquals(ack[1], expect(ONE, ack[0], ack[1], partSetting.class).getStringExtra("body"));
        }
        register(TWO, "2", "SysEX1EG2-T2H1");
        // Kind-2 acknowledgements follow the same path to partSetting.
        expect(TWO, "*1OK!", s(R.string.useronerecievesms), partSetting.class);
        expect(TWO, "*MOK!", s(R.string.managerecievesms), partSetting.class);
        expect(TWO, "*1ZK", s(R.string.useronegetmnsend), partSetting.class);
    }

    @Test
    public void inTheBackgroundANotificationOpensTheSameScreen() {
        register(ONE, "1", "Seg3");
        // Reports the app's own process as background importance, so the receiver posts a
        // notification instead of starting a screen.
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        receiveSms(ONE, "1T0125.31T0226.1");
        // Nothing is started directly while in the background, yet the note is still logged.
        assertNull(nextStarted());
        String text = s(R.string.tempis, "\n") + sys(1) + " : 25.3\n" + sys(2) + " : 26.1\n";
        assertEquals("JDOENOTE" + text, lastNote());
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The title joins the app name string with the stored building name, here "Home1".
        assertEquals(s(R.string.homak) + " Home1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's content intent targets the same screen, with the same "type" extra,
        // that the foreground case would start.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(sensors.class.getName(), opens.getComponent().getClassName());
        assertEquals("1T0125.31T0226.1", opens.getStringExtra("type"));
    }

    @Test
    public void anSmsFromAnUnknownNumberIsIgnored() {
        register(ONE, "1", "Seg3");
        // Counts notes before the stranger's SMS so the check below shows nothing was logged.
        int notes = new noteDb(app()).getAllNotes().size();
        receiveSms("+989123333333", "powon");
        assertEquals(notes, new noteDb(app()).getAllNotes().size());
        // An unknown sender gets no screen and no notification either.
        assertNull(nextStarted());
        assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    @Test
    public void expansionRepliesNameEachCodeAndTheAcknowledgedChannel() {
        // Stores the preferences by hand instead of calling register, so the note logged by the
        // registration reply can be checked before its screen opens.
        app().getSharedPreferences("parts", Context.MODE_PRIVATE).edit().putString("number", TWO)
                .putString("samane", "Home2").putString("samanekind", "2").commit();
        receiveSms(TWO, "SysEX1EG2-T2H1");
        // The registration note lists the expansion codes one per line; the sensor part "-T2H1" is
        // not in it.
        assertEquals("JDOENOTE" + s(R.string.expantionsInbuilding, "EX1\nEG2\n"), lastNote());
        launch(nextStarted());
        nameChannel("EX12", "Lamp", "B");
        // "EX12A!" acknowledges auto mode for EX12 and names the channel by its stored name, Lamp.
        expect(TWO, "EX12A!", s(R.string.expState, s(R.string.autoMode), "Lamp"), systems.class);
    }

    @Test
    public void kindOneStatusBranchesReadTheirOwnSystemsAndCAsCalendar() {
        register(ONE, "1", "Seg3");
        systemDbs db = new systemDbs(app());
        // The two stored F rows give the fog reply their names. The fan reply has no stored rows
        // and falls back to numbered system labels.
        db.insertSystem("1", "1", "F", "Mist A", 0, "CA", "", "", "", "", "");
        db.insertSystem("1", "1", "F", "Mist B", 0, "CA", "", "", "", "", "");
        // "CH" maps in order to calendar for Mist A and manual for Mist B; "HC" on the next reply
        // gives the reverse.
        expect(ONE, "1F01000O1F02000ZCH", s(R.string.smogis, part1(), "\n")
                + "Mist A : " + s(R.string.on) + " " + s(R.string.cal) + "\n"
                + "Mist B : " + s(R.string.off) + " " + s(R.string.manual) + "\n", systems.class);
        expect(ONE, "1Y01000O1Y02000ZHC", s(R.string.fanis, part1(), "\n")
                + sys(1) + " : " + s(R.string.on) + " " + s(R.string.manual) + "\n"
                + sys(2) + " : " + s(R.string.off) + " " + s(R.string.cal) + "\n", systems.class);
    }
}
