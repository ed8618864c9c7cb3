package ir.quaderel.ihomakex.models.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.quaderel.ihomakex.models.partTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of every building (file parts_db). The number column holds the id of the building
 * the part belongs to.
 */
public class partDb extends SQLiteOpenHelper {
    // DATABASE VERSION
    private static final int DATABASE_VERSION = 1;
    // DATABASE NAME
    private static final String DATABASE_NAME = "parts_db";

    public partDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create parts table
        db.execSQL("CREATE TABLE parts(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,number TEXT,system TEXT,isConfig TEXT)");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS parts");

        // Create tables again
        onCreate(db);
    }

    /**
     * number is the building id. Returns the new row id, or -1 if the insert fails.
     */
    public long insertPart(String name, String number, String system, String isConfig) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("system", system);
        values.put("isConfig", isConfig);

        long id = db.insert("parts", null, values);
        db.close();
        return id;
    }

    /**
     * Rows come back in ascending id order, so a building's parts keep the order they were
     * added in; an empty table yields an empty list.
     */
    public List<partTable> getAllParts() {
        List<partTable> parts = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id,name,number,system,isConfig FROM parts ORDER BY id ASC", null);

        if (cursor.moveToFirst()) {
            do {
                parts.add(new partTable(
                        cursor.getLong(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("number")),
                        cursor.getString(cursor.getColumnIndex("system")),
                        cursor.getString(cursor.getColumnIndex("isConfig"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return parts;
    }

    /**
     * Writes every column of the row with the object's id. Returns the number of rows changed, 0
     * when no row has that id.
     */
    public int updatePart(partTable part) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", part.getName());
        values.put("number", part.getNumber());
        values.put("system", part.getSystem());
        values.put("isConfig", part.getIsConfig());

        int rows = db.update("parts", values, "id = ?",
                new String[]{String.valueOf(part.getId())});
        db.close();
        return rows;
    }

    /**
     * Deletes every part of the building whose id is given.
     */
    public void deleteBuildingParts(int building) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("parts", "number = ?",
                new String[]{String.valueOf(building)});
        db.close();
    }

    /**
     * Deletes the single part whose id matches.
     */
    public void deletePart(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("parts", "id = ?",
                new String[]{String.valueOf(id)});
        db.close();
    }
}
