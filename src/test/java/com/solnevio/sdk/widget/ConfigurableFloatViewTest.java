package com.solnevio.sdk.widget;

import static com.solnevio.sdk.Channel.tap;
import static com.solnevio.sdk.Channel.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnevio.sdk.Channel;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.dialog.JurisdictionDialog;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.utils.NoticeDao;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import stubserver.Users;
import support.Host;

/** Job 33 and the overlay hint of job 34: the floating ball after login. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurableFloatViewTest {

    private Activity activity;

    @Before
    public void init() {
        activity = Channel.init();
        // Statics survive between tests: start with no tips and no SDK page open.
        UConfigs.floatTipsList = null;
        UConfigs.isFloatOpen = false;
        ShadowSettings.setCanDrawOverlays(false);
    }

    @After
    public void closeGame() {
        Channel.close();
    }

    private ConfigurableFloatView ball() {
        return Channel.ball(activity);
    }

    /** A touch at (rawX, rawY) on the screen, with the finger at (x, y) on the logo, which moves with it. */
    private static void touch(View view, int action, float rawX, float rawY, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        event.offsetLocation(x - rawX, y - rawY);
        view.dispatchTouchEvent(event);
    }

    @Test
    public void ballAfterLoginSnapsShowsTipsWithRedDotAndOpensItsPage() throws Exception {
        Users.User user = Channel.account();
        Channel.login(user);
        // Without the overlay permission the hint comes first; closing it shows the ball.
        Dialog hint = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(ResourceUtils.getId(activity, "hint_text")) != null) {
                hint = dialog;
            }
        }
        assertNotNull(hint);
        assertEquals(null, ball());
        tap(hint, "iv_delete");
        ConfigurableFloatView ball = ball();
        assertEquals(View.VISIBLE, ball.getVisibility());

        // The tips are recorded as notices: two unread give the red dot.
        NoticeDao notices = new NoticeDao(activity);
        assertTrue(Host.waitFor(() -> notices.query(user.userName) == 2, 10000));
        assertEquals(1, UConfigs.redDotStatus);

        // Dragged into the right half and let go, it snaps to the right edge, and the release
        // opens no page.
        View logo = ball.findViewById(ResourceUtils.getId(activity, "pj_float_view"));
        int width = Utils.getScreenSize(activity).x;
        touch(logo, MotionEvent.ACTION_DOWN, 10, 10, 10, 10);
        touch(logo, MotionEvent.ACTION_MOVE, width - 30, 200, 14, 14);
        touch(logo, MotionEvent.ACTION_UP, width - 30, 200, 14, 14);
        assertEquals(width, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        Host.run(100);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // On the right edge the tips come out of the left bubble.
        TextView bubble = ball.findViewById(ResourceUtils.getId(activity, "pj_float_bubble_left_tv"));
        assertTrue(Host.waitFor(() -> bubble.getText().toString().equals("欢迎你，" + user.userName), 15000));
        View image = ball.findViewById(ResourceUtils.getId(activity, "pj_float_view_icon_imageView"));
        assertEquals(0.5f, image.getAlpha(), 0.01f);

        logo.performClick();
        Intent page = Channel.started(H5WebViewActivity.class);
        assertEquals(Api.FLOAT_URL, page.getStringExtra("url"));

        PJSDK.hideFloatingView();
        assertEquals(View.GONE, ball.getVisibility());

        // A hidden ball uses up no tips unseen: they wait for it to show again.
        Host.run(4000);
        UConfigs.floatTipsList = new JSONArray().put(new JSONObject().put("content", "新活动").put("url", ""));
        ball.hide();
        Host.run(200);
        assertEquals(1, UConfigs.floatTipsList.length());
    }

    @Test
    public void openingTheHintAsksForThePermissionAndItsResultShowsTheBall() {
        Channel.login(Channel.account());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(ResourceUtils.getId(activity, "tv_open")) != null) {
                tap(dialog, "tv_open");
            }
        }
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals(null, ball());
        ShadowSettings.setCanDrawOverlays(true);
        PJSDK.onActivityResult(JurisdictionDialog.OVERLAY_PERMISSION_REQ_CODE, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, ball().getVisibility());
    }
}
