/*
 * Checks the SDK's own exit dialog, which appears when no channel plugins are loaded. The cancel
 * view closes the dialog and leaves the game running. The sure view reports quit, finishes the
 * activity and exits the process with status 0. A SecurityManager that throws on checkExit turns
 * that exit into an exception the test catches, and the manager in place before is restored in
 * finally.
 */
package com.solnevio.rhsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;

import com.ralvarex.PlatformHandler;
import com.solnevio.rhsdk.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import support.Host;

/** Without a channel plugin that has an exit, exit shows the SDK's own dialog. */
@RunWith(RobolectricTestRunner.class)
public class GameExitDialogTest {

    /**
     * Each call shows a new dialog, which the host is run for 50 ms to show.
     */
    private static Dialog exitDialog() {
        PlatformHandler.exit("");
        Host.run(50);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cancelStaysInTheGameAndSureReportsTheQuitAndExits() {
        TestGame game = TestGame.start(false);
        game.init();

        Dialog dialog = exitDialog();
        // The view with id 920723 is the one this test uses as cancel.
        dialog.findViewById(920723).performClick();
        Host.run(50);
        assertFalse(dialog.isShowing());
        assertFalse(game.calls.contains("quit"));
        assertFalse(game.activity.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        Dialog again = exitDialog();
        // The sure button ends the process: the exit is stopped here so that the test can look on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            again.findViewById(920722).performClick();
            // This line is reached only if the click returned without exiting.
            fail("the game did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The quit report and the finishing both happen before the exit is attempted.
        assertTrue(game.calls.contains("quit"));
        assertTrue(game.activity.isFinishing());
    }
}
