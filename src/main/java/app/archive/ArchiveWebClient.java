/*
 * Steers one WebView: URLs on the host named by hostNameString load in place, other URLs go to an
 * ACTION_VIEW intent, and NPCs or Monsters URLs can first get PWL=true added. At each page start
 * it sets the loading cover, refreshes the bookmark icon, syncs the LegacyMode cookie with the
 * stored preference and copies boolean preferences into localStorage. Intercepted requests can get
 * a 404 for _mget, a fetched stylesheet or script cached for a week with bundled assets appended,
 * or an asset served for a marker URL. Non-reload navigations record history, and a finished page
 * restores the saved scroll.
 */
package app.archive;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorbenix.pf2earchive.MainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class ArchiveWebClient extends WebViewClient
{
	/**
	 * Set by applyLegacyCookie to whether the site's LegacyMode cookie is exactly "1"; a missing
	 * cookie yields false.
	 */
	public Boolean legacyMode = false;
	/**
	 * Time in ms of the last history append; it starts at 0, so the first recordHistory call
	 * passes the 3000 ms check.
	 */
	public long lastHistoryTime = 0;
	public FloatingActionButton viewButton;
	public FloatingActionButton addButton;
	/**
	 * Null until a callback that reads preferences creates it from the WebView's context;
	 * cacheFetched relies on shouldInterceptRequest having created it.
	 */
	public PrefStore prefStore;

	// Helpers
	/** fetchText's answer on failure starts with this, so callers can tell it from fetched text. */
	public static final String FETCH_ERROR = "/* Error fetching CSS content: ";

	public final String fetchText(String urlString)
	{
		try
		{
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				String inputLine;
				StringBuilder response = new StringBuilder();
				while ((inputLine = in.readLine()) != null)
				{
					response.append(inputLine).append('\n');
				}
				in.close();
				return response.toString();
			} else
			{
				return FETCH_ERROR + responseCode + " */";
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			return FETCH_ERROR + e.getMessage() + " */";
		}
	}

	/**
	 * Stores fetched text and its time under key. A fetchText error comment is served but not
	 * cached, so the next request fetches again.
	 */
	public final void cacheFetched(String key, String text, long time)
	{
		if (!text.startsWith(FETCH_ERROR)) {
			prefStore.putLong(key + "_timestamp", time);
			prefStore.putString(key, text);
		}
	}

	/**
	 * Reads the whole asset into a UTF-8 string; on IOException it returns "", so callers that
	 * concatenate it append nothing.
	 */
	public final String readAssetText(WebView view, String filePath)
	{
		try {
			Context context = view.getContext();
			InputStream is = context.getAssets().open(filePath);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, StandardCharsets.UTF_8);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Takes the first ';'-separated cookie entry containing key and returns the text between its
	 * first and second '='; e.g. "a=1; LegacyMode=0" gives "0". No cookies or no match gives "".
	 */
	public String getCookieValue(String url, String key)
	{
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie(url);
		if (cookies != null && !cookies.isEmpty())
		{
			String[] cookiesArray = cookies.split(";");
			String value = null;
			for (String cookie : cookiesArray)
			{
				if (cookie.contains(key))
				{
					value = cookie.split("=")[1];
					break;
				}
			}
			return (value != null) ? value : "";
		}
		else return "";
	}

	/**
	 * The cookie is written only when the site's LegacyMode value differs from the stored
	 * legacyMode preference.
	 */
	public void applyLegacyCookie(WebView view, String url)
	{
		String cookie = getCookieValue(url, "LegacyMode");
		legacyMode = Objects.equals(cookie, "1");
		if(prefStore == null) prefStore = new PrefStore(view.getContext());
		boolean useLegacyMode = prefStore.getBoolean("legacyMode");
		CookieManager cookieManager = CookieManager.getInstance();
		if(legacyMode != useLegacyMode)
		{
			// Example: preference true and site cookie "0" writes "LegacyMode=1; path=/";
			// preference true and cookie "1" writes nothing.
			String cookieString = "LegacyMode=" + (useLegacyMode ? "1" : "0") + "; path=/";
			cookieManager.setCookie(url, cookieString);
		}
	}

	/**
	 * Runs localStorage.setItem in the current page with key and value wrapped in single quotes,
	 * evaluated without a result callback.
	 */
	public static void setLocalStorageItem(WebView view, String key, String value)
	{
		String js = "localStorage.setItem('" + key + "', '" + value + "');";
		view.evaluateJavascript(js,  null);
	}

	/**
	 * Copies each boolean preference into the page's localStorage as '1' or '0'; a preference
	 * never stored reads false, so it becomes '0'.
	 */
	public void applyPreferences(WebView view)
	{
		// Set display mode based on preference value
		if(prefStore == null) prefStore = new PrefStore(view.getContext());
		// Set custom preview flag
		if(prefStore.getBoolean("usePreviewWindows"))
		{
			setLocalStorageItem(view, "link-previews-enabled", "0");
			setLocalStorageItem(view, "custom-previews-enabled", "1");
		}
		else
		{
			// With previews off, link-previews-enabled keeps whatever value the page last had;
			// only the custom flag is cleared.
			setLocalStorageItem(view, "custom-previews-enabled", "0");
		}
		// Set gg preference
		if(prefStore.getBoolean("gg"))
			setLocalStorageItem(view, "gg", "1");
		else
			setLocalStorageItem(view, "gg", "0");
		// Set enable average preference
		if(prefStore.getBoolean("enableAverage"))
			setLocalStorageItem(view, "average-enabled", "1");
		else
			setLocalStorageItem(view, "average-enabled", "0");
		// Set metric convert preference
		if(prefStore.getBoolean("convertMetric"))
			view.evaluateJavascript("localStorage.setItem('metric-enabled', '1');",  null);
		else
			view.evaluateJavascript("localStorage.setItem('metric-enabled', '0');",  null);
		// Set square display preference
		if(prefStore.getBoolean("squareDisplay"))
			view.evaluateJavascript("localStorage.setItem('square-enabled', '1');",  null);
		else
			view.evaluateJavascript("localStorage.setItem('square-enabled', '0');",  null);
		// Set dice rolls preference
		if(prefStore.getBoolean("diceRolls"))
			view.evaluateJavascript("localStorage.setItem('dice-enabled', '1');",  null);
		else
			view.evaluateJavascript("localStorage.setItem('dice-enabled', '0');",  null);
		// Set floating filters preference
		if(prefStore.getBoolean("floatingFilters"))
			view.evaluateJavascript("localStorage.setItem('floating-filters', '1');",  null);
		else
			view.evaluateJavascript("localStorage.setItem('floating-filters', '0');",  null);
		// Show Icons preference
		if(prefStore.getBoolean("showIcons"))
			view.evaluateJavascript("localStorage.setItem('show-icons', '1');",  null);
		else
			view.evaluateJavascript("localStorage.setItem('show-icons', '0');",  null);

		// Move Menu preference
		if(prefStore.getBoolean("rightMenu"))
			setLocalStorageItem(view, "move-menu", "1");
		else
			setLocalStorageItem(view, "move-menu", "0");

	}

	/**
	 * Opens a new BookmarkStore on each call and shows the bookmarked icon only when url is
	 * already stored.
	 */
	public void updateBookmarkIcon(WebView view, String url)
	{
		addButton = MainActivity.getFabForKey("add");
		viewButton = MainActivity.getFabForKey("view");
		BookmarkStore bookmarkStore = new BookmarkStore(view.getContext());
		if(bookmarkStore.urlExists(url))
			addButton.setImageResource(IconResIds.bookmarked);
		else addButton.setImageResource(IconResIds.notBookmarked);
	}

	public void readPreviewFlag(WebView view)
	{
		if(prefStore == null) prefStore = new PrefStore(view.getContext());
		boolean previewFlag = prefStore.getBoolean("usePreviewWindows"); // Get the preview value

	}

	/**
	 * Appends url to the stored "history" list unless it equals the last entry with its scroll
	 * suffix stripped, then drops the oldest entries beyond 150. lastHistoryTime moves only on an
	 * actual append, so a repeated URL does not start a new 3 s window.
	 */
	public final void recordHistory(WebView view, String url)
	{
		if(prefStore == null) prefStore = new PrefStore(view.getContext());
		ArrayList history = prefStore.getList("history");
		long time = System.currentTimeMillis();
		// Short-circuit order matters: consumeSkipFlag runs only after the 3000 ms check passes,
		// so a skip flag set within that window is not used up.
		if(time - lastHistoryTime >= 3000 && !MainActivity.consumeSkipFlag()) // Ensure that page load history only writes once every few seconds
		{
			if(history.isEmpty() || !Objects.equals(url, MainActivity.stripScrollSuffix((String) history.get(history.size() - 1), false)))
			{
				history.add(url);
				lastHistoryTime = time;
			}
			while(history.size() > 150)
				history.remove(0);
			prefStore.putList("history", history);
		}
	}

	// Main routines
	public boolean handleUrl(WebView view, String url)
	{
		try
		{
			// A null or malformed URL throws here and reaches the catch, so the method returns
			// false and the WebView loads the request itself.
			URL checkUrl = new URL(url);
			Context context = view.getContext();
			String hostName = context.getString(StringResIds.hostNameString);
			if (TextUtils.equals(checkUrl.getHost(), hostName))
			{
				view.loadUrl(url);
				// true, as the URL is loaded here already; the WebView must not load the original.
				return true; // The URL is handled in the current WebView
			} else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				context.startActivity(intent);
				return true; // Prevent the system from trying to handle it again
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false; // if url is null or cant be parsed
	}
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
	{
		// Reloads skip both updates; the icon uses view.getUrl() while history records the url
		// argument.
		if(!isReload)
		{
			String mostRecentUrl = view.getUrl();
			updateBookmarkIcon(view, mostRecentUrl);
			recordHistory(view, url);
		}
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

	}

	@Override
	public void onLoadResource(WebView view, String url) {

	}

	/**
	 * WebView calls this off the UI thread, which lets fetchText block on the network. A null
	 * result lets the WebView load normally; branches are tried in order, so the first match wins.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
	{
		String requestUrl = String.valueOf(request.getUrl());
		if(prefStore == null) prefStore = new PrefStore(view.getContext());
		boolean previewFlag = prefStore.getBoolean("usePreviewWindows"); // Get the preview value
		boolean injectCSS = requestUrl.contains("**injection_css**");
		boolean injectJS = requestUrl.contains("**injection_js**");
		boolean mgetCatch = requestUrl.contains("/aon/_mget");
		WebResourceResponse result = super.shouldInterceptRequest(view, request); // Continue everything else as usual.
		// With preview windows on, _mget requests get an empty 404 response instead of reaching
		// the network.
		if(mgetCatch && previewFlag) {
			return new WebResourceResponse("text/html", "utf-8", 404, "Not found", null, null);
		}
		else if (requestUrl.contains("css?family=Julee")) // Append custom styles to the font stylesheet
		{
			// The key includes the full request URL, so each query string has its own cached text
			// and timestamp.
			String key = "cached_css" + requestUrl;
			Calendar calendar = Calendar.getInstance();
			long currentTimeInMillis = calendar.getTimeInMillis();
			String cssContent = "";
			boolean cachedCssNotExpired = false;
			if (prefStore.contains(key))
			{
				long cacheTimestamp = prefStore.getLong(key + "_timestamp");
				// 86400000 * 7 = 604,800,000 ms, within int range; an entry cached 3 days ago
				// (259,200,000 ms) is still served.
				if (currentTimeInMillis - cacheTimestamp < 86400000 * 7) // 1 week
				{
					cssContent = prefStore.getString(key);
					cachedCssNotExpired = true;
				}
			}
			if (!cachedCssNotExpired)
			{
				cssContent = fetchText(request.getUrl().toString());
				cacheFetched(key, cssContent, currentTimeInMillis);
			}

			cssContent = cssContent + readAssetText(view, "custom_style.css");
			InputStream inputStreamCss = new ByteArrayInputStream(cssContent.getBytes());
			result = new WebResourceResponse("text/css", "utf-8", inputStreamCss);
		}
		else if(requestUrl.contains("previewModal")) {
			String key = "cached_js" + requestUrl;
			Calendar calendar = Calendar.getInstance();
			long currentTimeInMillis = calendar.getTimeInMillis();
			String jsContent = "";
			boolean cachedJsNotExpired = false;
			if (prefStore.contains(key)) {
				long cacheTimestamp = prefStore.getLong(key + "_timestamp");
				if (currentTimeInMillis - cacheTimestamp < 86400000 * 7) // 1 week
				{
					jsContent = prefStore.getString(key);
					cachedJsNotExpired = true;
				}
			}
			if (!cachedJsNotExpired) {
				jsContent = fetchText(request.getUrl().toString());
				cacheFetched(key, jsContent, currentTimeInMillis);
			}
			// append custom overrides
			jsContent = jsContent + readAssetText(view, "draganddrop.js");
			// Order is fetched script, then draganddrop.js, then custom_scripts.js; a missing
			// asset adds an empty string.
			jsContent = jsContent + readAssetText(view, "custom_scripts.js");
			InputStream inputStreamJs = new ByteArrayInputStream(jsContent.getBytes());
			result = new WebResourceResponse("text/javascript", "utf-8", inputStreamJs);
		}
		else if (injectCSS || injectJS)
		{
			String filePath;
			String mimeType;
			String identifier = injectCSS ? "**injection_css**" : "**injection_js**";
			String prefix = !injectCSS ? "**injection_js**" : "**injection_css**";
			filePath = requestUrl.substring(requestUrl.indexOf(identifier) + prefix.length());
			mimeType = !injectCSS ? "application/javascript" : "text/css";
			try
			{
				Context context = view.getContext();
				InputStream inputStream = context.getAssets().open(filePath);
				result = new WebResourceResponse(mimeType, "utf-8", inputStream);

			} catch (IOException e)
			{
				// A missing asset leaves result as the default, so the WebView requests the marker
				// URL normally.
				e.printStackTrace();
			}
		}
		return result; // Return the potentially updated WebResourceResponse
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		if(prefStore == null)
			prefStore = new PrefStore(view.getContext());
		boolean loadingAnim;
		// The loading cover shows only when loadingCover is stored and true; otherwise it is
		// hidden.
		if(prefStore.contains("loadingCover"))
		{
			loadingAnim = prefStore.getBoolean("loadingCover");
			if(loadingAnim)
				MainActivity.loadingView.setVisibility(View.VISIBLE);
			else MainActivity.loadingView.setVisibility(View.GONE);
		}
		else MainActivity.loadingView.setVisibility(View.GONE);
		updateBookmarkIcon(view, url);
		applyLegacyCookie(view, url);
		applyPreferences(view);
		MainActivity.setSwipeRefreshing(false);
	}
	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		if(prefStore == null)
			prefStore = new PrefStore(view.getContext());
		MainActivity.loadingView.setVisibility(View.GONE);
		readPreviewFlag(view);
		// The saved scroll is consumed and reset to 0 so it applies to one page only; offsets of
		// 20 px or less are ignored, larger ones are animated from 0 over 50 ms.
		Integer scrollY = MainActivity.getSavedScroll();
		MainActivity.setSavedScroll(0);
		int margin = 20;
		if(scrollY > margin)
		{
			ObjectAnimator anim = ObjectAnimator.ofInt(view, "scrollY", 0, scrollY);
			anim.setDuration(50);
			anim.start();
		}
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
	{
		if(prefStore == null) prefStore = new PrefStore(view.getContext());
		MainActivity.saveScrollToHistory(view, prefStore);
		String url = request.getUrl().toString();
		boolean forcePwlBool = prefStore.getBoolean("forcePwl");
		// Example: with forcePwl on, "...Monsters?ID=5" becomes "...Monsters?ID=5&PWL=true"; a URL
		// already holding PWL or &Normal is left as is.
		if(forcePwlBool && (url.contains("NPCs") || url.contains("Monsters"))
			&& (url.contains("ID=") && !url.contains("PWL") && !url.contains("&Normal")))
		{
			String forcePwlUrl = appendQuery(url, "PWL=true");
			return handleUrl(view, forcePwlUrl);
		}
		else return handleUrl(view, url);
	}
	public final String appendQuery(String url, String qs) {
		boolean hasQ = url.contains("?");
		if (!hasQ) return url + "?" + qs;

		return url + "&" + qs;
	}
}
