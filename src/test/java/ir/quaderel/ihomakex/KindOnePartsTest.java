/*
 * Robolectric tests of a kind-1 building: the parts grid built from a "Seg3" reply, renaming a
 * part, the part content screen built from a "Sys" reply, and the sensors screen filled by reading
 * replies. Every test starts from the preferences written in registerBuilding and moves between
 * screens by receiving SMS through reply, which checks the started screen and launches it. Tapping
 * a row either sends a request SMS, checked with lastSent, or, once data is stored, opens a screen
 * without sending. Stored rows are read back through partDb and systemDb to check that replies
 * persist and later replies update them.
 */
package ir.quaderel.ihomakex;

import ir.quaderel.ihomakex.models.messagetable;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ir.quaderel.ihomakex.activities.parts;
import ir.quaderel.ihomakex.activities.segments;
import ir.quaderel.ihomakex.activities.sensors;
import ir.quaderel.ihomakex.activities.systems;
import ir.quaderel.ihomakex.models.SystemTableDb;
import ir.quaderel.ihomakex.models.database.noteDb;
import ir.quaderel.ihomakex.models.database.partDb;
import ir.quaderel.ihomakex.models.database.systemDb;
import ir.quaderel.ihomakex.models.database.systemDbs;
import ir.quaderel.ihomakex.models.partTable;

