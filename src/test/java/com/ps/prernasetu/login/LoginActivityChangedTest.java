/*
 * Exercises LoginActivityChanged's OTP flow against the same HTTP service: tests type a fresh
 * mobile number, press send, read the code the service appended to sms_outbox.txt, type it and
 * press verify. A new number reveals the country/state panel, which pick fills from popup dialogs
 * before a second verify saves the prefs and opens HomeActivityPlanning. A number already
 * registered skips the panel and forwards notification extras to PInvitationActivity. Every
 * controller built goes into started so tearDown destroys them all, and the last test feeds codes
 * straight to the screen's two broadcast receivers, one through a hand-built SMS PDU.
 */
package com.ps.prernasetu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.ps.prernasetu.R;
import com.ps.prernasetu.StandIn;
import com.ps.prernasetu.activity.HomeActivityPlanning;
import com.ps.prernasetu.activity.LoginActivityChanged;
import com.ps.prernasetu.activity.PInvitationActivity;
import com.ps.prernasetu.comman.AppController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityChangedTest {
    /**
     * Appended to each generated number, so two calls that land on the same nanoTime remainder
     * still give different numbers.
     */
    private static int next = 0;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every controller from start() goes here so tearDown can destroy all of them, including
     * earlier screens in multi-login tests.
     */
    private final List<ActivityController<LoginActivityChanged>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // RECEIVE_SMS is granted before any screen is built, so each screen starts with it already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    /** Destroyed here, so their local-broadcast receivers leave the process-wide manager. */
    @After
    public void tearDown() {
        started.forEach(ActivityController::destroy);
    }

    private LoginActivityChanged start(Intent intent) {
        started.add(Robolectric.buildActivity(LoginActivityChanged.class, intent).setup());
        // Returns the activity of the controller just added.
        return started.get(started.size() - 1).get();
    }

    /** The Intent DashAdapterSixTwo builds for a logged-out user. */
    private Intent fromDash() {
        // Flags NEW_TASK plus CLEAR_TASK, matching the dashboard's Intent.
        Intent intent = new Intent(app, LoginActivityChanged.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private static String newMobile() {
        // For example, a remainder of 4213 with next at 0 gives "770042130"; the length varies
        // with the remainder.
        return "7700" + (System.nanoTime() % 100000) + (next++);
    }

    /**
     * Returns the text after the last space of the last line starting with mobile + ": ", so a
     * resent code wins. It returns null when the outbox does not exist yet or holds no line for
     * this number, which verify's wait treats as not sent yet.
     */
    private static String code(String mobile) throws Exception {
        File outbox = new File(StandIn.state, "sms_outbox.txt");
        String code = null;
        for (String line : outbox.exists() ? Files.readAllLines(outbox.toPath()) : List.<String>of()) {
            if (line.startsWith(mobile + ": ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the number, sends it, types the code from the outbox and verifies it. */
    private LoginActivityChanged verify(Intent start, String mobile) throws Exception {
        LoginActivityChanged a = start(start);
        type(a, R.id.et_mobile, mobile);
        a.findViewById(R.id.btn_send_otp).performClick();
        // Files.readAllLines throws a checked exception, so it is rethrown unchecked inside the
        // wait condition.
        StandIn.waitFor(() -> {
            try {
                return code(mobile) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        type(a, R.id.et_otp, code(mobile));
        a.findViewById(R.id.btn_verify).performClick();
        // Stops at either outcome, the place panel shown for a new number or the screen finishing
        // for a known one; callers check which happened.
        StandIn.waitFor(() -> a.findViewById(R.id.ln_place).getVisibility() == View.VISIBLE || a.isFinishing());
        return a;
    }

    /** Opens a picker's popup and taps its first row. */
    private void pick(Activity a, int picker) throws Exception {
        // The latest dialog is remembered, so the wait ends on the picker's new popup and not on
        // one opened earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(picker).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // Reads the popup's content view's first child as the list; its rows may fill in after the
        // popup opens, hence the next wait.
        ViewGroup list = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        StandIn.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Returns once the picker shows the chosen name.
        StandIn.waitFor(() -> ((TextView) a.findViewById(picker)).getText().length() > 0);
    }

    @Test
    public void firstLoginNeedsCountryAndStateThenGoesHome() throws Exception {
        LoginActivityChanged a = verify(fromDash(), newMobile());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ln_place).getVisibility());
        // Pressing verify again before choosing a place only toasts and leaves isLogin false.
        a.findViewById(R.id.btn_verify).performClick();
        assertEquals(app.getString(R.string.login_select_place), ShadowToast.getTextOfLatestToast());
        assertFalse(AppController.cc.loadPrefBoolean("isLogin"));

        pick(a, R.id.tv_country);
        pick(a, R.id.tv_state);
        // The first country row is India; its id lands in the prefs as "1".
        assertEquals("India", ((TextView) a.findViewById(R.id.tv_country)).getText().toString());
        a.findViewById(R.id.btn_verify).performClick();
        StandIn.waitFor(a::isFinishing);

        assertEquals(HomeActivityPlanning.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppController.cc.loadPrefBoolean("isLogin"));
        assertFalse(AppController.cc.loadPrefString("user_id").isEmpty());
        assertFalse(AppController.cc.loadPrefString("token").isEmpty());
        assertEquals("1", AppController.cc.loadPrefString("country"));
        assertEquals("1", AppController.cc.loadPrefString("state"));
    }

    @Test
    public void knownUserFromNotificationGoesToInvitationWithExtras() throws Exception {
        String mobile = newMobile();
        // The first full login registers the number with a place, so the second verify below finds
        // a known user.
        LoginActivityChanged first = verify(fromDash(), mobile);
        pick(first, R.id.tv_country);
        pick(first, R.id.tv_state);
        first.findViewById(R.id.btn_verify).performClick();
        StandIn.waitFor(first::isFinishing);

        Intent notification = new Intent(app, LoginActivityChanged.class);
        notification.putExtra("head_title", "events");
        notification.putExtra("cat_id", "7");
        notification.putExtra("isFrom", "notification");
        notification.putExtra("parent_cat_id", "100");
        notification.putExtra("child_cat_id", "3");
        // With a known number verify's wait ends on isFinishing, since ln_place stays hidden.
        LoginActivityChanged a = verify(notification, mobile);
        StandIn.waitFor(a::isFinishing);

        assertEquals(View.GONE, a.findViewById(R.id.ln_place).getVisibility());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PInvitationActivity.class.getName(), next.getComponent().getClassName());
        // All five extras must be forwarded unchanged to the invitation screen.
        for (String key : new String[]{"head_title", "cat_id", "isFrom", "parent_cat_id", "child_cat_id"}) {
            assertEquals(notification.getStringExtra(key), next.getStringExtra(key));
        }
        assertTrue(AppController.cc.loadPrefBoolean("isLogin"));
    }

    @Test
    public void emptyOrWrongCodeIsRefusedAndNothingSaved() throws Exception {
        LoginActivityChanged a = start(fromDash());
        // Verify with an empty code is refused at once with a toast, before any request.
        a.findViewById(R.id.btn_verify).performClick();
        assertEquals(app.getString(R.string.login_enter_otp), ShadowToast.getTextOfLatestToast());

        String mobile = newMobile();
        type(a, R.id.et_mobile, mobile);
        a.findViewById(R.id.btn_send_otp).performClick();
        // Waiting for "OTP sent" ensures the number has a real code before the wrong one, 0000, is
        // tried.
        StandIn.waitFor(() -> "OTP sent".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.et_otp, "0000");
        a.findViewById(R.id.btn_verify).performClick();
        StandIn.waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));

        // A refused code leaves the prefs empty and starts no screen.
        assertFalse(AppController.cc.loadPrefBoolean("isLogin"));
        assertEquals("", AppController.cc.loadPrefString("user_id"));
        assertEquals("", AppController.cc.loadPrefString("token"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void codeFillsFromBothReceivers() throws Exception {
        LoginActivityChanged a = start(fromDash());
        EditText otp = a.findViewById(R.id.et_otp);

        // An SMS Retriever success broadcast must fill the code field with 4821 taken from the
        // message text.
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        retrieved.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        retrieved.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your OTP is 4821");
        app.sendBroadcast(retrieved);
        StandIn.waitFor(() -> otp.getText().toString().equals("4821"));

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The second receiver gets the PDU in the "pdus" array with format "3gpp"; its code 1357
        // overwrites the earlier 4821, showing both receivers write the same field.
        sms.putExtra("pdus", new Object[]{pdu("12345", "Your OTP is 1357")});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        StandIn.waitFor(() -> otp.getText().toString().equals("1357"));

        // A TIMEOUT status fills nothing and shows the timeout toast.
        Intent timeout = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        timeout.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT));
        app.sendBroadcast(timeout);
        StandIn.waitFor(() -> app.getString(R.string.login_otp_timeout).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body. */
    private static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x00);
        b.write(0x04);
        // The address length counts digits, not bytes.
        b.write(sender.length());
        b.write(0x81);
        // Packs two digits per byte with the later digit in the high nibble, padding an odd last
        // digit with 0xF: "12345" gives 0x21, 0x43, 0xF5.
        for (int i = 0; i < sender.length(); i += 2) {
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
            b.write(high << 4 | (sender.charAt(i) - '0'));
        }
        b.write(0x00);
        b.write(0x08);
        b.writeBytes(new byte[]{0x42, 0x10, 0x10, 0, 0, 0, 0});
        // The length byte counts body bytes: "Your OTP is 1357" is 16 characters, so 32 bytes;
        // text over 127 characters would not fit in one byte.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        b.write(body.length);
        b.writeBytes(body);
        return b.toByteArray();
    }
}
