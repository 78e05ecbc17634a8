package lib.database.sqlite;

import android.database.Cursor;

/**
 * The rows of a query. Reading starts before the first row (moveToNext gives it). A NULL value or
 * a column the query did not return reads as 0, or as "" for text.
 */
public class SQLiteResponse {

    private final Cursor Cursor;

    public SQLiteResponse(Cursor cursor) {
        this.Cursor = cursor;
    }

    public boolean moveToFirst() {
        return Cursor.moveToFirst();
    }

    public boolean moveToNext() {
        return Cursor.moveToNext();
    }

    public int getCount() {
        return Cursor.getCount();
    }

    public void close() {
        Cursor.close();
    }

    private int index(String column) {
        int index = Cursor.getColumnIndex(column);
        return index >= 0 && !Cursor.isNull(index) ? index : -1;
    }

    public int getInt(String column) {
        int index = index(column);
        return index < 0 ? 0 : Cursor.getInt(index);
    }

    public String getString(String column) {
        int index = index(column);
        return index < 0 ? "" : Cursor.getString(index);
    }

    public double getDouble(String column) {
        int index = index(column);
        return index < 0 ? 0d : Cursor.getDouble(index);
    }
}
