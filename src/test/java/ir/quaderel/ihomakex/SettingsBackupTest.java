/*
 * Covers the settings screen's backup, restore and reset actions and the about screen, using real
 * files in Robolectric's external storage. Buildings are seeded by writing login's preferences and
 * injecting the controller's reply, and settings is reached through samane's button. Backup and
 * restore each start FileChooserActivity for a result, with request code 1 for backup and 2 for
 * restore. choose plays the chooser and hands its result back, after which backup asks for an
 * archive name in a dialog. Tests check the zip's entries, the restored building list, the
 * permission request and the toasts.
 */
package ir.quaderel.ihomakex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ir.quaderel.ihomakex.activities.FileChooserActivity;
import ir.quaderel.ihomakex.activities.aboutus;
import ir.quaderel.ihomakex.activities.samane;
import ir.quaderel.ihomakex.activities.setting;
import ir.quaderel.ihomakex.activities.splash;

import static ir.quaderel.ihomakex.AppTestSupport.app;
import static ir.quaderel.ihomakex.AppTestSupport.launch;
import static ir.quaderel.ihomakex.AppTestSupport.nextStarted;
import static ir.quaderel.ihomakex.AppTestSupport.receiveSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {
    private File root;

    @Before
    public void setUp() {
        // Both storage permissions are granted so backup and restore reach the chooser; the
        // permission test revokes them.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        // Every backup in this file is written to and listed from this folder.
        new File(root, "backups").mkdirs();
    }

    private static SharedPreferences parts() {
        return app().getSharedPreferences("parts", Context.MODE_PRIVATE);
    }

    /** A building registered as the app does: login's preferences, then the controller's reply opens its screen. */
    private static Activity register(String name, String phone, String kind, String reply) {
        // Writes what login would store; the reply handled next reads these values to create the
        // building.
        parts().edit().putString("samane", name).putString("number", phone).putString("samanekind", kind).putInt("simcard", 0).commit();
        receiveSms(phone, reply);
        Activity screen = launch(nextStarted());
        // Drains every remaining start, so a later nextStarted returns only starts made
        // afterwards.
        while (nextStarted() != null) { }
        return screen;
    }

    private static void registerTwo() {
        register("home", "+989121111111", "1", "Seg3");
        register("farm", "+989122222222", "2", "SysEX1-T1");
    }

    private static setting openSetting() {
        // Same drain, so the nextStarted below is the settings screen that samane's button starts.
        while (nextStarted() != null) { }
        samane list = launch(new Intent(app(), samane.class));
        list.findViewById(R.id.settingSamane).performClick();
        return launch(nextStarted());
    }

    /** Opens the chooser the settings screen started, taps the rows named, and hands its result back. */
    private static FileChooserActivity choose(setting screen, int requestCode, String... rows) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The request code tells which action started the chooser: 1 for backup, 2 for restore.
        assertEquals(requestCode, started.requestCode);
        FileChooserActivity chooser = launch(started.intent);
        ListView list = chooser.findViewById(R.id.chooserList);
        for (String row : rows) {
            // Measure and layout make the list create child views for getChildAt; this is redone
            // for each row because a click can change the folder shown.
            list.measure(1000, 2000);
            list.layout(0, 0, 1000, 2000);
            // Rows are matched by the start of their text, so "backups" finds that folder; the
            // named row must be listed.
            int i = 0;
            while (!list.getItemAtPosition(i).toString().startsWith(row)) i++;
            list.performItemClick(list.getChildAt(i), i, i);
        }
        // A click on a file can finish the chooser by itself; otherwise the select button returns
        // the folder now shown.
        if (!chooser.isFinishing()) {
            chooser.findViewById(R.id.chooserSelect).performClick();
        }
        assertTrue(chooser.isFinishing());
        // receiveResult delivers the chooser's code and intent to setting, and idling runs what
        // that posts, such as the name dialog or the restore.
        shadowOf(screen).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ShadowLooper.idleMainLooper();
        return chooser;
    }

    private static EditText typeName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.partchangeNameEtxt);
        field.setText(name);
        dialog.findViewById(R.id.partchangeNameBtn).performClick();
        return field;
    }

    private File backupAs(String name) {
        setting screen = openSetting();
        screen.findViewById(R.id.backup).performClick();
        FileChooserActivity chooser = choose(screen, 1, "backups");
        // The chooser returns the chosen folder in the RESULT_DIRECTORY_EXTRA extra.
        assertEquals(new File(root, "backups").getPath(), shadowOf(chooser).getResultIntent().getStringExtra("RESULT_DIRECTORY_EXTRA"));
        typeName(name);
        // A single file after naming shows exactly one archive was written.
        File[] zips = new File(root, "backups").listFiles();
        assertEquals(1, zips.length);
        return zips[0];
    }

    private static List<String> buildingNames(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT name FROM buildings ORDER BY id", null);
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        // The helper closes the database it is given.
        db.close();
        return names;
    }

    private static List<String> listed() {
        samane screen = launch(new Intent(app(), samane.class));
        ListView list = screen.findViewById(R.id.buildingList);
        List<String> names = new ArrayList<>();
        // The adapter may be null, in which case no names are returned.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) names.add(list.getItemAtPosition(i).toString());
        return names;
    }

    @Test
    public void backupZipsTheFiveDatabasesAndPartsPrefsIntoTheChosenFolder() throws Exception {
        registerTwo();
        File zip = backupAs("home");

        // The name is the typed name, " - ", a four-digit field and two one- or two-digit fields,
        // " , ", two more joined by ':', then ".zip".
        assertTrue(zip.getName(), zip.getName().matches("home - \\d{4}-\\d{1,2}-\\d{1,2} , \\d{1,2}:\\d{1,2}\\.zip"));
        assertEquals(app().getString(R.string.backupDone), ShadowToast.getTextOfLatestToast());
        List<String> names = new ArrayList<>();
        File copy = new File(app().getCacheDir(), "buildings_copy");
        try (ZipFile z = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> e = z.entries();
            while (e.hasMoreElements()) names.add(e.nextElement().getName());
            // buildings_db is copied out of the zip so it can be opened as an SQLite file.
            Files.copy(z.getInputStream(z.getEntry("/buildings_db")), copy.toPath());
        }
        // Entry names start with '/'; besides a "/" entry the archive holds five database files
        // and the parts preferences as parts.xml.
        assertEquals(List.of("/", "/buildings_db", "/notes_db", "/parts.xml", "/parts_db", "/system_db", "/systems_db"),
                names.stream().sorted().collect(Collectors.toList()));
        assertEquals(List.of("home", "farm"), buildingNames(SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY)));
    }

    @Test
    public void restoreBringsBackABuildingDeletedAfterTheBackup() {
        registerTwo();
        File zip = backupAs("safe");
        samane list = launch(new Intent(app(), samane.class));
        ListView rows = list.findViewById(R.id.buildingList);
        // The long-click listener is called directly at position 1, the farm, with a null view.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.samDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.onoffconfirm).performClick();
        assertEquals(List.of("home"), listed());

        setting screen = openSetting();
        screen.findViewById(R.id.restore).performClick();
        // Restore walks into backups and picks the zip by its full name.
        choose(screen, 2, "backups", zip.getName());
        assertEquals(app().getString(R.string.restoreDone), ShadowToast.getTextOfLatestToast());
        // A successful restore starts splash, and the list shows the farm again.
        assertEquals(splash.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(List.of("home", "farm"), listed());
    }

    @Test
    public void backupNameMustBeLettersOnlyAndNothingIsWrittenOtherwise() {
        register("home", "+989121111111", "1", "Seg3");
        setting screen = openSetting();
        screen.findViewById(R.id.backup).performClick();
        choose(screen, 1, "backups");
        // Empty names and names with digits or non-Latin letters set an error on the field; the
        // dialog stays open and no file is written.
        assertEquals(app().getString(R.string.emptyName), typeName("").getError().toString());
        assertEquals(app().getString(R.string.validChar), typeName("home2").getError().toString());
        assertEquals(app().getString(R.string.validChar), typeName("خانه").getError().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, new File(root, "backups").list().length);
        // a name too long for the file system: the archive cannot be written, and the toast says so
        typeName("a".repeat(250));
        // Only ".zip" is checked in the toast text, and the folder is still empty.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(".zip"));
        assertEquals(0, new File(root, "backups").list().length);
    }

    @Test
    public void withoutStoragePermissionBackupAndRestoreOnlyAskForIt() {
        // Revokes what setUp granted.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int id : new int[]{R.id.backup, R.id.restore}) {
            // Each button gets a fresh settings screen, since openSetting drains earlier starts.
            setting screen = openSetting();
            screen.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
            // The only start is the system permission request; no chooser follows.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
            assertNull(nextStarted());
            assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    List.of(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        }
    }

    @Test
    public void restoreRefusesAnArchiveEntryOutsideTheDatabasesFolder() throws Exception {
        // The archive sits at the storage root, so choose taps it there directly.
        File zip = new File(root, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Used as a path, this entry name would resolve one level above the folder it is
            // extracted into.
            out.putNextEntry(new ZipEntry("../evil_db"));
            out.write(1);
        }
        setting screen = openSetting();
        screen.findViewById(R.id.restore).performClick();
        choose(screen, 2, "evil.zip");
        // Restore must not create the file in the data folder; the toast says "outside" and the
        // chooser is started again.
        assertFalse(new File(app().getApplicationInfo().dataDir, "evil_db").exists());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("outside"));
        assertEquals(FileChooserActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void resetClearsThePartsPreferencesAndClosesTheScreen() {
        register("home", "+989121111111", "1", "Seg3");
        setting screen = openSetting();
        screen.findViewById(R.id.reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.onoffconfirm).performClick();
        // Confirming reset empties the parts preferences and finishes setting.
        assertTrue(parts().getAll().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutOpensFromPartsAndParts2() {
        // Kind "1" opens parts and kind "2" opens parts2, whose about icons have different ids.
        Activity[] screens = {register("home", "+989121111111", "1", "Seg3"), register("farm", "+989122222222", "2", "SysEX1-T1")};
        int[] icons = {R.id.aboutusimg, R.id.aboutusimg1};
        for (int i = 0; i < 2; i++) {
            screens[i].findViewById(icons[i]).performClick();
            aboutus about = launch(nextStarted());
            assertEquals(app().getString(R.string.app_name), ((TextView) about.findViewById(R.id.aboutAppName)).getText().toString());
            assertEquals(app().getString(R.string.scrAboutText), ((TextView) about.findViewById(R.id.aboutAppText)).getText().toString());
        }
    }
}
