/*
 * Moves bookmarks between the BookMarks table and a JSON array file. Export turns each row into an
 * object keyed by column name with string values and hands the array to
 * AddBookmarkFragment.exportDatabase. Import reads the array from a content URI in three passes:
 * rows with an empty Url are folders, found or created by title and mapped from their exported Id
 * to a local id; folders are then moved under their mapped parents; last, bookmarks matching a
 * stored title and URL are updated and others inserted, and a toast reports both counts.
 */
package app.archive;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BookmarkTransfer
{
	/**
	 * Replaced with a new BookmarkStore at the start of each export or import.
	 */
	public static BookmarkStore bookmarkDb;
	public static void exportBookmarks(Context context)
	{
		bookmarkDb = new BookmarkStore(context);
		JSONArray dataArray = new JSONArray();
		try (SQLiteDatabase db = bookmarkDb.getReadableDatabase())
		{
			try (Cursor cursor = db.rawQuery("SELECT * FROM BookMarks", null))
			{
				// On an empty table moveToFirst leaves the cursor after the last row, so the loop
				// is skipped and an empty array is exported.
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					JSONObject rowJson = new JSONObject();
					int columnCount = cursor.getColumnCount();
					for (int i = 0; i < columnCount; i++)
					{
						String columnName = cursor.getColumnName(i);
						try
						{
							// Every value is exported as a string; a null column makes put remove
							// the key, so that field is absent from the row.
							rowJson.put(columnName, cursor.getString(i));
						} catch (JSONException e)
						{
							// Ignore
						}
					}
					dataArray.put(rowJson);
					cursor.moveToNext();
				}
				cursor.close();
				AddBookmarkFragment.exportDatabase(context, dataArray);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public static void importBookmarks(Context ctx, Uri fileUri) {
		bookmarkDb = new BookmarkStore(ctx);
		try {
			InputStream inputStream = ctx.getContentResolver().openInputStream(fileUri);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder jsonBuilder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				jsonBuilder.append(line);
			}
			reader.close();

			JSONArray jsonArray = new JSONArray(jsonBuilder.toString());
			Map<String, Integer> idMap = new HashMap<>();
			int inserted = 0;
			int updated = 0;

			// First pass: handle folders
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (!jsonObject.optString("Url", "").isEmpty()) continue;

				String t = jsonObject.optString("Title", "");
				String idField = jsonObject.optString("Id", "");
				Integer originalId = idField.isEmpty() ? null : Integer.parseInt(idField);

				int newFolderId = bookmarkDb.getOrCreateFolder(t);
				// A folder without an Id is mapped under the key "null", which a Parent field of
				// "" does not match.
				idMap.put(String.valueOf(originalId), newFolderId);
			}

			// Second pass: do folder moves
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (!jsonObject.optString("Url", "").isEmpty()) continue;

				String origId = jsonObject.optString("Id", "");
				String origParent = jsonObject.optString("Parent", "");
				Integer localFolderId = idMap.get(origId);
				Integer localParentFolder = idMap.get(origParent);

				// A folder whose parent is not among the exported folders stays where
				// getOrCreateFolder left it.
				if (localFolderId != null && localParentFolder != null) {
					bookmarkDb.moveBookmark(String.valueOf(localFolderId), String.valueOf(localParentFolder));
				}
			}

			// Third pass: do bookmarks
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String t = jsonObject.optString("Title", "");
				String u = jsonObject.optString("Url", "");
				String scrl = jsonObject.optString("Scroll", "");
				String srt = jsonObject.optString("Sort", "");
				String parent = jsonObject.optString("Parent", "");
				String typ = jsonObject.optString("Type", "");
				String lvl = jsonObject.optString("Level", "");

				Integer scroll = scrl.isEmpty() ? null : Integer.parseInt(scrl);
				Integer sort = srt.isEmpty() ? null : Integer.parseInt(srt);
				Integer level = lvl.isEmpty() ? null : Integer.parseInt(lvl);
				Integer parentFolder = idMap.get(parent);

				if (!u.isEmpty()) {
					// check if it exists in the db
					if (bookmarkDb.bookmarkExists(t, u)) {
						String scrollStr = scroll != null ? String.valueOf(scroll) : null;

						// use an empty parent if the parent folder wasn't found
						if (parentFolder != null) {
						   bookmarkDb.updateBookmark(t, u, scrollStr, sort, String.valueOf(parentFolder));
						} else bookmarkDb.updateBookmark(t, u, scrollStr, sort, "");
						updated = updated + 1;
					} else {
						// Only inserts pass Type and Level; updates pass title, URL, scroll, sort
						// and parent.
						bookmarkDb.insertBookmark(t, u, scroll, sort, parentFolder, typ, level);
						inserted = inserted + 1;
					}
				}
			}
			ToastHelper.showPlainToast(ctx, ctx.getString(StringResIds.importResultFormat, inserted, updated), Toast.LENGTH_LONG);

		} catch (IOException | JSONException | NumberFormatException e) {
			// A parse error stops the import partway: rows already written stay, and no toast is
			// shown.
			e.printStackTrace();
		}
	}

}
