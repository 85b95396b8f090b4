/*
 * Tests SDKManager.gotoWeChat on a small image written to the cache dir before each test. The call
 * rewrites the image file and broadcasts a media scan for it. It then starts WeChat's launcher
 * activity when one is installed and otherwise shows a toast and starts nothing.
 */
package com.ralvarex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.ralvarex.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** Job 14: gotoWeChat saves the image to the gallery, then opens WeChat or says it is absent. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File image;

    @Before
    public void startGameWithAnImage() throws Exception {
        // gotoWeChat runs with the game activity up, as in the other handler tests.
        Robolectric.buildActivity(AppActivity.class).setup();
        image = new File(app.getCacheDir(), "share.png");
        // A 16 by 16 red bitmap saved as PNG gives a small, real image file.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void savesTheImageThenToastsWithoutWeChat() throws Exception {
        SDKManager.getInstance().gotoWeChat(image.getPath());

        byte[] saved = Files.readAllBytes(image.toPath());
        // Bytes 0xFF 0xD8 open a JPEG, so the PNG from setup was rewritten in place as JPEG.
        assertEquals((byte) 0xFF, saved[0]);
        assertEquals((byte) 0xD8, saved[1]);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is checked, so earlier broadcasts do not matter.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(image), scan.getData());
        // With no WeChat launcher registered, this toast text appears and nothing is started.
        assertEquals("not install wechat", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void opensWeChatWhenInstalled() {
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering LauncherUI with a MAIN and LAUNCHER filter makes it resolve as WeChat's
        // launcher activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(weChat);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(weChat, launcher);

        SDKManager.getInstance().gotoWeChat(image.getPath());
        assertEquals(weChat, shadowOf(app).getNextStartedActivity().getComponent());
        // No toast is shown when WeChat is found.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The image file still has content after the call.
        assertTrue(image.length() > 0);
    }
}
