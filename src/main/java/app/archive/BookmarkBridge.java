/*
 * Forwards two calls from page script to the main activity: a loading state, which the activity
 * receives together with itself, and a selected index. Methods marked @JavascriptInterface run on
 * the WebView's script thread, not the main thread.
 */
package app.archive;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dorbenix.pf2earchive.MainActivity;

/**
 * The page's script reaches the app through this object, registered as "AndroidInterface".
 */
public class BookmarkBridge
{
	public final Context context;
	public final MainActivity mainActivity;

	public BookmarkBridge(Context context, MainActivity mainActivity) {
		this.context = context;
		this.mainActivity = mainActivity;
	}

	@JavascriptInterface
	public void postLoadingState(int state) {
		mainActivity.postLoadingState(state, mainActivity);
	}

	@JavascriptInterface
	public void setSelectedIndex(int selected) {
		mainActivity.setSelectedIndex(selected);
	}
}
