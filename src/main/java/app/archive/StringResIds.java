/*
 * Holds string resource ids as public static fields, each set from R when the class first loads.
 * Of these, the code here reads only importResultFormat, in importBookmarks, and hostNameString,
 * in handleUrl.
 */
package app.archive;

import com.dorbenix.pf2earchive.R;

/**
 * Maps string resource ids to fields so callers outside the app package can reach them without
 * importing R.
 */
public abstract class StringResIds
{
	/**
	 * The fields are not final, so any caller can reassign one and every later reader sees the new
	 * id.
	 */
	static public int appName = R.string.app_name;
	static public int appIconDesc = R.string.app_icon_desc;
	static public int topOfTheUniverse = R.string.top_of_the_universe;
	/**
	 * Formatted by importBookmarks with two integers: the inserted count, then the updated count.
	 */
	static public int importResultFormat = R.string.import_result_format;
	static public int titleActivitySettings = R.string.title_activity_settings;
	static public int titleActivityBookmarkTest = R.string.title_activity_bookmark_test;
	static public int actionSettings = R.string.action_settings;
	static public int home = R.string.home;
	static public int searchHint = R.string.search_hint;
	static public int searchInputId = R.string.search_input_id;
	static public int closeSearch = R.string.close_search;
	static public int conanUrl = R.string.conan_url;
	static public int murbreddUrl = R.string.murbredd_url;
	static public int pf2UnleashedUrl = R.string.pf2_unleashed_url;
	static public int is404 = R.string.is_404;
	/**
	 * The field name differs from its resource name; handleUrl compares a URL's host with this
	 * string to choose in-app loading over an external intent.
	 */
	static public int hostNameString = R.string.archive_host;
	static public int uDroobleChroct = R.string.u_drooble_chroct;
	static public int untitledCodeCookbook = R.string.untitled_code_cookbook;
	static public int untitledEarthenHeart = R.string.untitled_earthen_heart;
	static public int untitledJadeRing = R.string.untitled_jade_ring;
	static public int untitledOccultWorlds = R.string.untitled_occult_worlds;
	static public int mereMortalsThread = R.string.mere_mortals_thread;
	static public int jyraNeeds = R.string.jyra_needs;
	static public int restrictedComingSoon = R.string.restricted_coming_soon;
	static public int databaseExported = R.string.database_exported;
	static public int noFolders = R.string.no_folders;
	static public int moveFromTopLevel = R.string.move_from_top_level;
	static public int folderCreatedInFolder = R.string.folder_created_in_folder;
	static public int folderCreated = R.string.folder_created;
	static public int folderCreateFailed = R.string.folder_create_failed;
	static public int topLevel = R.string.top_level;
	static public int newFolderTitle = R.string.new_folder_title;
	static public int confirm = R.string.confirm;
	static public int cancel = R.string.cancel;
	/**
	 * The last eight fields keep the resources' snake_case names rather than camelCase.
	 */
	static public int invalid_image_url = R.string.invalid_image_url;
	static public int download_started = R.string.download_started;
	static public int home_url = R.string.home_url;
	static public int bookmark_moved = R.string.bookmark_moved;
	static public int to_folder = R.string.to_folder;
	static public int bookmark_save_failed = R.string.bookmark_save_failed;
	static public int bookmark_removed = R.string.bookmark_removed;
	static public int bookmark_added = R.string.bookmark_added;
}
