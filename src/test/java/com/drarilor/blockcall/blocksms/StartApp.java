/*
 * Launches the home activity under Robolectric from the intent the launcher sends, lets the main
 * looper finish queued work, then draws the window's decor view into a bitmap and writes it as a
 * PNG; native graphics mode is what makes that drawing produce real pixels.
 */
package com.drarilor.blockcall.blocksms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as the launcher would and saves its first screen to
 * target/home.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Has no assertion: it fails only if resolving, launching, drawing or writing throws.
     */
    @Test
    public void start() throws Exception {
        PhoneHost.registerProviders();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.drarilor.blockcall.blocksms");
        // resolveActivity gives null when the package declares no MAIN/LAUNCHER activity, and this
        // line then throws a NullPointerException.
        Intent intent = new Intent(launcher).setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.getComponentName());
        HomeTabLayoutActivity home = Robolectric.buildActivity(HomeTabLayoutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = home.getWindow().getDecorView();
        // The size comes from the layout done during setup and idle; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen saved to " + png.getAbsolutePath());
    }
}
