package mobi.alsanex.mong.mgh.kiemhiep.mkh;

import static mobi.alsanex.mong.mgh.kiemhiep.mkh.EngineLines.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.android.trivialdrive.util.IabHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.ixtaren.GameActivity;
import com.ixtaren.GameGLSurfaceView;
import com.ixtaren.SoundManager;
import com.ixtaren.SoundManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GameActivityMKHTest {
    private static final String GOLD = "mobi.mkh.mong.kiemhiepo.cutefighter_gold_01";
    private ActivityController<GameActivityMKH> controller;
    private GameActivityMKH activity;

    @Before
    public void start() {
        // Listening must begin before start() so that the engine calls made during launch are
        // captured.
        EngineLines.listen();
        controller = StartGame.start();
        activity = controller.get();
    }

    @After
    public void unpaid() {
        // The stub's paying flag is static, so without this reset one paid test would make later
        // purchase tests succeed.
        IabHelper.setPaying(false);
    }

    @Test
    public void startJoinsTheLayoutAndGivesTheEngineItsPaths() {
        assertTrue(activity.findViewById(R.id.glView) instanceof GameGLSurfaceView);
        assertSame(activity.findViewById(R.id.textField), GameGLSurfaceView.mainView.getTextField());
        // The failure message is all(), so a failed check prints everything the engine received.
        assertTrue(all(), all().contains(", Kiem Hiep, 1.0, ") && all().contains(", " + Build.MODEL + ", 0)"));
        assertTrue(all().contains("nativeOnResume()"));
    }

    @Test
    public void longDeviceModelIsCutTo32CharactersThenLosesItsSpaces() {
        // The model is 36 characters. Cutting to 32 gives "Model X 123456789012345678901234", and
        // removing the spaces then gives "ModelX123456789012345678901234". Removing spaces first
        // would keep two more digits.
        ShadowBuild.setModel("Model X 1234567890123456789012345678");
        GameActivity.initPaths("save");
        assertTrue(all(), all().contains(", ModelX123456789012345678901234, 0)"));
    }

    @Test
    public void pauseAndResumeReachTheEngineAndTheSounds() throws Exception {
        // Each media source reports a 1000 ms duration and no preparation delay, so playback can
        // start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SoundManager.PlayBackgroundMusic(SoundManagerTest.file("music.mp3"), true);
        // all() idles the main looper here only so that posted playback work runs before the
        // check.
        all();
        assertEquals(1, SoundManager.IsPlayingBackgroundMusic());

        controller.pause();
        assertTrue(all().contains("nativeOnPause()"));
        assertEquals(0, SoundManager.IsPlayingBackgroundMusic());
        controller.resume();
        // Checking the whole sequence proves the resume call arrives after the pause call.
        assertTrue(all().contains("nativeOnPause()\nnativeOnResume()"));
        activity.onWindowFocusChanged(true);
        assertEquals(1, SoundManager.IsPlayingBackgroundMusic());

        // After stop the game no longer counts as running, so a later focus gain must not restart
        // the music.
        controller.pause().stop();
        assertFalse(GameActivity.isGameRunning);
        activity.onWindowFocusChanged(true);
        assertEquals(0, SoundManager.IsPlayingBackgroundMusic());
        // SoundManager state is static, so the music is stopped here to keep it from leaking into
        // other tests.
        SoundManager.StopBackgroundMusic();
        controller.destroy();
    }

    @Test
    public void backKeyAtTheLastWindowAsksBeforeExit() {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("cancel", dialog.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("confirm", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        // all() idles the looper so that the dismissal posted by the click has run.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        all();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void repeatedBackAndOtherKeysGoToDefaultHandling() {
        // A repeat count of 1 marks this as a held key, which must neither open the exit dialog
        // nor reach the engine.
        KeyEvent back = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(all().contains("nativeShowLastWindow"));
    }

    @Test
    public void unpaidPurchaseFails() {
        GameActivityMKH.StartPay("order-a", GOLD);
        assertTrue(all().contains("nativeOnGoogleIABFail()"));
        assertFalse(all().contains("nativeOnGoogleIABSuccess"));
    }

    @Test
    public void paidPurchaseIsConsumedAndReported() {
        IabHelper.setPaying(true);
        GameActivityMKH.StartPay("order-b", GOLD);
        // (?s) lets .* cross newlines. The digits are not fixed because the stub's purchase
        // counter keeps rising across tests.
        assertTrue(all(), all().matches("(?s).*nativeOnGoogleIABSuccess\\(token-\\d+, order-\\d+\\).*"));
        assertFalse(all().contains("nativeOnGoogleIABFail"));
    }

    @Test
    public void purchaseLeftUnconsumedIsConsumedAtTheNextStart() throws Exception {
        IabHelper.setPaying(true);
        // Buying straight through the stub leaves the purchase held with nothing to consume it.
        // The next start's inventory query is what must find it and consume it.
        new IabHelper(activity, "key").launchPurchaseFlow(activity, GOLD, 1, (result, purchase) -> { }, "order-c");
        assertFalse(all().contains("nativeOnGoogleIABSuccess"));
        StartGame.start();
        assertTrue(all().contains("nativeOnGoogleIABSuccess(token-"));
    }

    @Test
    public void activityResultsReachFacebookFirst() {
        Intent[] received = new Intent[1];
        CallbackManager sdk = GameActivityMKH.callbackManager;
        // The static field is swapped for a lambda that records the Intent, then restored before
        // the assertion so that a failure cannot leave it replaced.
        GameActivityMKH.callbackManager = (requestCode, resultCode, data) -> (received[0] = data) != null;
        Intent login = new Intent(activity, FacebookActivity.class);
        activity.startActivityForResult(login, 64206);
        Intent data = new Intent();
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, data);
        GameActivityMKH.callbackManager = sdk;
        assertSame(data, received[0]);
    }

    @Test
    public void facebookLoginUsesACurrentTokenOrStartsTheSdkLogin() {
        // There are three cases: with no token the SDK login activity starts. With an unexpired
        // token, the user and token go to the engine and no activity starts. With a token one
        // second past expiry, the SDK login starts again.
        AccessToken.setCurrentAccessToken(null);
        GameActivityMKH.FBLogin();
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        AccessToken.setCurrentAccessToken(token(new Date(System.currentTimeMillis() + 3600000)));
        GameActivityMKH.FBLogin();
        assertTrue(all().contains("nativeFBLoginSuccess(user-1, token-text)"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        AccessToken.setCurrentAccessToken(token(new Date(System.currentTimeMillis() - 1000)));
        GameActivityMKH.FBLogin();
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static AccessToken token(Date expires) {
        // The first and third arguments are the token text and user id that the success line
        // reports.
        return new AccessToken("token-text", "0000000000000000", "user-1", null, null, null, expires, null, null);
    }
}
