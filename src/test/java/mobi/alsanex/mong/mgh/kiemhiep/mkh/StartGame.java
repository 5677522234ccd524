package mobi.alsanex.mong.mgh.kiemhiep.mkh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android's launcher would, with Robolectric as the host: the manifest's
 * FacebookInitProvider first (Robolectric starts no manifest provider by itself), then
 * GameActivityMKH, created and brought to resumed and visible. The README's start command runs
 * it; what the engine stand-in receives shows on the console.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    public static ActivityController<GameActivityMKH> start() {
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                "mobi.alsanex.mong.mgh.kiemhiep.mkh.FacebookInitProvider");
        ActivityController<GameActivityMKH> controller = Robolectric.buildActivity(GameActivityMKH.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void run() {
        start();
    }
}
