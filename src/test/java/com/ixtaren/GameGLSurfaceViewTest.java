/*
 * Robolectric tests of GameGLSurfaceView and its GameRender: touch forwarding, soft-keyboard text
 * input, the renderer callbacks, a renderer string that turns multiple contexts off, and
 * pause/resume. Each behaviour is checked through the engine calls EngineLines records, against
 * the view found by R.id.glView in the activity that StartGame starts.
 */
package com.ixtaren;

import static mobi.alsanex.mong.mgh.kiemhiep.mkh.EngineLines.all;
import static mobi.alsanex.mong.mgh.kiemhiep.mkh.EngineLines.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import mobi.alsanex.mong.mgh.kiemhiep.mkh.EngineLines;
import mobi.alsanex.mong.mgh.kiemhiep.mkh.GameActivityMKH;
import mobi.alsanex.mong.mgh.kiemhiep.mkh.R;
import mobi.alsanex.mong.mgh.kiemhiep.mkh.StartGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameGLSurfaceViewTest {
    private GameActivityMKH activity;
    private GameGLSurfaceView view;

    @Before
    public void start() {
        EngineLines.listen();
        activity = StartGame.start().get();
        view = (GameGLSurfaceView) activity.findViewById(R.id.glView);
    }

    private void touch(int action, int x, int y) {
        // Sends a one-pointer event at (x, y) with times 0. The assertions expect the engine codes
        // 1 for down, 2 for move and 3 for up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void touchesReachTheEngineOnTheGlThreadWithoutSmallMoves() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        assertTrue(heard("nativeOnTouch(1, 10, 20)"));
        // Both dropped moves lie near the down point at (10,20), 2,2 and 4,4 away. The move 50,60
        // away reaches the engine, and the up is always reported.
        touch(MotionEvent.ACTION_MOVE, 12, 22);
        touch(MotionEvent.ACTION_MOVE, 60, 80);
        assertTrue(heard("nativeOnTouch(2, 60, 80)"));
        touch(MotionEvent.ACTION_MOVE, 14, 24);
        touch(MotionEvent.ACTION_UP, 60, 80);
        assertTrue(heard("nativeOnTouch(3, 60, 80)"));
        assertFalse(all().contains("nativeOnTouch(2, 12, 22)"));
        assertFalse(all().contains("nativeOnTouch(2, 14, 24)"));
    }

    @Test
    public void textInputReportsTrimmedTextCutToTheLimitAndClosesOnTheEditorAction() throws Exception {
        EditText field = (EditText) activity.findViewById(R.id.textField);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening fills the field with abc, sets a limit of 5 and shows the keyboard, without
        // reporting the starting text to the engine.
        GameGLSurfaceView.openIMEKeyboard("abc", 5);
        all();
        assertEquals("abc", field.getText().toString());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(all().contains("nativeInputChanaged"));

        // Appending a space reports the trimmed text abc. Appending defg to "abc " is cut at 5
        // characters, giving abc d.
        field.append(" ");
        assertTrue(all().contains("nativeInputChanaged(abc)"));
        field.append("defg");
        assertEquals("abc d", field.getText().toString());
        assertTrue(all().contains("nativeInputChanaged(abc d)"));

        // DONE reports the text and then closes the keyboard, and edits made after that are no
        // longer reported.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(all().endsWith("nativeInputChanaged(abc d)\nnativeCloseKeyboard()\n"));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        field.append("x");
        assertFalse(all().contains("nativeInputChanaged(abc dx)"));
    }

    private static GL10 gl(String renderer) {
        // Builds a GL10 whose glGetString answers the given renderer for any name; every other
        // call answers null.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? renderer : null);
    }

    @Test
    public void renderCallbacksInitOnceResizeEachTimeAndRenderEachFrame() throws Exception {
        // bFirst is reset so the first-time path runs. Init happens once, at the first size
        // (100,200), and a resize happens on every size change.
        GameRender.bFirst = true;
        view.mRenderer.onSurfaceCreated(gl("Mali"), null);
        view.mRenderer.onSurfaceChanged(gl("Mali"), 100, 200);
        view.mRenderer.onSurfaceChanged(gl("Mali"), 300, 400);
        assertTrue(heard("nativeResize(300, 400)"));
        assertTrue(all().contains("nativeInit(100, 200)\n") && all().contains("nativeResize(100, 200)"));
        assertFalse(all().contains("nativeInit(300, 400)"));

        // Every frame reaches nativeRender. Across two frames on this renderer string, EGL init is
        // reported once, with true.
        view.mRenderer.onDrawFrame(gl("Mali"));
        view.mRenderer.onDrawFrame(gl("Mali"));
        assertTrue(heard("nativeRender()\nnativeRender()\n"));
        assertTrue(all().contains("nativeEGLInit(true)") && !all().contains("nativeEGLInit(false)"));
        assertEquals(1, all().split("nativeEGLInit").length - 1);
    }

    @Test
    public void nvidiaRendererSwitchesMultipleContextsOff() throws Exception {
        // A fresh GameRender on this renderer string reports EGL init twice over two frames, true
        // and then false, and leaves isSupportMultipleContext false.
        GameRender renderer = new GameRender(view);
        renderer.onDrawFrame(gl("NVIDIA Tegra"));
        renderer.onDrawFrame(gl("NVIDIA Tegra"));
        // The static flag is read and then set back to true before the assertions, so a failure
        // here cannot carry the false value into later tests.
        boolean multiple = GameActivity.isSupportMultipleContext;
        GameActivity.isSupportMultipleContext = true;
        assertFalse(multiple);
        assertTrue(all().contains("nativeEGLInit(true)\nnativeEGLInit(false)\n"));
        assertEquals(2, all().split("nativeEGLInit").length - 1);
    }

    @Test
    public void viewPauseAndResumeReachTheEngine() {
        // Pausing and resuming flip the static isPause. The engine's pause and resume calls must
        // fall between the view's log lines in this order.
        view.onPause();
        assertTrue(GameGLSurfaceView.isPause);
        view.onResume();
        assertFalse(GameGLSurfaceView.isPause);
        assertTrue(all().endsWith("nativeOnPause()\n===========[GameGLSurfaceView][onPause over]===========\n"
                + "===========[GameGLSurfaceView][onResume]===========\nnativeOnResume()\n"
                + "===========[GameGLSurfaceView][onResume over]===========\n"));
    }
}
