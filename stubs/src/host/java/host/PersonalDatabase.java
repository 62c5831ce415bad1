package host;

import android.database.sqlite.SQLiteDatabase;
import com.gardebex.personal.database.DatabaseApi;
import com.gardebex.personal.database.DatabaseHelper;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device's personal.s3db, the personal-centre app's read-only database of areas, schools, grades,
 * subjects and publishers (another app's data, which this app only reads): built from personal.sql (test resources,
 * stubs/src/host/resources/host) into the first place DatabaseHelper looks, internal flash/PersonalControlData.
 */
final class PersonalDatabase {
    private PersonalDatabase() { }

    /** Writes the database unless it is already there (DatabaseHelper opens the file anew for each query). */
    static void install() {
        File file = new File(DatabaseHelper.FLASH_A + "PersonalControlData", DatabaseApi.mDBName);
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        File building = new File(file.getPath() + ".building");
        building.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(building, null);
        try {
            for (String statement : statements()) {
                db.execSQL(statement);
            }
        } finally {
            db.close();
        }
        new File(building.getPath() + "-journal").delete();
        if (!building.renameTo(file)) {
            throw new IllegalStateException("cannot write " + file);
        }
    }

    /** The statements of personal.sql: comment lines dropped, each statement ends with ';' at a line end. */
    private static java.util.List<String> statements() {
        java.util.List<String> list = new java.util.ArrayList<>();
        try (InputStream in = PersonalDatabase.class.getResourceAsStream("/host/personal.sql")) {
            if (in == null) {
                throw new IllegalStateException("personal.sql is not on the test class path");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder statement = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    list.add(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }
}
