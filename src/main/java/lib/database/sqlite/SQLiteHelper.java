package lib.database.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import valraro.netcom.software.ControllerActivity;

import java.util.Random;

/**
 * One local table in its own database file. The classes of lib.database hold one of these as a
 * static field, built before any page exists, so the file is opened at the first query, with the
 * application of the running ControllerActivity (and opened again if that application changes).
 * Ids from -1 to -1000000 mark records not saved yet; saved local records get ids from -1000001
 * down, and server records keep their positive ids.
 */
public class SQLiteHelper {

    private static final Random random = new Random();

    private final String DbFile;
    private final String Table;
    private final String Columns;
    private final String[] ForeignKeys;
    private final String[] DefaultColumns;

    private Context OpenedWith;
    private SQLiteOpenHelper OpenHelper;

    public SQLiteHelper(String dbFile, String table, String columnsSql, String[] fkColumns) {
        this(dbFile, table, columnsSql, fkColumns, null);
    }

    /**
     * defaultColumns are the columns the plain getRows read; null reads them all. Tables with large
     * photo columns leave those out and read them one at a time.
     */
    public SQLiteHelper(String dbFile, String table, String columnsSql, String[] fkColumns, String[] defaultColumns) {
        this.DbFile = dbFile;
        this.Table = table;
        this.Columns = columnsSql;
        this.ForeignKeys = fkColumns;
        this.DefaultColumns = defaultColumns;
    }

    private synchronized SQLiteDatabase getDatabase() {
        Context context = ControllerActivity.getContext().getApplicationContext();
        if (OpenHelper == null || OpenedWith != context) {
            if (OpenHelper != null)
                OpenHelper.close();
            OpenedWith = context;
            OpenHelper = new SQLiteOpenHelper(context, DbFile, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + Table + " (" + Columns + ")");
                    // Les colonnes qui portent l'id d'un autre enregistrement sont indexées
                    for (String column : ForeignKeys)
                        db.execSQL("CREATE INDEX IF NOT EXISTS " + Table + "_" + column + " ON " + Table + " (" + column + ")");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return OpenHelper.getWritableDatabase();
    }

    public SQLiteResponse getRows(String where, String orderBy) {
        return new SQLiteResponse(getDatabase().query(Table, DefaultColumns, where, null, null, null, orderBy));
    }

    public SQLiteResponse getRows(String where, String orderBy, int limit) {
        return new SQLiteResponse(getDatabase().query(Table, DefaultColumns, where, null, null, null, orderBy, String.valueOf(limit)));
    }

    /// Colonnes choisies ; limit et offset à 0 pour tout lire
    public SQLiteResponse getRows(String where, String[] columns, String orderBy, int limit, int offset) {
        String limitClause = null;
        if (limit > 0 || offset > 0)
            limitClause = offset + "," + (limit > 0 ? limit : -1);
        return new SQLiteResponse(getDatabase().query(Table, columns, where, null, null, null, orderBy, limitClause));
    }

    /**
     * Inserts the row, or, when its id is already stored, updates the columns given and keeps the
     * others: the far end of a link is saved without its detail column, which must stay.
     */
    public void saveRow(ContentValues values) {
        SQLiteDatabase database = getDatabase();
        if (database.update(Table, values, "id = ?", new String[]{values.getAsString("id")}) == 0)
            database.insert(Table, null, values);
    }

    /// UPDATE column = to WHERE column = from
    public void changeFieldValue(String column, int from, int to) {
        ContentValues values = new ContentValues();
        values.put(column, to);
        getDatabase().update(Table, values, column + " = ?", new String[]{String.valueOf(from)});
    }

    public void truncateTable() {
        getDatabase().delete(Table, null, null);
    }

    public void deleteRows(String where) {
        getDatabase().delete(Table, where, null);
    }

    public void deleteRowById(int id) {
        getDatabase().delete(Table, "id = ?", new String[]{String.valueOf(id)});
    }

    public boolean isRowIdExists(String id) {
        Cursor cursor = getDatabase().query(Table, new String[]{"id"}, "id = ?", new String[]{id}, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /// Id d'un enregistrement créé hors ligne : sous -1000000 et sous tous les ids de la table
    public int getNextDecrementalId() {
        Cursor cursor = getDatabase().rawQuery("SELECT MIN(id) FROM " + Table, null);
        int id = -1000001;
        if (cursor.moveToFirst() && !cursor.isNull(0))
            id = Math.min(id, cursor.getInt(0) - 1);
        cursor.close();
        return id;
    }

    /// Id temporaire d'un enregistrement pas encore sauvegardé, entre -1 et -1000000
    public static int getRandomId() {
        return -1 - random.nextInt(1000000);
    }
}
