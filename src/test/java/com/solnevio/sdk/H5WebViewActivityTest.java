/*
 * Drives the floating-ball web page. Each test opens H5WebViewActivity with the intent the ball
 * uses, then calls the page's JavaScript bridge or its download listener directly, as page script
 * would. It then checks the dialogs, toasts and saved files that result. openPage sets the
 * activity controller and its WebView in fields that every test shares, and closeGame runs
 * Channel.close after each test.
 */
package com.solnevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.dialog.PhotoShowDialog;
import com.solnevio.sdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import support.Host;

/** Jobs 34 (photos) and 40 (download): what the SDK's pages ask through their bridge. */
@RunWith(RobolectricTestRunner.class)
public class H5WebViewActivityTest {

    /**
     * Controller for the page built in openPage; a test that needs the destroy callbacks drives
     * pause, stop and destroy itself.
     */
    private ActivityController<H5WebViewActivity> page;
    private WebView web;

    @Before
    public void openPage() {
        Channel.init();
        // Cleared before the page opens, so the later assertFalse on it shows that viewing and
        // saving photos leaves it false.
        UConfigs.isClick = false;
        // As the floating ball opens its page.
        Intent intent = new Intent(PJSDK.getContext(), H5WebViewActivity.class);
        intent.putExtra("url", "https://uc.sdk-vendor.example/wap/float/index.do");
        intent.putExtra("params", "?");
        // Type 7 is what the floating ball passes; the assertion at the end of setup requires
        // UConfigs.isFloatOpen to be true once the page is set up with it.
        intent.putExtra("url_type", 7);
        intent.putExtra("title", "");
        page = Robolectric.buildActivity(H5WebViewActivity.class, intent).setup();
        web = Channel.web(page.get());
        assertTrue(UConfigs.isFloatOpen);
    }

    @After
    public void closeGame() {
        Channel.close();
    }

    @Test
    public void photosOpenOnceAtTheGivenIndexAndDownload() {
        // Fetches the object the page registered under the name pjsdk, so bridge methods can be
        // called without running any script.
        H5WebViewActivity.JsBridge bridge = (H5WebViewActivity.JsBridge) shadowOf(web).getJavascriptInterface("pjsdk");
        String urls = "[\"https://sdk.example/static/a.png\",\"https://sdk.example/static/splash01.gif\"]";
        // Two calls in a row with different indexes: only one dialog may appear, and it keeps the
        // first call's index 1, shown as 2/2 (index 1 of a two-item list, counted from one).
        bridge.showPhotos(urls, 1);
        bridge.showPhotos(urls, 0);
        Host.run(100);
        PhotoShowDialog dialog = (PhotoShowDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("2/2", ((TextView) dialog.findViewById(ResourceUtils.getId(dialog.getContext(), "tv"))).getText().toString());
        // Storage is marked mounted before the download tap, since the download test shows that
        // saving fails while storage is removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dialog.findViewById(ResourceUtils.getId(dialog.getContext(), "download")).performClick();
        assertTrue(Host.waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()), 10000));
        dialog.dismiss();
        assertFalse(UConfigs.isClick);
        // Destroying the page must clear isFloatOpen, which openPage asserted true.
        page.pause().stop().destroy();
        assertFalse(UConfigs.isFloatOpen);
    }

    @Test
    public void aDownloadFromThePageIsSavedWhenThereIsStorage() {
        String url = "https://sdk.example/static/splash01.gif";
        // With storage removed the listener must still answer, with the failure toast, before the
        // second try with storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Arguments are URL, user agent, content disposition, MIME type and length; with an empty
        // disposition the saved name and the toast both match the URL's last path segment.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "image/gif", 479);
        assertTrue(Host.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 5000));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "image/gif", 479);
        assertTrue(Host.waitFor(() -> "下载完成：splash01.gif".equals(ShadowToast.getTextOfLatestToast()), 10000));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "splash01.gif");
        // Comparing lengths with the served file checks that the whole body was written, not just
        // that a file exists.
        assertEquals(new File("stubs/server/splash01.gif").length(), file.length());
    }
}
