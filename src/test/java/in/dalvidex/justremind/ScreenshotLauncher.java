package in.dalvidex.justremind;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (surefire's default names skip it): starts the program on the Robolectric host as
 * Android starts it (BaseApplication, then DashBoard) and draws the screen into a PNG.
 *   mvn test -Dtest=ScreenshotLauncher [-Dshot=target/screen.png] [-Ddrawer=true] [-Dsample=true]
 * -Dsample=true first puts three reminders (two active, one finished) in the database.
 * The window gets a status bar, as on a phone: Robolectric reports none unless asked, while
 * DashBoard's SystemBarTintManager paints one and DrawerLayout places its children below the
 * status bar that the window reports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class ScreenshotLauncher {
    @Test
    public void launch() throws Exception {
        showStatusBar();
        if (Boolean.getBoolean("sample")) {
            long now = System.currentTimeMillis();
            DashBoardTest.insert("Buy milk", 1, 1, now + DashBoardTest.DAY, "two litres");
            DashBoardTest.insert("Electricity bill", 4, 1, now + 2 * DashBoardTest.DAY, "12.50");
            DashBoardTest.insert("Call mum", 1, 0, now - DashBoardTest.DAY, "");
        }
        DashBoard board = Robolectric.buildActivity(DashBoard.class).setup().get();
        DashBoardTest.idle();
        if (Boolean.getBoolean("drawer")) {
            ((DrawerLayout) board.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = board.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String out = System.getProperty("shot", "target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + out + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /** Robolectric 4.18.1 keeps its system bars in a package-private class, hence the reflection. */
    static void showStatusBar() throws Exception {
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        Method forDisplay = systemUi.getDeclaredMethod("systemUiForDefaultDisplay");
        Field standard = systemUi.getDeclaredField("STANDARD_STATUS_BAR");
        Method setBehavior = systemUi.getDeclaredMethod("setStatusBarBehavior", standard.getType());
        forDisplay.setAccessible(true);
        standard.setAccessible(true);
        setBehavior.setAccessible(true);
        setBehavior.invoke(forDisplay.invoke(null), standard.get(null));
    }
}
