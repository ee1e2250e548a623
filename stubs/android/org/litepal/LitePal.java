package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for the LitePal library's entry point: queries over the app's own SQLite database, the
 * one named by dbname in assets/litepal.xml ("qmqz" opens qmqz.db). The tables are the app's:
 * LitePal creates and upgrades none. Each query opens the database and closes it again.
 */
public class LitePal {
    private static Context context;

    /** Called once from the Application. */
    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery(new String[0]).find(modelClass);
    }

    /** conditions[0] is the WHERE clause with ? placeholders, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    static SQLiteDatabase openDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        return context.openOrCreateDatabase(databaseName(), Context.MODE_PRIVATE, null);
    }

    private static String databaseName() {
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "dbname".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "value").trim();
                    return name.endsWith(".db") ? name : name + ".db";
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalStateException("assets/litepal.xml can't be read", e);
        }
        throw new IllegalStateException("assets/litepal.xml names no dbname");
    }
}
