package app.archive;

import com.dorbenix.pf2earchive.R;

/**
 * Maps string resource ids to fields so callers outside the app package can reach them without
 * importing R. Only importResultFormat and hostNameString keep descriptive names; the rest are
 * named by their position.
 */
public abstract class StringResIds
{
	static public int stringResFirst = R.string.app_name;
	static public int stringResSecond = R.string.app_icon_desc;
	static public int stringResThird = R.string.top_of_the_universe;
	/**
	 * Used with two integer format arguments, the inserted and updated counts from a bookmark
	 * import.
	 */
	static public int importResultFormat = R.string.import_result_format;
	static public int stringResFifth = R.string.title_activity_settings;
	static public int stringResSixth = R.string.title_activity_bookmark_test;
	static public int stringResSeventh = R.string.action_settings;
	static public int stringResEighth = R.string.home;
	static public int stringResNinth = R.string.search_hint;
	static public int stringResTenth = R.string.search_input_id;
	static public int stringResEleventh = R.string.close_search;
	static public int stringResTwelfth = R.string.conan_url;
	static public int stringResThirteenth = R.string.murbredd_url;
	static public int stringResFourteenth = R.string.pf2_unleashed_url;
	static public int stringResFifteenth = R.string.is_404;
	/**
	 * Host compared against each URL to decide whether it stays in the WebView or opens
	 * externally.
	 */
	static public int hostNameString = R.string.archive_host;
	static public int stringResSeventeenth = R.string.u_drooble_chroct;
	static public int stringResEighteenth = R.string.untitled_code_cookbook;
	static public int stringResNineteenth = R.string.untitled_earthen_heart;
	static public int stringResTwentieth = R.string.untitled_jade_ring;
	static public int stringResTwentyFirst = R.string.untitled_occult_worlds;
	static public int stringResTwentySecond = R.string.mere_mortals_thread;
	static public int stringResTwentyThird = R.string.jyra_needs;
	static public int stringResTwentyFourth = R.string.restricted_coming_soon;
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
	static public int invalid_image_url = R.string.invalid_image_url;
	static public int download_started = R.string.download_started;
	static public int home_url = R.string.home_url;
	static public int bookmark_moved = R.string.bookmark_moved;
	static public int to_folder = R.string.to_folder;
	static public int bookmark_save_failed = R.string.bookmark_save_failed;
	static public int bookmark_removed = R.string.bookmark_removed;
	static public int bookmark_added = R.string.bookmark_added;
}
