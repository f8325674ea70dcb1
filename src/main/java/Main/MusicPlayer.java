/*
 * Wraps an MMAPI Player for a looping MIDI resource and exposes a single volume control that also
 * starts and stops playback.
 */
package Main;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * 背景音乐播放器
 */
public final class MusicPlayer implements PlayerListener {

    private Player player;
    private VolumeControl volume;

    public MusicPlayer(String path) {
        InputStream inputStream = getClass().getResourceAsStream(path);
        if (inputStream == null) {
            System.out.println("Error happens: InputStream not found " + path);
        }

        try {
            player = Manager.createPlayer(inputStream, "audio/midi");
            player.realize();
            player.addPlayerListener(this);
            // Plays the track 9999 times rather than endlessly.
            player.setLoopCount(9999);
            // May be null if the player offers no volume control; setVolume checks for that.
            volume = (VolumeControl) player.getControl("VolumeControl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Level follows VolumeControl's 0 to 100 scale. Zero stops the player. Any other value starts
     * it unless it is already running, so repeated calls do not restart the track. Errors are
     * swallowed.
     */
    public final void setVolume(int level) {
        if (volume != null) {
            volume.setLevel(level);
        }
        try {
            if (level == 0) {
                player.stop();
                return;
            }

            if (player.getState() == Player.STARTED) {
                return;
            }

            try {
                player.start();
            } catch (MediaException mediaexception) {
                mediaexception.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void playerUpdate(Player player, String event, Object data) {
    }
}
