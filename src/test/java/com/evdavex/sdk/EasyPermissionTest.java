/*
 * Drives EasyPermission through LocaExample's "permission" steps and compares the printed lines in
 * order: the callbacks' lines, the forwarder's return values and the intents the activity started.
 * A fresh example per test keeps its activity and waiting dialog to that test.
 */
package com.evdavex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.example.loca.LocaExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Each job runs through EasyPermission on an activity, in the permission steps of the example. */
@RunWith(RobolectricTestRunner.class)
public class EasyPermissionTest {
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String CAMERA = "android.permission.CAMERA";
    /**
     * Printed when the activity starts the system's permission dialog for result.
     */
    private static final String ASKED = "startActivityForResult android.content.pm.action.REQUEST_PERMISSIONS 30103";
    private LocaExample engine;

    @Before
    public void setUp() {
        engine = new LocaExample();
    }

    @Test
    public void hasPermissions() throws Exception {
        // A bare name sets nothing and reads as not granted, "=granted" grants it, and CAMERA was
        // never granted, so the pair is false.
        assertEquals(Arrays.asList("hasPermissions false", "hasPermissions true", "hasPermissions false"),
                engine.steps("permission has " + FINE, "permission has " + FINE + "=granted", "permission has " + FINE + " " + CAMERA));
    }

    @Test
    public void requestPermissionsThatAreGrantedAlreadyOrNoneReportsAtOnce() throws Exception {
        // An already granted permission and an empty request both report at once without starting
        // the dialog.
        assertEquals(Arrays.asList("hasPermissions true", "onReault true", "onReault true"),
                engine.steps("permission has " + FINE + "=granted", "permission request " + FINE, "permission request"));
    }

    @Test
    public void requestPermissionsReportsTheUsersAnswer() throws Exception {
        // The callback's line comes first because print runs only after onRequestPermissionsResult
        // returns.
        assertEquals(Arrays.asList(ASKED, "onReault true", "onRequestPermissionsResult true"),
                engine.steps("permission request " + FINE + " " + CAMERA, "permission answer " + FINE + "=granted " + CAMERA + "=granted"));
        assertEquals(Arrays.asList("hasPermissions false", ASKED, "onReault false", "onRequestPermissionsResult true"),
                engine.steps("permission has " + FINE + "=denied " + CAMERA + "=denied", "permission request " + FINE + " " + CAMERA,
                        "permission answer " + FINE + "=denied " + CAMERA + "=denied"));
        // A split answer reports the two lists and no onReault line.
        assertEquals(Arrays.asList(ASKED, "onGranted [" + FINE + "]", "onDenied [" + CAMERA + "]", "onRequestPermissionsResult true"),
                engine.steps("permission request " + FINE + " " + CAMERA, "permission answer " + FINE + "=granted " + CAMERA + "=denied"));
    }

    @Test
    public void aPermissionGrantedBeforeTheRequestCountsAsGranted() throws Exception {
        // The answer covers CAMERA alone, yet FINE, granted beforehand, is still reported as
        // granted.
        assertEquals(Arrays.asList("hasPermissions true", ASKED, "onGranted [" + FINE + "]", "onDenied [" + CAMERA + "]", "onRequestPermissionsResult true"),
                engine.steps("permission has " + FINE + "=granted", "permission request " + FINE + " " + CAMERA,
                        "permission answer " + CAMERA + "=denied"));
    }

    @Test
    public void onRequestPermissionsResultWithNoRequestReturnsFalse() throws Exception {
        assertEquals(List.of("onRequestPermissionsResult false"), engine.steps("permission answer " + FINE + "=granted"));
    }

    @Test
    public void aPermissionDeniedForGoodSendsTheUserToSettings() throws Exception {
        // "=never" denies with no rationale, so the settings screen opens under
        // SETTINGS_REQUEST_CODE and no callback runs yet.
        assertEquals(Arrays.asList(ASKED, "onRequestPermissionsResult true",
                        "startActivityForResult android.settings.APPLICATION_DETAILS_SETTINGS 30102"),
                engine.steps("permission request " + FINE, "permission answer " + FINE + "=never"));
        // The settings step grants FINE before the result is handed over, so the late report is
        // granted.
        assertEquals(Arrays.asList("onReault true", "onActivityResult true"), engine.steps("permission settings " + FINE + "=granted"));
        // A request code other than the settings one returns false.
        assertFalse(EasyPermission.onActivityResult(30103, 0, null));
    }
}
