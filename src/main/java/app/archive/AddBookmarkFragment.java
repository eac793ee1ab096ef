/*
 * Builds the options screen. When the view is created it logs a screen event, loads each switch
 * from PrefStore and then attaches listeners that save the new value under the same key and log an
 * event naming the option and its state. Pressing back and one button both replace this screen
 * with a new BookmarksFragment. Export calls BookmarkTransfer directly, while import first opens a
 * JSON document picker whose result handleFilePickerResult forwards to BookmarkTransfer.
 * exportDatabase separately writes a JSON array to a timestamped file in Downloads.
 */
package app.archive;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorbenix.pf2earchive.BookmarksFragment;
import com.dorbenix.pf2earchive.MainActivity;

import java.io.File;
import java.io.OutputStream;

import org.json.JSONArray;

public class AddBookmarkFragment extends Fragment {

    /**
     * Assigned in onCreateView from the view's context and null before the first view exists;
     * every listener below reads and writes through this one instance.
     */
    public PrefStore prefs;
    /**
     * Set to zero only when the fragment instance is constructed, not in onCreateView, so taps
     * keep adding up if the same instance recreates its view.
     */
    public int ggClickCount = 0;

    /**
     * Looked up again in onCreateView, so after a view is recreated they point to the new view's
     * buttons.
     */
    public Button exportButton, importButton;
    /**
     * Registered in onCreateView and used by startFilePicker; it stays null until onCreateView has
     * run once.
     */
    public ActivityResultLauncher<Intent> filePickerLauncher;

