/*
 * Robolectric tests of GameActivity's static helpers, run against an activity that StartGame
 * starts, with the engine's calls recorded through EngineLines. They cover choosing and creating
 * the resource folder by free space, path helpers and recursive deletion, removal of old resource
 * folders, packed asset offsets, OBB unzipping off the main thread, message boxes and their
 * listeners, the wait indicator, the clipboard, URLs, SMS, and device and package info. Each test
 * begins in start with external storage mounted, so a test that needs other storage state sets it
 * itself.
 */
package com.ixtaren;

import static mobi.alsanex.mong.mgh.kiemhiep.mkh.EngineLines.all;
import static mobi.alsanex.mong.mgh.kiemhiep.mkh.EngineLines.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mobi.alsanex.mong.mgh.kiemhiep.mkh.EngineLines;
import mobi.alsanex.mong.mgh.kiemhiep.mkh.GameActivityMKH;
import mobi.alsanex.mong.mgh.kiemhiep.mkh.StartGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private GameActivityMKH activity;
    /**
     * External storage root, read only after its state has been set to mounted.
     */
    private File external;

    @Before
    public void start() {
        EngineLines.listen();
        activity = StartGame.start().get();
        // The state is set before getExternalStorageDirectory is read, so every test starts with
        // both external and data storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        external = Environment.getExternalStorageDirectory();
    }

    /** Blocks of 4096 bytes: 50000 is room for 195 MB. */
    private void room(int externalBlocks, int dataBlocks) {
        // The total is always 50000 blocks and only free and available space change. Passing 0 for
        // externalBlocks leaves external storage full while the data folder keeps whatever
        // dataBlocks gives.
        ShadowStatFs.registerStats(external, 50000, externalBlocks, externalBlocks);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 50000, dataBlocks, dataBlocks);
    }

    @Test
    public void memoryCheckPrefersExternalStorageThenTheDataFolder() {
        String data = Environment.getDataDirectory() + GameActivity.SYS_RESOURCE;
        room(50000, 50000);
        // With about 195 MB free in both places, a request of 100 answers 1, and the chosen path,
        // external root plus SD_RESOURCE, is saved under RESOURCE_LOND_PATH_KEY.
        assertEquals(1, GameActivity.memoryCheck(100));
        assertEquals(external + GameActivity.SD_RESOURCE, GameActivity.getPerences(GameActivity.RESOURCE_LOND_PATH_KEY));
        // With no room anywhere, the same request of 100 is expected to answer 0 and a request of
        // 50 to answer -1; the saved path from the step above is still set at this point.
        room(0, 0);
        assertEquals(0, GameActivity.memoryCheck(100));
        assertEquals(-1, GameActivity.memoryCheck(50));

        // Clearing the saved path makes the next check choose again. With only the data folder
        // free, it picks the data folder plus SYS_RESOURCE, saves that choice and creates the
        // folder.
        GameActivity.setPerences(GameActivity.RESOURCE_LOND_PATH_KEY, GameActivity.RESOURCE_LOND_PATH_NONE);
        room(0, 50000);
        assertEquals(1, GameActivity.memoryCheck(100));
        assertEquals(data, GameActivity.getPerences(GameActivity.RESOURCE_LOND_PATH_KEY));
        // The engine's InitPaths call must carry the data path followed by the game's title, in
        // that order.
        assertTrue(all().contains("InitPaths(") && all().contains(", " + data + ", Kiem Hiep, "));
        assertTrue(new File(data).isDirectory());
    }

    @Test
    public void pathsAndDeleteDirectory() throws Exception {
        // getPath is a fixed folder under the app's internal files directory, whatever storage
        // memoryCheck chose; getAudioPath is its audio subfolder.
        assertEquals(Environment.getDataDirectory() + "/data/" + activity.getPackageName() + "/files/cutefighters2014_resource1.0",
                GameActivity.getPath());
        assertEquals(GameActivity.getPath() + "/audio", GameActivity.getAudioPath());
        File folder = new File(GameActivity.getAudioPath(), "old");
        // The tree holds files at two depths, so deleteDirectory has to empty the subfolders
        // before it can remove the folders themselves.
        new File(folder, "sub/deeper").mkdirs();
        new File(folder, "sub/deeper/f").createNewFile();
        new File(folder, "f").createNewFile();
        GameActivity.deleteDirectory(folder.getPath());
        assertFalse(folder.exists());
    }

    @Test
    public void oldVersionFoldersAreRemovedFromExternalOrDataStorage() throws Exception {
        // An older resource version's folder under the package's external folder must be removed
        // by run(). After that, with external storage removed, a folder under the internal files
        // directory must be removed too.
        File old = new File(external, activity.getPackageName() + "/sqsd_resource2.3.0");
        new File(old, "sub").mkdirs();
        activity.run();
        assertFalse(old.exists());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        old = new File(Environment.getDataDirectory(), "data/" + activity.getPackageName() + "/files/sqsd_resource2.4.2");
        old.mkdirs();
        activity.run();
        assertFalse(old.exists());
    }

    @Test
    public void resourceInfoPacksOffsetAndLength() throws Exception {
        long info = GameActivity.GetResourceInfo("hit.ogg");
        // GetResourceInfo packs the asset's start offset into the upper 32 bits and its length
        // into the lower 32. hit.ogg is 63 bytes long, and an asset that does not exist answers 0.
        assertEquals(activity.getAssets().openFd("hit.ogg").getStartOffset(), info >>> 32);
        assertEquals(63, info & 0xffffffffL);
        assertEquals(0, GameActivity.GetResourceInfo("missing.ogg"));
    }

    @Test
    public void obbUnzipsOnItsOwnThreadAndRefusesEntriesOutsideDest() throws Exception {
        File zip = new File(GameActivity.GetOBBFileHomeDir(), "main.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip holds three entries: a folder, a 9-byte file whose content is its own name,
            // and an entry whose name climbs out of the destination.
            for (String name : new String[] {"dir/", "dir/a.txt", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.endsWith("/") ? new byte[0] : name.getBytes());
            }
        }
        File dest = new File(activity.getFilesDir(), "obb/out");
        // UnZipFolder receives only the zip's name, which is found under the OBB home dir, and the
        // full destination path.
        GameActivity.UnZipFolder("main.zip", dest.getPath());
        // Nothing is left queued on the main looper. The engine then gets progress as (done,
        // total) for all three entries, and the refused entry is counted too.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertTrue(heard("nativeOnOBBMainFileUnzipping(3, 3)"));
        assertTrue(all().contains("nativeOnOBBMainFileUnzipping(1, 3)\nnativeOnOBBMainFileUnzipping(2, 3)\nnativeOnOBBMainFileUnzipping(3, 3)"));
        assertEquals(9, new File(dest, "dir/a.txt").length());
        // The climbing entry must not appear beside the destination folder.
        assertFalse(new File(dest.getParentFile(), "evil.txt").exists());
        // The refusal is expected to be logged under the tag test with an exception and the zip's
        // name. It comes from the worker thread, so the loop polls up to 1000 times at 10 ms,
        // about 10 s in all.
        boolean reported = false;
        for (int i = 0; i < 1000 && !reported; i++) {
            Thread.sleep(10);
            reported = ShadowLog.getLogsForTag("test").stream().anyMatch(log -> log.throwable != null && log.msg.contains("main.zip"));
        }
        assertTrue(reported);
    }

    /**
     * Prints its name, the button and the tag; the lines expected in
     * messageBoxTellsTheEngineThenEachListener match these prints.
     */
    static class Listener implements MessageBoxListener {
        final String name;

        Listener(String name) {
            this.name = name;
        }

        public void okPressed(int tag) {
            System.out.println(name + " ok " + tag);
        }

        public void cancelPressed(int tag) {
            System.out.println(name + " cancel " + tag);
        }
    }

    private AlertDialog dialog(int buttons) {
        // Shows a box with tag 5 and the given number of buttons. all() runs before the latest
        // dialog is fetched, as it does before other UI results in these tests.
        GameActivity.showDialog("Title", "Text", 5, buttons);
        all();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void messageBoxTellsTheEngineThenEachListener() {
        Listener a = new Listener("a"), b = new Listener("b"), c = new Listener("c");
        // A second add of the same listener answers false, and c is removed before any box is
        // shown. So only a and b should hear presses, in the order they were added, after the
        // engine's own okPressed or cancelPressed.
        assertTrue(GameActivity.addMsgBoxListener(a));
        assertFalse(GameActivity.addMsgBoxListener(a));
        GameActivity.addMsgBoxListener(b);
        GameActivity.addMsgBoxListener(c);
        assertTrue(GameActivity.removeMsgBoxListener(c));
        try {
            dialog(2).getButton(Dialog.BUTTON_POSITIVE).performClick();
            dialog(2).getButton(Dialog.BUTTON_NEGATIVE).performClick();
            // With a single button, the negative button is present but hidden.
            assertEquals(View.GONE, dialog(1).getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
        } finally {
            // Listeners are registered through static methods, so they are removed even when an
            // assertion fails, which keeps them out of later tests.
            GameActivity.removeMsgBoxListener(a);
            GameActivity.removeMsgBoxListener(b);
        }
        assertTrue(all().contains("okPressed(5)\na ok 5\nb ok 5\ncancelPressed(5)\na cancel 5\nb cancel 5\n"));
        assertFalse(all().contains("c "));
    }

    @Test
    public void waitIndicatorShowsOnceUntilClosed() {
        // A second showWait while the indicator is up must not open a second dialog, and the
        // dialog's content must be a bare ProgressBar.
        GameActivity.showWait();
        GameActivity.showWait("again");
        all();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ViewGroup content = (ViewGroup) first.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ProgressBar);
        GameActivity.closeWait();
        all();
        assertFalse(first.isShowing());
        // After closeWait, a new showWait builds a new dialog instead of showing the old one
        // again.
        GameActivity.showWait("loading");
        all();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        // Closed again so no dialog stays up after the test.
        GameActivity.closeWait();
        all();
    }

    @Test
    public void clipboardUrlsAndSms() throws Exception {
        GameActivity.CopyToSystemClipBoard("copied");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        GameActivity.OpenURL("http://example.com/a");
        GameGLSurfaceView.OpenURL("http://example.com/b");
        // Both OpenURL helpers start a VIEW intent. The shadow hands started activities back last
        // first, so b is read before a.
        for (String url : new String[] {"http://example.com/b", "http://example.com/a"}) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }

        GameActivity.sendSMS("12345", "hello");
        assertEquals("12345", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        // getDeviceID answers the secure ANDROID_ID setting.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        assertEquals("device-1", GameActivity.getDeviceID());
        assertEquals(Build.VERSION.RELEASE, GameActivity.getAndroidOSVersion());
        assertEquals("1.0", GameActivity.getClientVersionName());
        assertEquals(1, GameActivity.GetPackageVersionCode());
        assertEquals("mobi.alsanex.mong.mgh.kiemhiep.mkh", GameActivity.GetPackageName());

        // The meta-data is edited inside the shadow package manager's own package info, so
        // GameActivity's later lookups see these values.
        Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.putInt("level", 3);
        // The stored channel is x followed by 50 c's, and the lookup is expected to answer only
        // the 50 c's.
        metaData.putString("channel", "x" + new String(new char[50]).replace('\0', 'c'));
        assertEquals(GameActivity.HOMEPAGE, GameActivity.getApplicationInfoBykey("homepage"));
        assertEquals("0000000000000000", GameActivity.getApplicationInfoBykey("com.facebook.sdk.ApplicationId"));
        assertEquals(new String(new char[50]).replace('\0', 'c'), GameActivity.getApplicationInfoBykey("channel"));
        // An absent key answers an empty string from the string lookup and 0 from the int lookup.
        assertEquals("", GameActivity.getApplicationInfoBykey("missing"));
        assertEquals(3, GameActivity.getApplicationInfoBykeyRI("level"));
        assertEquals(0, GameActivity.getApplicationInfoBykeyRI("missing"));

        // getMacAddress is only called here; its value is not checked.
        GameActivity.getMacAddress();
        assertTrue(GameActivity.getAvailableMem() >= 0 && GameActivity.getmem_SELF() >= 0);
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // isScreenLocked follows the keyguard's restricted input mode, both on and off.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        assertTrue(GameActivityMKH.isScreenLocked(activity));
        shadowOf(keyguard).setinRestrictedInputMode(false);
        assertFalse(GameActivityMKH.isScreenLocked(activity));
        // In a fresh start, onNativeCrashed is expected to answer an empty string.
        assertEquals("", GameActivity.onNativeCrashed());
    }
}
