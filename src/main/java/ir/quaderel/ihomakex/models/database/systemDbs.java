/*
 * Keeps one SQLite table of system rows (building, part, type, name, image, modes, state, on/off,
 * low and high levels, code) and maps them to and from SystemTableDbs objects. SQLiteOpenHelper
 * creates the table when the database file is first opened, and on a version bump drops and
 * recreates it, so stored rows do not survive an upgrade. insertSystem returns the new row id,
 * getSystem and getAllSystems read rows back into objects, updateSystem rewrites a row by id, and
 * the delete methods remove rows by id, by building or all at once.
 */
package ir.quaderel.ihomakex.models.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.quaderel.ihomakex.models.SystemTableDbs;

import java.util.ArrayList;
import java.util.List;

public class systemDbs extends SQLiteOpenHelper {
    // DATABASE VERSION
    private static final int DATABASE_VERSION = 3;
    // DATABASE NAME
    private static final String DATABASE_NAME = "systems_db";

    /**
     * Passing version 3 makes the first getReadableDatabase or getWritableDatabase call run
     * onUpgrade when the file on the device was created with a lower version.
     */
    public systemDbs(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. AUTOINCREMENT keeps ids increasing and
     * never reuses a deleted id, and timestamp is filled with the insertion time unless a value is
     * given.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create systems table
        db.execSQL("CREATE TABLE systemss(id INTEGER PRIMARY KEY AUTOINCREMENT,building TEXT,part TEXT,type TEXT,name TEXT,image INTEGER,modes TEXT,currentState TEXT,onOff TEXT,lowLevel TEXT,highLevel TEXT,code TEXT,timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS systemss");

        // Create tables again
        onCreate(db);
    }

    /**
     * Returns the id from db.insert, which is -1 when SQLite rejects the row. Null string
     * arguments are stored as NULL columns.
     */
    public long insertSystem(String building,  String part, String type, String name,int image, String modes, String currentState, String onOff, String lowLevel, String highLevel,String code) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // `id` and `timestamp` will be inserted automatically.
        // no need to add them
        values.put("building", building);
        values.put("part", part);
        values.put("type", type);
        values.put("name", name);
        values.put("image", image);
        values.put("modes", modes);
        values.put("currentState", currentState);
        values.put("onOff", onOff);
        values.put("lowLevel", lowLevel);
        values.put("highLevel", highLevel);
        values.put("code", code);

        // insert row
        long id = db.insert("systemss", null, values);

        // close db connection
        db.close();

        // return newly inserted row id
        return id;
    }

    /**
     * Expects a row with this id to exist: with no match, moveToFirst leaves the cursor before the
     * first row and the first getInt call below throws instead of returning null.
     */
    public SystemTableDbs getSystem(long id) {
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        // The explicit column list includes timestamp so the object gets the stored insertion
        // time; the selection binds the id as a string argument rather than concatenating it.
        Cursor cursor = db.query("systemss",
                new String[]{"id", "building", "part", "type", "name", "image", "modes", "currentState", "onOff", "lowLevel", "highLevel", "code", "timestamp"},
                "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        // prepare system object
        SystemTableDbs system = new SystemTableDbs(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex("building")),
                cursor.getString(cursor.getColumnIndex("part")),
                cursor.getString(cursor.getColumnIndex("type")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getInt(cursor.getColumnIndex("image")),
                cursor.getString(cursor.getColumnIndex("modes")),
                cursor.getString(cursor.getColumnIndex("currentState")),
                cursor.getString(cursor.getColumnIndex("onOff")),
                cursor.getString(cursor.getColumnIndex("lowLevel")),
                cursor.getString(cursor.getColumnIndex("highLevel")),
                cursor.getString(cursor.getColumnIndex("code")),
                cursor.getString(cursor.getColumnIndex("timestamp"))
        );


        // close the cursor
        cursor.close();

        return system;
    }

    /**
     * Returns an empty list when the table has no rows, because moveToFirst is false and the loop
     * body never runs.
     */
    public List<SystemTableDbs> getAllSystems() {
        List<SystemTableDbs> systems = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM systemss ORDER BY id ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // A do-while is used because moveToFirst has already positioned the cursor on the
            // first row, which must be read before moveToNext is called.
            do {
                SystemTableDbs system = new SystemTableDbs();
                system.setId(cursor.getInt(cursor.getColumnIndex("id")));
                system.setBuilding(cursor.getString(cursor.getColumnIndex("building")));
                system.setPart(cursor.getString(cursor.getColumnIndex("part")));
                system.setType(cursor.getString(cursor.getColumnIndex("type")));
                system.setName(cursor.getString(cursor.getColumnIndex("name")));
                system.setImage(cursor.getInt(cursor.getColumnIndex("image")));
                system.setModes(cursor.getString(cursor.getColumnIndex("modes")));
                system.setCurrentState(cursor.getString(cursor.getColumnIndex("currentState")));
                system.setOnOff(cursor.getString(cursor.getColumnIndex("onOff")));
                system.setHighLevel(cursor.getString(cursor.getColumnIndex("highLevel")));
                system.setLowLevel(cursor.getString(cursor.getColumnIndex("lowLevel")));
                system.setCode(cursor.getString(cursor.getColumnIndex("code")));
                system.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));

                systems.add(system);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // close db connection
        db.close();

        // return system list
        return systems;
    }

    /**
     * Returns the number of rows changed: 1 when the id exists and 0 otherwise, since id is the
     * primary key. Every column is overwritten from the object, so a null getter clears that
     * column.
     */
    public int updateSystem(SystemTableDbs system) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("building", system.getBuilding());
        values.put("part", system.getPart());
        values.put("type", system.getType());
        values.put("name", system.getName());
        values.put("image", system.getImage());
        values.put("modes", system.getModes());
        values.put("currentState", system.getCurrentState());
        values.put("onOff", system.getOnOff());
        values.put("lowLevel", system.getLowLevel());
        values.put("highLevel", system.getHighLevel());
        values.put("code", system.getCode());
        // The timestamp comes from the object, so an update keeps whatever time the object holds
        // instead of taking the column default.
        values.put("timestamp", system.getTimestamp());


        // updating row
        return db.update("systemss", values, "id = ?",
                new String[]{String.valueOf(system.getId())});
    }

    /**
     * The int is bound as text to match the TEXT building column; for example, 5 becomes "5" and
     * removes only rows whose building is exactly "5".
     */
    public void deleteBuildingSystems(int building) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("systemss", "building = ?",
                new String[]{String.valueOf(building)});
        db.close();
    }
    public void deleteSystem(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("systemss", "id = ?",
                new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Deleting without a WHERE clause removes every row, but the AUTOINCREMENT counter is kept.
     * After rows with ids 1 to 4 are cleared, the next insert gets id 5.
     */
    public void deleteAllSystem() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from systemss");
        db.close();
    }
}
