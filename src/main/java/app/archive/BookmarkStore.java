/*
 * Keeps bookmarks and folders in one SQLite table and hands rows back as maps, so callers treat
 * folders and pages alike. Every read goes through query, which orders rows by Sort then Id;
 * first, the existence checks and the lookups by id or url build on it. Writes go through
 * ContentValues on the writable database. Folders are told apart only by an empty Url, so each
 * folder helper filters on that.
 */
package app.archive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bookmarks and folders in one table. A folder is a row with an empty Url; a top-level row has an
 * empty Parent. Rows come back as column name to text, with null where a column holds none.
 */
public class BookmarkStore extends SQLiteOpenHelper
{
	public BookmarkStore(Context context) {
		// Version 1 with no cursor factory; the database file is opened on the first
		// getReadableDatabase or getWritableDatabase call, not here.
		super(context, "bookmarks.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Parent is text and defaults to the empty string, so top-level rows match Parent = ''
		// rather than IS NULL, and callers parse ids from text.
		db.execSQL("CREATE TABLE BookMarks (Id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, Url TEXT, "
				+ "Scroll INTEGER, Sort INTEGER, Parent TEXT NOT NULL DEFAULT '', Type TEXT, Level INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<HashMap<String, String>> query(String where, String... args) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<>();
		// Only the ? placeholders in where are filled from args. Rows with equal Sort, including
		// rows whose Sort is NULL, fall back to Id order, and SQLite sorts NULL first.
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM BookMarks WHERE " + where + " ORDER BY Sort, Id", args)) {
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// getString gives null for a NULL column and the text form of a number, so an
					// Id of 7 comes back as "7".
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	public HashMap<String, String> first(String where, String... args) {
		ArrayList<HashMap<String, String>> rows = query(where, args);
		// Null when nothing matches; with several matches, the row with the lowest Sort and then
		// the lowest Id wins.
		return rows.isEmpty() ? null : rows.get(0);
	}

	public boolean urlExists(String url) {
		return getBookmarkByUrl(url) != null;
	}

	public boolean bookmarkExists(String title, String url) {
		return first("Title = ? AND Url = ?", title, url) != null;
	}

	public int getOrCreateFolder(String title) {
		// Matches by title across folders at any depth, so two folders with the same title resolve
		// to the first one in Sort, Id order.
		HashMap<String, String> folder = first("Url = '' AND Title = ?", title);
		if (folder != null) return Integer.parseInt(folder.get("Id"));
		// A new folder goes in at top level with an empty Url and a null Sort.
		return insertBookmark(title, "", null, null, null, null, null);
	}

	/** Returns the new row id, or -1 when the row could not be written. */
	public int insertBookmark(String title, String url, Integer scroll, Integer sort, Integer parent, String type, Integer level) {
		ContentValues values = new ContentValues();
		values.put("Title", title);
		values.put("Url", url);
		values.put("Scroll", scroll);
		values.put("Sort", sort);
		// A null parent becomes the empty string, matching the column default and
		// loadBookmarks(null).
		values.put("Parent", parent == null ? "" : String.valueOf(parent));
		values.put("Type", type);
		values.put("Level", level);
		// insert returns the row id as a long, or -1 on failure; the cast to int keeps -1 as -1.
		return (int) getWritableDatabase().insert("BookMarks", null, values);
	}

	public void updateBookmark(String title, String url, String scroll, Integer sort, String parent) {
		ContentValues values = new ContentValues();
		values.put("Scroll", scroll);
		values.put("Sort", sort);
		values.put("Parent", parent);
		// Rows are found by title and url together and those two columns are not changed; a pair
		// with no row updates nothing.
		getWritableDatabase().update("BookMarks", values, "Title = ? AND Url = ?", new String[]{title, url});
	}

	public void updateSort(String id, int sort) {
		ContentValues values = new ContentValues();
		values.put("Sort", sort);
		getWritableDatabase().update("BookMarks", values, "Id = ?", new String[]{id});
	}

	public void moveBookmark(String id, String parentId) {
		ContentValues values = new ContentValues();
		values.put("Parent", parentId);
		getWritableDatabase().update("BookMarks", values, "Id = ?", new String[]{id});
	}

	public void deleteBookmark(String id) {
		getWritableDatabase().delete("BookMarks", "Id = ?", new String[]{id});
	}

	public HashMap<String, String> getBookmarkById(String id) {
		return first("Id = ?", id);
	}

	public HashMap<String, String> getBookmarkByUrl(String url) {
		return first("Url = ?", url);
	}

	public String getTitle(String id) {
		HashMap<String, String> row = getBookmarkById(id);
		return row == null ? null : row.get("Title");
	}

	/** The rows inside a folder; null gives the top level. */
	public ArrayList<HashMap<String, String>> loadBookmarks(String parentId) {
		// Null maps to the empty Parent that top-level rows hold.
		return query("Parent = ?", parentId == null ? "" : parentId);
	}

	public ArrayList<HashMap<String, String>> loadFolders() {
		// Every folder at any depth, ordered by Sort then Id.
		return query("Url = ''");
	}

	public ArrayList<HashMap<String, String>> loadSubfolders(String parentId) {
		return query("Url = '' AND Parent = ?", parentId == null ? "" : parentId);
	}
}
