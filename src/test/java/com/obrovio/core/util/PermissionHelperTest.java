/*
 * Follows PermissionHelper.getPermissionStatus for the camera through the Android permission
 * states, and checks which dialog requestPermission shows in each. Before any request the status
 * is DENIED. After one request with no rationale from the system it becomes NEVER_ASK. When the
 * system asks for a rationale it is DENIED again, and once the permission is granted it is
 * GRANTED. Each step relies on the earlier ones, so their order matters.
 */
package com.obrovio.core.util;

import static com.obrovio.core.util.PermissionHelper.PERMISSION_STATUS_DENIED;
import static com.obrovio.core.util.PermissionHelper.PERMISSION_STATUS_GRANTED;
import static com.obrovio.core.util.PermissionHelper.PERMISSION_STATUS_NEVER_ASK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;

import com.obrovio.core.MainActivity;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaViews;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String CAMERA = Manifest.permission.CAMERA;

    @Test
    public void statusFollowsTheFirstAskAndTheSystemsAnswer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The plugin is needed only for its cordova interface and as the receiver of the result,
        // which the plugin overloads of requestPermission take.
        CordovaPlugin plugin = CordovaViews.appView(activity).getPluginManager().getPlugin("PGUtil");
        AlertDialog rationale = new AlertDialog.Builder(activity).setMessage("rationale").create();
        AlertDialog settings = new AlertDialog.Builder(activity).setMessage("settings").create();

        assertEquals(PERMISSION_STATUS_DENIED, PermissionHelper.getPermissionStatus(activity, CAMERA));
        // Without dialogs, the helper asks the system directly; the shadow records the permissions
        // requested.
        PermissionHelper.requestPermission(plugin.cordova, plugin, CAMERA, 3);
        assertArrayEquals(new String[]{CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // asked once, and the system shows no rationale: "never ask again"
        assertEquals(PERMISSION_STATUS_NEVER_ASK, PermissionHelper.getPermissionStatus(activity, CAMERA));
        // In the NEVER_ASK state, the overload with dialogs shows the settings dialog and not the
        // rationale.
        PermissionHelper.requestPermission(plugin.cordova, plugin, CAMERA, 3, rationale, settings);
        assertTrue(settings.isShowing());
        assertFalse(rationale.isShowing());

        // Once the system says to show a rationale, the status goes back to DENIED, and the
        // activity overload shows the rationale dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertEquals(PERMISSION_STATUS_DENIED, PermissionHelper.getPermissionStatus(activity, CAMERA));
        PermissionHelper.requestPermission(activity, CAMERA, 4, rationale, settings);
        assertTrue(rationale.isShowing());

        // After the grant, both getPermissionStatus and hasPermission report the permission as
        // held.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertEquals(PERMISSION_STATUS_GRANTED, PermissionHelper.getPermissionStatus(activity, CAMERA));
        assertTrue(PermissionHelper.hasPermission(activity, CAMERA));
    }
}
