/*
 * Runs the SDK under Robolectric to check what appears after login. Each test starts the game with
 * Channel.init and logs in an account from Channel.account. It then works through the dialogs that
 * appear, using Channel.view, tap and tick with resource names. The @After method closes the game
 * so the next test starts again from init.
 */
package com.solnevio.sdk.dialog;

import static com.solnevio.sdk.Channel.shown;
import static com.solnevio.sdk.Channel.tap;
import static com.solnevio.sdk.Channel.tick;
import static com.solnevio.sdk.Channel.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevio.sdk.Channel;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.UConfigs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.Users;
import support.Host;

/** Job 34: the pop-ups after login, one after another, and the video's skip report. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    /**
     * Counts every shown dialog that is an instance of the type, subclasses included. ShadowDialog
     * keeps dialogs that have already been closed, so a count of 1 after the second login means no
     * new one appeared.
     */
    private static int shownCount(Class<? extends Dialog> type) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += type.isInstance(dialog) ? 1 : 0;
        }
        return count;
    }

    @After
    public void closeGame() {
        Channel.close();
    }

    @Test
    public void textAdThenVouchersAndNotTodayHidesTheAd() {
        Channel.init();
        Users.User user = Channel.account();
        Channel.login(user);
        ADTextDialog ad = shown(ADTextDialog.class);
        assertEquals("公告", ((TextView) view(ad, "pj_dialog_adpop_title")).getText().toString());
        // The ad must be ticked before it is closed, because the second login below depends on
        // that tick.
        tick(ad, "pj_dialog_adpop_checkbox");
        tap(ad, "pj_dialog_adpop_close");
        VoucherDialog vouchers = shown(VoucherDialog.class);
        ListView list = view(vouchers, "pj_dialog_voucher_list");
        assertEquals(1, list.getAdapter().getCount());
        // The voucher served at init has deduct 5 and achieveMoney 30, so the item's text reads
        // 满30减5.
        assertEquals("满30减5", ((Map<?, ?>) list.getAdapter().getItem(0)).get("achieveMoneyAndDeduct"));
        tap(vouchers, "iv_alert_ad_close");
        assertFalse(vouchers.isShowing());
        // Once both pop-ups are closed, none are left waiting in UConfigs.popupList.
        assertEquals(0, UConfigs.popupList.length());

        // The same user's next login today skips the ticked ad and goes on to the vouchers.
        Channel.init();
        Channel.login(user);
        shown(VoucherDialog.class);
        assertEquals(1, shownCount(ADTextDialog.class));
    }

    @Test
    public void skippingTheVideoIsReported() {
        Channel.init();
        Users.User user = Channel.account();
        // This is set before login, because the login answer carries the status the account has at
        // that moment.
        user.realNameStatus = 1;
        Channel.login(user);
        // The video follows the real-name step that the game runs after each login.
        PJSDK.doReportRealNameInfo((status, msg) -> { });
        VideoDialog video = shown(VideoDialog.class);
        tap(video, "pj_video_tv");
        assertFalse(video.isShowing());
        // The skip report is sent off the main thread, so the test polls the log for up to 10000
        // ms, running the looper 10 ms at a time.
        assertTrue(Host.waitFor(() -> ("video skip uid=" + user.uid).equals(Channel.logged("video skip")), 10000));
    }
}
