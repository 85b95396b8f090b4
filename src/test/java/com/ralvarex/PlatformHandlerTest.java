/*
 * Checks PlatformHandler's page-opening calls and its channel name against a running AppActivity,
 * using Robolectric's record of started activities. agreement takes a JSON type, where 1 starts
 * ProtocolActivity and 2 starts PrivacyActivity; each page is then built from its intent, and the
 * URL its WebView loaded is read back. questionnaire starts QuestionnaireActivity with the given
 * URL, and openBrowser sends a plain view intent for its URL.
 */
package com.ralvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvarex.game.PrivacyActivity;
import com.ralvarex.game.ProtocolActivity;
import com.ralvarex.game.QuestionnaireActivity;
import com.sgj.dsqgmlx.hykb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2, 10 and 11: the game's calls into PlatformHandler while AppActivity runs. */
@RunWith(RobolectricTestRunner.class)
public class PlatformHandlerTest {

    @Before
    public void startGame() {
        // The handler's calls act while the game activity runs, so one is set up before every
        // test.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Pops the oldest activity start not yet read, or null when none is left, so each call looks
     * at exactly one start.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void agreementOpensTheTwoPagesOnly() {
        // A handled agreement call answers with an empty string.
        assertEquals("", PlatformHandler.agreement("{\"type\":1}"));
        Intent protocol = nextStarted();
        assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        assertEquals("https://docs.publisher.example/privacy/yhxy.html", loadedUrl(open(ProtocolActivity.class, protocol)));

        PlatformHandler.agreement("{\"type\":2}");
        Intent privacy = nextStarted();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://docs.publisher.example/privacy/yszc.html", loadedUrl(open(PrivacyActivity.class, privacy)));

        // Type 3, broken JSON and JSON without a type each start nothing; the single null check
        // after all three covers every one.
        PlatformHandler.agreement("{\"type\":3}");
        PlatformHandler.agreement("{type:");
        PlatformHandler.agreement("{}");
        assertNull(nextStarted());
    }

    @Test
    public void questionnaireShowsThePageAndOpenBrowserSendsAViewIntent() {
        String url = "https://docs.publisher.example/survey?id=7";
        PlatformHandler.questionnaire(url);
        Intent intent = nextStarted();
        assertEquals(QuestionnaireActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, loadedUrl(open(QuestionnaireActivity.class, intent)));

        PlatformHandler.openBrowser("https://docs.publisher.example/news");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://docs.publisher.example/news"), view.getData());
    }

    @Test
    public void channelNameIsTheBuildsChannel() {
        // The expected name is fixed by the build under test.
        assertEquals("solnevio5", PlatformHandler.getChannelName(""));
    }

    private static FrameLayout open(Class<? extends Activity> page, Intent intent) {
        // Builds the page from its intent through setup and returns the container that holds its
        // WebView.
        return Robolectric.buildActivity(page, intent).setup().get().findViewById(R.id.web_view_container);
    }

    private static String loadedUrl(FrameLayout container) {
        // The container's first child is taken as the WebView, and its shadow gives the last URL
        // it loaded.
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }
}
