/*
 * Drives the reset-password screen end to end against the Node server. The send button enables
 * once every shown field is filled, and a confirm dialog lists the values. The server's answer
 * then shows as a success dialog or as a toast with its refusal. Robolectric's main looper only
 * runs when told, so waitFor and the loops below idle it repeatedly while the request is in
 * flight.
 */
package com.obrovio.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obrovio.core.R;
import com.obrovio.core.StubServer;
import com.obrovio.core.globals.Global;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void clearDefaultClient() {
        // The default client is static, so it is reset for the tests that follow.
        Global._DefaultClient = "";
    }

    @Test
    public void sendsTheResetOfAKnownUserAndShowsTheSuccess() {
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        Button send = activity.findViewById(R.id.button_send);

        type(activity, R.id.edit_user, "jdoe");
        type(activity, R.id.edit_client, "acme");
        // The button is still disabled with the email empty, and the third field enables it.
        assertFalse(send.isEnabled());
        type(activity, R.id.edit_email, "jdoe@acme.test");
        assertTrue(send.isEnabled());
        assertEquals(1f, send.getAlpha(), 0f);

        send.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        // The message is the assertion text, so a failure shows what the dialog said.
        assertTrue(message, message.contains("User: jdoe") && message.contains("Email: jdoe@acme.test") && message.contains("Client: acme"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The instanceof check skips the ProgressDialog shown while the request runs, which is not
        // an appcompat AlertDialog.
        AlertDialog success = (AlertDialog) waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("The request has been sent. You will receive an email with your new password",
                ((TextView) success.findViewById(android.R.id.message)).getText().toString());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button's click posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsTheDefaultClientAndShowsTheServersRefusal() {
        // Set before the activity starts, so the screen hides the client field and sends this
        // client.
        Global._DefaultClient = "globex";
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.edit_client).getVisibility());
        type(activity, R.id.edit_user, "nobody");
        type(activity, R.id.edit_email, "nobody@globex.test");

        activity.findViewById(R.id.button_send).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After cancelling, the looper is idled so that the dialog's dismissal takes effect before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.button_send).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal comes back as a toast with the server's message, and the screen stays open.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unknown user nobody of globex", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closingTheScreenWhileTheRequestRunsLeavesNoDialogOnIt() throws Exception {
        ActivityController<ResetPasswordActivity> controller = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        ResetPasswordActivity activity = controller.get();
        type(activity, R.id.edit_user, "jdoe");
        type(activity, R.id.edit_client, "acme");
        type(activity, R.id.edit_email, "jdoe@acme.test");
        activity.findViewById(R.id.button_send).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks one at a time, at most 20, to stop as soon as the progress dialog
        // shows and before the reply can arrive.
        for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Destroying the activity must dismiss its progress dialog.
        controller.destroy();
        assertFalse(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // Sleeps while the looper has nothing queued, up to 10 seconds, so that the late reply
        // gets posted. The next idle then runs it.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog was opened for the late reply on the destroyed screen.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    private static void type(ResetPasswordActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Dialog waitFor(BooleanSupplier condition) {
        // Up to 200 rounds of idling and 50 ms sleeps, about 10 seconds, after which the test
        // fails if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
        return ShadowDialog.getLatestDialog();
    }
}
