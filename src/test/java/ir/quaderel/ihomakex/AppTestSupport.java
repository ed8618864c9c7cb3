package ir.quaderel.ihomakex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's tests: incoming SMS as real PDUs, sent SMS, started screens, touches. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Delivers an SMS from the controller at {@code from} to the app's receivers, as the phone does. */
    public static void receiveSms(String from, String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu(from, body)});
        intent.putExtra("format", "3gpp");
        shadowOf(app()).grantPermissions("android.permission.BROADCAST_SMS");
        app().sendOrderedBroadcast(intent, null);
        ShadowLooper.idleMainLooper();
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body. */
    static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no SMSC
        out.write(0x04); // SMS-DELIVER
        boolean international = from.startsWith("+");
        String digits = international ? from.substring(1) : from;
        out.write(digits.length());
        out.write(international ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write((high << 4) | low);
        }
        out.write(0x00); // protocol
        out.write(0x08); // UCS-2
        byte[] stamp = {0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00};
        out.write(stamp, 0, stamp.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    /** The last SMS sent, as {@code number + " " + text}, or null; it is then forgotten. */
    public static String lastSent() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
        sms.clearLastSentTextMessageParams();
        return params == null ? null : params.getDestinationAddress() + " " + params.getText();
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            ShadowLooper.idleMainLooper();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Drags a finger over the given cells (0..8, row * 3 + column) of a 3x3 view. */
    public static void drawPattern(View view, int... cells) {
        long down = SystemClock.uptimeMillis();
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * w, y = (cells[i] / 3 + 0.5f) * h;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