import static ir.quaderel.ihomakex.AppTestSupport.app;
import static ir.quaderel.ihomakex.AppTestSupport.lastSent;
import static ir.quaderel.ihomakex.AppTestSupport.launch;
import static ir.quaderel.ihomakex.AppTestSupport.nextStarted;
import static ir.quaderel.ihomakex.AppTestSupport.receiveSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KindOnePartsTest {
    /**
     * Sent SMS appear in lastSent as this number, a space and the body.
     */
    private static final String NUM = "+989121234567";

    @Before
    public void registerBuilding() {
        // Mode 0 is Context.MODE_PRIVATE; this runs before every test.
        app().getSharedPreferences("parts", 0).edit().putString("number", NUM).putString("samane", "Farm")
                .putString("samanekind", "1").putString("newNum", "ok").commit();
    }

    /** The screen the controller's reply opens, started as the system would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T reply(String body, Class<T> screen) {
        receiveSms(NUM, body);
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The cast is unchecked because launch is not typed to the caller's screen class.
        return (T) launch(next);
    }

    private static View row(Activity screen, int list, int position) {
        RecyclerView view = screen.findViewById(list);
        // A fixed measure and layout make the RecyclerView create view holders; without it
        // findViewHolderForAdapterPosition returns null and the caller would get a
        // NullPointerException.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        // Gives the resource id the drawable was created from, so icons compare against R.drawable
        // ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<SystemTableDb> sensorRows(String type) {
        List<SystemTableDb> rows = new ArrayList<>();
        // Keeps rows of one type in stored order, so index 0 is the first sensor of the reply.
        for (SystemTableDb row : new systemDb(app()).getAllSystems())
            if (row.getType().equals(type)) rows.add(row);
        return rows;
    }

    private static String lastNote() {
        List<messagetable> notes = new noteDb(app()).getAllNotes();
        return notes.get(notes.size() - 1).getNote();
    }

    private static List<partTable> storedParts() {
        return new partDb(app()).getAllParts();
    }

    @Test
    public void partsGridAsksSystemsRenamesAndOpensFilledPart() {
        parts grid = reply("Seg3", parts.class);
        // "Seg3" stores three parts.
        assertEquals(3, storedParts().size());
        launch(grid.getIntent());
        // Launching the grid again from its own intent adds no duplicate parts.
        assertEquals(3, storedParts().size());
        assertEquals(grid.getString(R.string.part) + " 3", text(row(grid, R.id.recyclerViewparts, 2), R.id.info_text));
        // An unconfigured part asks the controller with "<part>Sys" and logs a request note.
        row(grid, R.id.recyclerViewparts, 0).performClick();
        assertEquals(NUM + " 1Sys", lastSent());
        assertEquals(grid.getString(R.string.sysAndSensReq, "1"), lastNote());

        row(grid, R.id.recyclerViewparts, 1).performLongClick();
        // A long click opens the rename dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.partchangeNameEtxt);
        dialog.findViewById(R.id.partchangeNameBtn).performClick();
        // An empty name is refused with a field error and leaves the stored name unchanged.
        assertEquals(grid.getString(R.string.emptyName), name.getError().toString());
        assertEquals(grid.getString(R.string.part) + " 2", storedParts().get(1).getName());
        name.setText("Kitchen");
        dialog.findViewById(R.id.partchangeNameBtn).performClick();
        assertEquals("Kitchen", storedParts().get(1).getName());
        Intent reopen = nextStarted();
        // After a rename the grid restarts itself with "kinds" set to the building kind "1".
        assertEquals("1", reopen.getStringExtra("kinds"));
        parts renamed = launch(reopen);
        assertEquals("Kitchen", text(row(renamed, R.id.recyclerViewparts, 1), R.id.info_text));
        row(renamed, R.id.recyclerViewparts, 1).performClick();
        assertEquals(NUM + " 2Sys", lastSent());
        // The request note now carries the new name.
        assertEquals(grid.getString(R.string.sysAndSensReq, "Kitchen"), lastNote());

        segments content = reply("1Sys1T1H1I1Ytt", segments.class);
        // partMain2 leads back to the parts grid, where part 1 is now configured.
        content.findViewById(R.id.partMain2).performClick();
        parts filled = launch(nextStarted());
        row(filled, R.id.recyclerViewparts, 0).performClick();
        Intent open = nextStarted();
        assertEquals(segments.class.getName(), open.getComponent().getClassName());
        // A configured part opens its content directly with the stored reply and kind, and sends
        // no SMS.
        assertEquals("1Sys1T1H1I1Ytt", open.getStringExtra("body"));
        assertEquals("1", open.getStringExtra("kind"));
        assertNull(lastSent());
    }

    @Test
    public void partContentListsItsSensorsAndSystemsAndAsksOrOpensThem() {
        reply("Seg3", parts.class);
        segments content = reply("1Sys1T1H1I1Ytt", segments.class);
        partTable part = storedParts().get(0);
        assertEquals("1Sys1T1H1I1Ytt", part.getSystem());
        // The content reply is kept as the part's system string and marks it configured with
        // "true".
        assertEquals("true", part.getIsConfig());
        int[] labels = {R.string.temperatureSensor, R.string.humiditySensor, R.string.errigationSystem, R.string.fans};
        int[] icons = {R.drawable.temperture, R.drawable.humidity, R.drawable.iz, R.drawable.yz};
        // Rows follow the order of the letters in the reply, each with its label and icon.
        for (int i = 0; i < labels.length; i++) {
            View row = row(content, R.id.recyclerView, i);
            assertEquals(content.getString(labels[i]), text(row, R.id.adapterItemName));
            assertEquals(icons[i], image(row, R.id.adapterItemImg));
        }

        // Refresh asks for the same content again.
        content.findViewById(R.id.refreshcontents).performClick();
        assertEquals(NUM + " 1Sys", lastSent());
        row(content, R.id.recyclerView, 0).performClick();
        // With no readings stored, tapping the sensor row sends "1T?" and logs a note instead of
        // opening a screen.
        assertEquals(NUM + " 1T?", lastSent());
        assertEquals(content.getString(R.string.partinfo,
                content.getString(R.string.temperatureSensor) + " " + part.getName()), lastNote());
        assertNull(nextStarted());

        reply("1T0125.31T0226.1", sensors.class);
        new systemDbs(app()).insertSystem(part.getNumber(), "1", "I", "pump", R.drawable.iz, "", "", "O", "", "", "");
        row(content, R.id.recyclerView, 0).performClick();
        Intent open = nextStarted();
        assertEquals(sensors.class.getName(), open.getComponent().getClassName());
        assertEquals("T", open.getStringExtra("type"));
        assertEquals("1", open.getStringExtra("part"));
        row(content, R.id.recyclerView, 2).performClick();
        open = nextStarted();
        assertEquals(systems.class.getName(), open.getComponent().getClassName());
        assertEquals("I", open.getStringExtra("type"));
        assertNull(lastSent());
    }

    @Test
    public void sensorsReplyListsAndStoresReadingsAndNextReplyUpdatesThem() {
        reply("Seg3", parts.class);
        sensors screen = reply("1T0125.31T0226.1", sensors.class);
        String building = storedParts().get(0).getNumber();
        // Sensors without a stored name are shown as the sensor label plus their number.
        assertEquals(screen.getString(R.string.sensor) + " 2", text(row(screen, R.id.sensorlist, 1), R.id.sensname));
        assertEquals("25.3", text(row(screen, R.id.sensorlist, 0), R.id.sensevalue));
        assertEquals("26.1", text(row(screen, R.id.sensorlist, 1), R.id.sensevalue));
        List<SystemTableDb> rows = sensorRows("T");
        assertEquals(2, rows.size());
        // Each reading becomes a T row of the part's building and part "1", with its value kept in
        // onOff.
        assertEquals(building, rows.get(0).getBuilding());
        assertEquals("1", rows.get(0).getPart());
        assertEquals("25.3", rows.get(0).getOnOff());
        assertEquals("26.1", rows.get(1).getOnOff());

        screen = reply("1T0127.01T0228.0", sensors.class);
        assertEquals("28.0", text(row(screen, R.id.sensorlist, 1), R.id.sensevalue));
        List<SystemTableDb> updated = sensorRows("T");
        assertEquals(2, updated.size());
        // A later reply updates the same rows (same ids) instead of inserting new ones.
        assertEquals(rows.get(0).getId(), updated.get(0).getId());
        assertEquals("27.0", updated.get(0).getOnOff());
        assertEquals("28.0", updated.get(1).getOnOff());
        // A reading with one sensor more than stored adds its row.
        reply("1T0127.01T0228.01T0329.0", sensors.class);
        assertEquals("29.0", sensorRows("T").get(2).getOnOff());

        screen.findViewById(R.id.sensor_refresh).performClick();
        assertEquals(NUM + " 1T?", lastSent());
    }

    @Test
    public void renamedSensorKeepsItsNameAfterTheNextReply() {
        reply("Seg3", parts.class);
        sensors screen = reply("1T0125.31T0226.1", sensors.class);
        // Tapping a sensor row opens the rename dialog, and saving restarts the screen.
        row(screen, R.id.sensorlist, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.partchangeNameEtxt)).setText("Wall");
        dialog.findViewById(R.id.partchangeNameBtn).performClick();
        assertEquals("Wall", sensorRows("T").get(0).getName());
        sensors reopened = launch(nextStarted());
        assertEquals("Wall", text(row(reopened, R.id.sensorlist, 0), R.id.sensname));
        assertEquals("25.3", text(row(reopened, R.id.sensorlist, 0), R.id.sensevalue));

        screen = reply("1T0127.01T0228.0", sensors.class);
        // The next reply replaces only the value; the stored name stays.
        assertEquals("Wall", text(row(screen, R.id.sensorlist, 0), R.id.sensname));
        assertEquals("27.0", text(row(screen, R.id.sensorlist, 0), R.id.sensevalue));
        assertEquals("Wall", sensorRows("T").get(0).getName());
    }

    @Test
    public void windShowsSpeedAndDirectionAndDoorShowsOpenOrClosed() {
        reply("Seg3", parts.class);
        sensors wind = reply("1V01120N", sensors.class);
        // "1V01120N" is shown as 12 km/h north and "1V0110NE" as 10 km/h north-east.
        assertEquals("12 km/h " + wind.getString(R.string.northdir), text(row(wind, R.id.sensorlist, 0), R.id.sensevalue));
        assertEquals(R.drawable.wind, image(row(wind, R.id.sensorlist, 0), R.id.sensorImg));
        wind = reply("1V0110NE", sensors.class);
        assertEquals("10 km/h " + wind.getString(R.string.northEast), text(row(wind, R.id.sensorlist, 0), R.id.sensevalue));
        // Both wind replies update the same single V row.
        assertEquals(1, sensorRows("V").size());

        sensors doors = reply("1D01000O1D02000C", sensors.class);
        // Door readings show the door label with its number, and O or C as open or closed.
        assertEquals(doors.getString(R.string.door) + " 1", text(row(doors, R.id.sensorlist, 0), R.id.sensname));
        assertEquals(doors.getString(R.string.open), text(row(doors, R.id.sensorlist, 0), R.id.sensevalue));
        assertEquals(doors.getString(R.string.close), text(row(doors, R.id.sensorlist, 1), R.id.sensevalue));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void recycledTubeRowTakesTheColorOfItsNewValue() {
        reply("Seg3", parts.class);
        RecyclerView list = reply("1U0100201U020090", sensors.class).findViewById(R.id.sensorlist);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder created by hand and bound to two positions imitates recycling.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        IconRoundCornerProgressBar bar = holder.itemView.findViewById(R.id.progress_2);
        assertEquals(Color.parseColor("#F44336"), bar.getProgressColor());
        adapter.bindViewHolder(holder, 1);
        // The bar colour must follow each row's own value: red for the first, then green, not the
        // colour left by the earlier bind.
        assertEquals(Color.parseColor("#4CAF50"), bar.getProgressColor());
    }
}
