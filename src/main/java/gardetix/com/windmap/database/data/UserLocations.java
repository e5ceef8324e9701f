/*
 * Each instance is one row. save inserts it and keeps the new row id, delete removes the row with
 * that id, and listAll reads every row back. Each operation opens a short-lived SQLiteOpenHelper
 * on locations.db and closes it afterwards; the table is created the first time the database is
 * opened.
 */
package gardetix.com.windmap.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * A saved map place: a name and the map page address, kept in the user_locations table.
 */
public class UserLocations {
    private final Context context;
    /**
     * Stays 0 until save or listAll sets it. insert returns -1 on failure, and since autoincrement
     * ids start at 1, delete with 0 or -1 matches no row.
     */
    private long id;
    private final String name;
    private final String link;

    public UserLocations(Context context, String name, String link) {
        this.context = context.getApplicationContext();
        this.name = name;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("link", link);
        try (Db db = new Db(context)) {
            id = db.getWritableDatabase().insert("user_locations", null, values);
        }
    }

    public void delete() {
        try (Db db = new Db(context)) {
            db.getWritableDatabase().delete("user_locations", "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /** Oldest first. */
    public static ArrayList<UserLocations> listAll(Context context) {
        ArrayList<UserLocations> list = new ArrayList<>();
        try (Db db = new Db(context);
             Cursor c = db.getReadableDatabase().query("user_locations", new String[]{"id", "name", "link"},
                     null, null, null, null, "id")) {
            while (c.moveToNext()) {
                // Column indexes follow the projection: 0 is id, 1 is name, 2 is link.
                UserLocations loc = new UserLocations(context, c.getString(1), c.getString(2));
                loc.id = c.getLong(0);
                list.add(loc);
            }
        }
        return list;
    }

    private static class Db extends SQLiteOpenHelper {
        Db(Context context) {
            // Version 1. onUpgrade is empty, so raising this number would leave the existing table
            // unchanged.
            super(context, "locations.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE user_locations (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, link TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
