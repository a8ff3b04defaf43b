package jp.co.cymera.wnnlab.iwnn;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Create database for selecting Emoji.<br>
 * This class provides creating and updating DB if it has old structure.
 *
 */
public final class EmojiDbHelper extends SQLiteOpenHelper {
    /** Update DB if it's old structure */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer){
        // Runs only when upgrading from version 3 or older and only for the database named
        // "db_select_emoji". If deleting the SymbolEngine rows throws, the table is dropped
        // instead.
        if(oldVer<=3 && getDatabaseName().equals("db_select_emoji")){
             try {
                 db.delete("SymbolEngine", null, null);
             }
             catch (SQLException e) {
                 db.execSQL("DROP TABLE IF EXISTS SymbolEngine");
             }
        }
    }

    /**
     * create new Emoji select database
     *
     * @param context
     * @param name
     * @param factory
     * @param version
     */
    public EmojiDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Creates no tables; tables are expected to be created elsewhere.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // none
    }
}
