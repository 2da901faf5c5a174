package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Volume setting and background music (MIDI). Without an audio device or a music file the
 * game runs silent: every failure (MediaException, IOException, IllegalStateException,
 * SecurityException, or an error of the host sound system) is caught.
 */
public final class SystemSettings {

    private static SystemSettings instance;

    // Volume level 0..5; the player volume is volume * 20.
    public int volume = 3;

    private Player player;

    private int track = -1;

    public static SystemSettings getInstance() {
        if (instance == null) {
            instance = new SystemSettings();
        }
        return instance;
    }

    // Loads data/sound/<track>.mid, looping; the same track keeps its player.
    public void load(int track) {
        // Returning for the same track while a player exists keeps the current playback going
        // instead of rebuilding it.
        if (player != null && this.track == track) {
            return;
        }
        // Only one player is ever held: the old one is released before the new track is opened.
        close();
        // The track is recorded even if loading then fails; a later load of it retries, because
        // the early return also needs a player.
        this.track = track;
        try {
            InputStream in = getClass().getResourceAsStream("/data/sound/" + track + ".mid");
            if (in == null) {
                return;
            }
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            // A loop count of -1 repeats the track without end.
            player.setLoopCount(-1);
            // A new player starts at the stored volume, not the device default.
            applyVolume();
        } catch (Throwable e) {
            // A partly built player is closed and dropped, so player is either realized with its
            // volume applied or null.
            close();
        }
    }

    // Starts the loaded track, from its beginning when restart is true.
    public void play(boolean restart) {
        if (player == null) {
            return;
        }
        try {
            if (restart) {
                // The player is stopped before rewinding to time 0, then started again from the
                // beginning.
                player.stop();
                player.setMediaTime(0);
            }
            player.start();
        } catch (Throwable e) {
            // silent
        }
    }

    public void stop() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Throwable e) {
            // silent
        }
    }

    // Steps the volume 0..5, wrapping.
    public void stepVolume(int arg) {
        // Each call moves one level up, and 5 wraps to 0; the argument does not affect the step.
        volume = (volume + 1) % 6;
        applyVolume();
    }

    private void applyVolume() {
        if (player == null) {
            return;
        }
        try {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                // Maps level 0..5 onto 0..100, for example level 3 gives 60.
                control.setLevel(volume * 20);
            }
        } catch (Throwable e) {
            // silent
        }
    }

    private void close() {
        if (player != null) {
            try {
                player.close();
            } catch (Throwable e) {
                // silent
            }
        }
        // Cleared even when close throws, so a broken player is never reused.
        player = null;
    }
}
