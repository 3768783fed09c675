package dvms.easygo.crypto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dvms.easygo.util.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DB_GOEASY at schema version 1. Raising the version makes onUpgrade run on existing installs.
 */
class DatabaseOpenHelper extends SQLiteOpenHelper {
    Context context;

    public DatabaseOpenHelper(Context context) {
        super(context, "DB_GOEASY", null, 1);
        System.out.println("new openhelper");
        this.context = context;
    }

    /**
     * Checks for the file by opening it read-only at the app's database path. An open failure
     * counts as no database.
     */
    private boolean databaseExists() {
        SQLiteDatabase db = null;
        try {
            String mPath = context.getDatabasePath("DB_GOEASY").getPath();
            db = SQLiteDatabase.openDatabase(mPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // database doesn't exist yet.
            Log.d("ERROR DB OPEN ", "Can not open DB");
        }
        if (db != null) {
            db.close();
        }
        return db != null;
    }

    /**
     * Copies database from this apps assets-directory into the android system
     * database path. After this copying-process the database can be normally
     * opened.
     */
    private void copyDatabaseFromAssets() throws IOException {
        InputStream mInput = context.getAssets().open(
                "tempocountry" + File.separator
                        + "DB_GOEASY");
        OutputStream mOutput = new FileOutputStream(
                context.getDatabasePath("DB_GOEASY"));
        byte[] mBuffer = new byte[1024];
        int mLength;
        while ((mLength = mInput.read(mBuffer)) > 0)
            mOutput.write(mBuffer, 0, mLength);
        mOutput.flush();
        mOutput.close();
        mInput.close();
        System.out.println("copy databse success...");
    }

    /**
     * Creates a empty database on the system and rewrites it with our own
     * database.
     */

    public void prepareDatabase(SQLiteDatabase db) {

        boolean dbExist = databaseExists();

        if (dbExist) {
            // do nothing - database already exist

            AppHelper.logError("Da~ tao DB roi");
        } else {

            // By calling this method and empty database will be created into
            // the default system path
            // of your application so we are going to be able to overwrite that
            // database with our database.
            this.getReadableDatabase();
            close();
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Creates only countries and tab_order; EasyGoDao.initTables creates the rest. IF NOT EXISTS
     * lets this run over a file that already has them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EasyGoDao.countriesTableSql);
        db.execSQL(EasyGoDao.tabOrderTableSql);

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        System.out.println("Mo ket noi DB");

    }

    /**
     * Both tables are dropped and recreated empty, so stored countries and orders are lost. The
     * asset copy is not repeated because the file still exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("Nang cap database ");
        db.execSQL("DROP TABLE IF EXISTS countries");
        db.execSQL("DROP TABLE IF EXISTS tab_order");

        db.execSQL(EasyGoDao.countriesTableSql);
        db.execSQL(EasyGoDao.tabOrderTableSql);

    }
}