    /**
     * Order matters here. Each switch gets its saved value through setChecked before any listener
     * is attached, so the first load neither rewrites preferences nor logs option events. The
     * launcher is registered here, before the fragment reaches STARTED, which the Activity Result
     * API requires.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutIds.fragmentAddBookmark, container, false);

        // Log options event
        Bundle bundle = new Bundle();
        bundle.putString("page_title", "options");
        bundle.putString("screen_name", "options_fragment");
        // This runs on every view creation, so each return to this screen logs another screen
        // event.
        MainActivity.logOptionsEvent(bundle);

        prefs = new PrefStore(rootView.getContext());
        rootView.getContext().getSharedPreferences("com.example.pf2earchive", Context.MODE_PRIVATE);

        // This button and the back press below both go through openSubFragment.
        rootView.findViewById(ViewIds.openSubFragmentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubFragment();
            }
        });

        // Back press opens the bookmarks fragment
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            // Because it is bound to the view lifecycle owner, the callback is removed
            // automatically when this view is destroyed. While it exists and is enabled, it takes
            // back presses ahead of callbacks added earlier, so back replaces this screen instead
            // of leaving the activity.
            @Override
            public void handleOnBackPressed() {
                openSubFragment();
            }}
        );

        setupDonateLink(rootView);

        // Initialize preview windows switch
        SwitchCompat previewWindowsSwitch = rootView.findViewById(ViewIds.previewWindowsSwitch);
        // The key read here must match the key its listener writes below, usePreviewWindows in
        // both places, or the switch will not show what was saved.
        previewWindowsSwitch.setChecked(prefs.getBoolean("usePreviewWindows"));

        SwitchCompat forcePwlSwitch = rootView.findViewById(ViewIds.forcePwlSwitch);
        forcePwlSwitch.setChecked(prefs.getBoolean("forcePwl"));

        SwitchCompat legacyModeSwitch = rootView.findViewById(ViewIds.legacyModeSwitch);
        legacyModeSwitch.setChecked(prefs.getBoolean("legacyMode"));

        SwitchCompat loadingCoverSwitch = rootView.findViewById(ViewIds.loadingCoverSwitch);
        loadingCoverSwitch.setChecked(prefs.getBoolean("loadingCover"));

        SwitchCompat enableAverageSwitch = rootView.findViewById(ViewIds.enableAverageSwitch);
        enableAverageSwitch.setChecked(prefs.getBoolean("enableAverage"));

        SwitchCompat metricSwitch = rootView.findViewById(ViewIds.convertMetricSwitch);
        metricSwitch.setChecked(prefs.getBoolean("convertMetric"));

        SwitchCompat squareDisplaySwitch = rootView.findViewById(ViewIds.squareDisplaySwitch);
        squareDisplaySwitch.setChecked(prefs.getBoolean("squareDisplay"));

        SwitchCompat diceRollsSwitch = rootView.findViewById(ViewIds.diceRollsSwitch);
        // This is loaded independently of enableAverage. A stored true shows as checked even when
        // average is off, until the average switch is next turned off.
        diceRollsSwitch.setChecked(prefs.getBoolean("diceRolls"));

        SwitchCompat showIconsSwitch = rootView.findViewById(ViewIds.showIconsSwitch);
        showIconsSwitch.setChecked(prefs.getBoolean("showIcons"));

        SwitchCompat floatingFiltersSwitch = rootView.findViewById(ViewIds.floatingFiltersSwitch);
        floatingFiltersSwitch.setChecked(prefs.getBoolean("floatingFilters"));

        rootView.findViewById(ViewIds.viewId7f09007d);

        rootView.findViewById(ViewIds.viewId7f090247);

        SwitchCompat rightMenuSwitch = rootView.findViewById(ViewIds.rightMenuSwitch);
        rightMenuSwitch.setChecked(prefs.getBoolean("rightMenu"));

        View pickerRow = rootView.findViewById(ViewIds.filePickerRow);
        View pickerHint = rootView.findViewById(ViewIds.filePickerHint);
        // ACTION_APP_OPEN_BY_DEFAULT_SETTINGS exists from Android 12 (API 31). On those versions
        // the row opens this app's open-by-default settings page; on older versions both the row
        // and its hint are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pickerRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS);
                    // The package URI points the settings page at this app alone.
                    intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                    startActivity(intent);
                }
            });
        } else {
            pickerRow.setVisibility(View.GONE);
            pickerHint.setVisibility(View.GONE);
        }

        // Set click listener for preview windows switch
        previewWindowsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every listener follows this pattern: save under the key loaded above, then log a
                // bundle with an option name and a checked value of the string "true" or "false".
                prefs.putBoolean("usePreviewWindows", isChecked);

                Bundle bundle = new Bundle();
                bundle.putString("option", "use_preview_windows");
                bundle.putString("checked", String.valueOf(isChecked));
                MainActivity.logOptionsEvent(bundle);
            }
        });

        legacyModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("legacyMode", isChecked);
                String legacyCookie;
                if (isChecked) {
                    legacyCookie = "LegacyMode=1; path=/";
                } else {
                    legacyCookie = "LegacyMode=0; path=/";
                }
                // Sets LegacyMode to 1 or 0 under path / for MainActivity.homeUrl, so later
                // requests to that site carry the current choice.
                CookieManager.getInstance().setCookie(MainActivity.homeUrl, legacyCookie);
                MainActivity.applyFabTint();
                BookmarksFragment.applyFabTint();

                Bundle bundle = new Bundle();
                bundle.putString("option", "legacy_mode");
                bundle.putString("checked", String.valueOf(isChecked));
                MainActivity.logOptionsEvent(bundle);
            }
        });

        // Set click listener for force pwl switch
        forcePwlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("forcePwl", isChecked);

                Bundle bundle = new Bundle();
                bundle.putString("option", "force_pwl");
                bundle.putString("checked", String.valueOf(isChecked));
                MainActivity.logOptionsEvent(bundle);
            }
        });

        // Set click listener for loading cover switch
        loadingCoverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("loadingCover", isChecked);
                // The loading view is hidden whether the switch was turned on or off; turning it
                // on does not show the view here.
                MainActivity.loadingView.setVisibility(View.GONE);

                Bundle bundle = new Bundle();
                bundle.putString("option", "loading_cover");
                bundle.putString("checked", String.valueOf(isChecked));
                MainActivity.logOptionsEvent(bundle);
            }
        });

        // Set click listener for average damage switch
        enableAverageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("enableAverage", isChecked);
                // Turning average off also forces dice rolls off. If the dice switch was checked,
                // setChecked(false) fires its listener, which saves false and logs a dice_rolls
                // event, and the next line then writes false again. Turning average back on leaves
                // dice rolls off.
                if (!isChecked) {
                    diceRollsSwitch.setChecked(false);
                    prefs.putBoolean("diceRolls", false);
                }

                Bundle bundle = new Bundle();
                bundle.putString("option", "enable_average");
                bundle.putString("checked", String.valueOf(isChecked));
                MainActivity.logOptionsEvent(bundle);
            }
        });

        // Set click listener for metric system switch
        metricSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("convertMetric", isChecked);

                Bundle bundle = new Bundle();
                bundle.putString("option", "convert_metric");
                bundle.putString("checked", String.valueOf(isChecked));
                MainActivity.logOptionsEvent(bundle);
            }
        });

        // Set click listener for square display switch
        squareDisplaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("squareDisplay", isChecked);

                Bundle bundle = new Bundle();
                bundle.putString("option", "square_display");
                bundle.putString("checked", String.valueOf(isChecked));
                MainActivity.logOptionsEvent(bundle);
            }
        });

        // Set click listener for dice rolls switch
        diceRollsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener also runs indirectly when the average listener unchecks this
                // switch.
                prefs.putBoolean("diceRolls", isChecked);

                Bundle bundle = new Bundle();
                bundle.putString("option", "dice_rolls");
                bundle.putString("checked", String.valueOf(isChecked));
                MainActivity.logOptionsEvent(bundle);
            }
        });

        // Set click listener for show icons switch
        showIconsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("showIcons", isChecked);

                Bundle bundle = new Bundle();
                bundle.putString("option", "show_icons");
                bundle.putString("checked", String.valueOf(isChecked));
                MainActivity.logOptionsEvent(bundle);
            }
        });

        // Set click listener for floating filters switch
        floatingFiltersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("floatingFilters", isChecked);

                Bundle bundle = new Bundle();
                bundle.putString("option", "floating_filters");
                bundle.putString("checked", String.valueOf(isChecked));
                MainActivity.logOptionsEvent(bundle);
            }
        });

        // Set click listener for right menu switch
        rightMenuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("rightMenu", isChecked);

                Bundle bundle = new Bundle();
                // The logged option name is move_menu while the preference key is rightMenu, so
                // analytics and storage use different names for this option.
                bundle.putString("option", "move_menu");
                bundle.putString("checked", String.valueOf(isChecked));
                MainActivity.logOptionsEvent(bundle);
            }
        });

        View gg = rootView.findViewById(ViewIds.ggButton);
        gg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: taps 1 to 14 only count. Tap 15 stores gg as true and shows "OK". Tap
                // 16 and later find gg already true and do nothing. If gg was stored earlier, even
                // tap 15 stays silent.
                ggClickCount++;
                if (ggClickCount >= 15) {
                    if (prefs.getBoolean("gg")) {
                        // do nothing
                    } else {
                        prefs.putBoolean("gg", true);
                        ToastHelper.showPlainToast(view.getContext(), "OK", Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        exportButton = rootView.findViewById(ViewIds.exportButton);
        importButton = rootView.findViewById(ViewIds.importButton);

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export needs no picker and runs with the button's context.
                BookmarkTransfer.exportBookmarks(v.getContext());
            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFilePicker();
            }
        });

        // The result lambda captures rootView, so an import uses the context of the view that
        // existed when this registration ran.
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleFilePickerResult(rootView, result)
        );

        return rootView;
    }

    /**
     * Only calls the superclass; the back callback needs no manual removal because it is bound to
     * the view lifecycle owner.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Method to open BookmarksFragment
    public void openSubFragment() {
        // This is the manager this fragment is attached to, so the swap happens in the container
        // that holds this screen.
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out);
        BookmarksFragment subFragment = new BookmarksFragment();
        // replace removes whatever fragment is in fragmentContainer and adds the new one. No back
        // stack entry is added, so pressing back on the bookmarks screen does not come back here
        // through the fragment manager.
        fragmentTransaction.replace(ViewIds.fragmentContainer, subFragment);

        // commit is asynchronous: the swap runs on a later main-thread pass, and commit throws if
        // called after the activity has saved its state.
        fragmentTransaction.commit();
    }

    public final void startFilePicker() {
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams, and the
        // MIME type limits it to JSON. The chosen URI comes back through filePickerLauncher to
        // handleFilePickerResult.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        // The launcher field is null until onCreateView registers it, so this must not be called
        // before then.
        filePickerLauncher.launch(intent);
    }

    // Method to set up donate link
    public void setupDonateLink(View rootView) {
        ImageView donateImage = rootView.findViewById(ViewIds.donateImage);
        // Visibility is forced here, overriding whatever the layout sets.
        donateImage.setVisibility(View.VISIBLE);
        donateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL opens in whichever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ko-fi.com/exampleuser"));
                startActivity(intent);
            }
        });
    }

    /**
     * Static and holds no state; the view only supplies a context for the import.
     */
    public static void handleFilePickerResult(View rootView, ActivityResult result) {
        // Cancelled picks, and results without data or a URI, are ignored with no message.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    BookmarkTransfer.importBookmarks(rootView.getContext(), uri);
                }
            }
        }
    }

    public static void exportDatabase(Context context, JSONArray js) {
        // The pattern gives year, month and day, then the hour on a 12-hour clock, minute and
        // second, separated by dots.
        String current = (String) android.text.format.DateFormat.format("yyyy-MM-dd.hh.mm.ss", new java.util.Date());

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        // The display name carries no extension; only the pre-Android-10 branch below appends
        // .json to its file name.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "nethys_browser_database_" + current);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/json");

        // On Android 10+, the file goes into the public Downloads folder
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // insert returns the new item's content URI, or null if it could not be created; in
            // that case nothing is written and no message appears.
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        } else {
            // Before Android 10 the ContentValues built above are not consulted; the path is built
            // directly in the public Downloads directory.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "nethys_browser_database_" + current + ".json");
            uri = Uri.fromFile(file);
        }

        // Write the JSON to the target uri
        if (uri != null) {
            // try-with-resources closes the stream even when the write throws.
            try (OutputStream output = resolver.openOutputStream(uri)) {
                if (output != null) {
                    // getBytes without a charset uses the platform default, which is UTF-8 on
                    // Android.
                    output.write(js.toString().getBytes());
                    output.close();
                    // The toast appears only after a non-null stream has been written without an
                    // exception.
                    ToastHelper.showPlainToast(context, context.getString(StringResIds.databaseExported), Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                // Failures are only printed to the log, and the user sees no message.
                e.printStackTrace();
            }
        }
    }
}
