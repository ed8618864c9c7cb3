package ir.quaderel.ihomakex.models.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.quaderel.ihomakex.models.buildingTableDb;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered buildings (file buildings_db): name, the controller's phone number, the kind
 * and the SIM slot used to reach it.
 */
public class buldingDb extends SQLiteOpenHelper {
    // DATABASE VERSION
    private static final int DATABASE_VERSION = 1;
    // DATABASE NAME
    private static final String DATABASE_NAME = "buildings_db";

    public buldingDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create buildings table
        db.execSQL("CREATE TABLE buildings(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,number TEXT,samkind TEXT,simnum TEXT)");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS buildings");

        // Create tables again
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insertBuilding(String name, String number, String samkind, String simnum) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("samkind", samkind);
        values.put("simnum", simnum);

        long id = db.insert("buildings", null, values);
        db.close();
        return id;
    }

    /**
     * Rows come back in ascending id order; an empty table yields an empty list.
     */
    public List<buildingTableDb> getAllBuildings() {
        List<buildingTableDb> buildings = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id,name,number,samkind,simnum FROM buildings ORDER BY id ASC", null);

        if (cursor.moveToFirst()) {
            do {
                buildings.add(new buildingTableDb(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("number")),
                        cursor.getString(cursor.getColumnIndex("samkind")),
                        cursor.getString(cursor.getColumnIndex("simnum"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return buildings;
    }

    /**
     * Writes name, number, kind and SIM of the row with the object's id. Returns the number of
     * rows changed, 0 when no row has that id.
     */
    public int updateBuilding(buildingTableDb building) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", building.getName());
        values.put("number", building.getNumber());
        values.put("samkind", building.getSamkind());
        values.put("simnum", building.getSimnum());

        int rows = db.update("buildings", values, "id = ?",
                new String[]{String.valueOf(building.getId())});
        db.close();
        return rows;
    }

    /**
     * Returns true when a row with that id was deleted.
     */
    public boolean deleteBuilding(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rows = db.delete("buildings", "id = ?",
                new String[]{String.valueOf(id)});
        db.close();
        return rows > 0;
    }
}
