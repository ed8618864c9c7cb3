package ir.quaderel.ihomakex.models.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.quaderel.ihomakex.models.messagetable;

import java.util.ArrayList;
import java.util.List;

/**
 * The message log (file notes_db): every request sent to a controller and every reply read from
 * it, with the building id, the part ("no" when the note is not about one part), the
 * controller's phone number and the time it was stored.
 */
public class noteDb extends SQLiteOpenHelper {
    // DATABASE VERSION
    private static final int DATABASE_VERSION = 1;
    // DATABASE NAME
    private static final String DATABASE_NAME = "notes_db";

    public noteDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create notes table
        db.execSQL("CREATE TABLE notes(id INTEGER PRIMARY KEY AUTOINCREMENT,note TEXT,building TEXT,part TEXT,number TEXT,timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS notes");

        // Create tables again
        onCreate(db);
    }

    /**
     * id and timestamp fill themselves. Returns the new row id, or -1 if the insert fails.
     */
    public long insertNote(String note, String building, String part, String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("note", note);
        values.put("building", building);
        values.put("part", part);
        values.put("number", number);

        long id = db.insert("notes", null, values);
        db.close();
        return id;
    }

    /**
     * Oldest first, so the log lists the newest last; an empty table yields an empty list.
     */
    public List<messagetable> getAllNotes() {
        List<messagetable> notes = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id,note,building,part,number,timestamp FROM notes ORDER BY timestamp, id", null);

        if (cursor.moveToFirst()) {
            do {
                notes.add(new messagetable(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("note")),
                        cursor.getString(cursor.getColumnIndex("building")),
                        cursor.getString(cursor.getColumnIndex("part")),
                        cursor.getString(cursor.getColumnIndex("number")),
                        cursor.getString(cursor.getColumnIndex("timestamp"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return notes;
    }

    /**
     * Deletes every note of the building whose id is given.
     */
    public void deleteBuildingNotes(int building) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("notes", "building = ?",
                new String[]{String.valueOf(building)});
        db.close();
    }
}
