package mobi.alsanex.mong.mgh.kiemhiep.mkh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * What the engine stand-in prints on System.out (one line a call it receives), heard from
 * listen() on and still shown on the console.
 */
public class EngineLines {
    private static final StringBuffer heard = new StringBuffer();
    private static PrintStream console;

    public static void listen() {
        if (console == null) {
            console = System.out;
        }
        heard.setLength(0);
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                heard.append(new String(b, off, len, StandardCharsets.UTF_8));
            }
        }, true));
    }

    public static String all() {
        shadowOf(Looper.getMainLooper()).idle();
        return heard.toString();
    }

    /** Waits up to ten seconds for the text, for what arrives on another thread. */
    public static boolean heard(String text) throws InterruptedException {
        for (int i = 0; i < 1000 && !all().contains(text); i++) {
            Thread.sleep(10);
        }
        return all().contains(text);
    }
}
