/*
 * SQLite helper for the database file "__hs__db_network" at schema version 1, with no cursor
 * factory. onCreate and onUpgrade do nothing, so opening it creates no tables and a version change
 * alters nothing.
 */
package netstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The network layer's own database, one per process (created on first use by the network DAO). */
public class NetworkDatabase extends SQLiteOpenHelper {
    public static NetworkDatabase instance;

    public NetworkDatabase(Context context) {
        super(context, "__hs__db_network", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
