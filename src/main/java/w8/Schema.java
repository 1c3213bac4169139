/*
 * Holds the file name, version and table statements that UserDatabase hands to SQLiteOpenHelper
 * and runs in onCreate; the varargs array is kept as passed.
 */
package w8;

/** A database's file name, its current version and the tables its first version creates. */
public class Schema {
    public final String name;
    public final int version;
    public final String[] tables;

    public Schema(String name, int version, String... tables) {
        this.name = name;
        this.version = version;
        this.tables = tables;
    }
}
