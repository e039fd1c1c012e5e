package com.drarito.pratiyogitakiran.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarito.pratiyogitakiran.model.News;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved news, and the user table that old installs kept their login in until it is dropped.
 */
public class NewsDbHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "newsManager";
    private static final String TABLE_NEWS = "news";
    private static final String TABLE_USER = "user";
    private static final String[] NEWS_COLUMNS = {"id", "heading", "description", "time", "category", "language", "isSync"};

    public NewsDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NEWS + " (id INTEGER PRIMARY KEY, heading TEXT, description TEXT,"
                + " time TEXT, category TEXT, language TEXT, isSync INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_USER + " (email TEXT, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A known id is left as it is, so a full text fetched earlier is not replaced by the short one.
     */
    public void addNews(News news) {
        ContentValues values = new ContentValues();
        values.put("id", news.getId());
        values.put("heading", news.getHeading());
        values.put("description", news.getDescription());
        values.put("time", news.getTime());
        values.put("category", news.getCategory());
        values.put("language", news.getLanguage());
        values.put("isSync", news.getIsSync());
        getWritableDatabase().insertWithOnConflict(TABLE_NEWS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Returns null when no news has that id. */
    public News getSingleNews(int id) {
        List<News> news = queryNews("id = ?", new String[]{String.valueOf(id)});
        return news.isEmpty() ? null : news.get(0);
    }

    /** Newest first. */
    public List<News> getAllNews() {
        return queryNews(null, null);
    }

    public List<News> getNewsByCategory(String category) {
        return queryNews("category = ?", new String[]{category});
    }

    /** Stores the full text (description) and isSync of the news with the same id. */
    public void updateNews(News news) {
        ContentValues values = new ContentValues();
        values.put("description", news.getDescription());
        values.put("isSync", news.getIsSync());
        getWritableDatabase().update(TABLE_NEWS, values, "id = ?", new String[]{String.valueOf(news.getId())});
    }

    public void deleteNews(News news) {
        getWritableDatabase().delete(TABLE_NEWS, "id = ?", new String[]{String.valueOf(news.getId())});
    }

    /** One News a category of the saved news, carrying only the category. */
    public List<News> getUniqueCategories() {
        List<News> categories = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(true, TABLE_NEWS, new String[]{"category"}, null, null, null, null, "category", null);
        while (cursor.moveToNext()) {
            categories.add(new News(0, "", "", "", cursor.getString(0), "", 0));
        }
        cursor.close();
        return categories;
    }

    /** The old install's saved login (email, password), or null when there is none. */
    public Map<String, String> getUserDetails() {
        Map<String, String> user = null;
        Cursor cursor = getReadableDatabase().query(TABLE_USER, new String[]{"email", "password"}, null, null, null, null, null, "1");
        if (cursor.moveToFirst()) {
            user = new HashMap<>();
            user.put("email", cursor.getString(0));
            user.put("password", cursor.getString(1));
        }
        cursor.close();
        return user;
    }

    public void dropUserTable() {
        getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
    }

    private List<News> queryNews(String selection, String[] selectionArgs) {
        List<News> newsList = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_NEWS, NEWS_COLUMNS, selection, selectionArgs, null, null, "time DESC, id DESC");
        while (cursor.moveToNext()) {
            newsList.add(new News(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getInt(6)));
        }
        cursor.close();
        return newsList;
    }
}
