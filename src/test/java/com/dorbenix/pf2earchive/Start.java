package com.dorbenix.pf2earchive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does (README: mvn -q test -Dtest=Start [-Dlink=URL]): MainActivity from
 * the manifest's launcher intent, or from an ACTION_VIEW intent for the given link. Prints the URL
 * its WebView loaded and saves a picture of the window as target/start.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty or unset link property starts from the launcher intent.
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work posted during setup before the loaded URL is read and the window drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Loaded: " + shadowOf(main.webView).getLastLoadedUrl());

        View window = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, here 360x640 dp at xxhdpi. NATIVE
        // graphics mode is what makes the drawn pixels real.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws. PNG is lossless and
        // ignores the quality of 100.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }
}
