/*
 * Tests RecordControl, a shared singleton that records to a file path and plays clips through
 * MediaPlayer; releaseAll before each test brings it back to idle. Recording is timed between
 * start and stop. Playback runs on Robolectric's ShadowMediaPlayer, which gives the clip a
 * one-second length and reports every player created, so the test can count players and read their
 * states.
 */
package com.ralvarex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 13: RecordControl records with the elapsed time, and plays one clip at a time. */
@RunWith(RobolectricTestRunner.class)
public class RecordControlTest {
    private final RecordControl control = RecordControl.getInstance();
    /**
     * One path in the cache dir serves as both the recording target and the clip to play.
     */
    private final String clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr").getPath();

    @Before
    public void freshState() {
        control.releaseAll();
    }

    @Test
    public void recordsAndGivesTheElapsedTime() throws Exception {
        long before = System.currentTimeMillis();
        control.startRecord(clip);
        assertTrue(control.isRecording());
        Thread.sleep(300);
        long elapsed = control.stopRecord();
        // The elapsed time must be at least the 300 ms slept and no more than the wall time since
        // before the start, about 300 to 310 on a quick run.
        assertTrue(elapsed + " ms", elapsed >= 300 && elapsed <= System.currentTimeMillis() - before);
        assertFalse(control.isRecording());
        // Stopping again with nothing recording returns 0.
        assertEquals(0, control.stopRecord());
    }

    @Test
    public void playsOneClipAtATimeAndANewOneAfterCompletion() {
        // Registers the clip with a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // A clip that can't be opened is let go, and the next one plays.
        String lost = clip + ".lost";
        ShadowMediaPlayer.addException(DataSource.toDataSource(lost), new IOException("no such clip"));
        control.playRecord(lost, 3);
        // The failing player ended up released (END) and is dropped from the list, so the next
        // player sits at index 0.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.remove(0)).getState());

        control.playRecord(clip, 3);
        assertTrue(players.get(0).isPlaying());
        // A second call while the clip is playing creates no new player.
        control.playRecord(clip, 3);
        assertEquals(1, players.size());

        // Advancing the main looper by the clip's 1000 ms completes it, and completion releases
        // its player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        control.playRecord(clip, 3);
        // Once the first clip is done, a new call creates a second player, which plays.
        assertEquals(2, players.size());
        assertTrue(players.get(1).isPlaying());

        control.stopPlayRecord();
        // stopPlayRecord releases the player that is playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }
}
