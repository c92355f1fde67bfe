/*
 * Opens or creates the app's SQLite file at schema version 1; best_data is created only when the
 * file is first made, and a version change leaves the schema untouched.
 */
package net.dalterel.make10;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds best_data, one row per user with the best number of solved puzzles.
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {
  public MySQLiteOpenHelper(Context context) {
    super(context, "make10.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE best_data (user INTEGER, best_ques INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
  }
}
