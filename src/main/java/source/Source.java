package source;

import android.media.MediaPlayer;

public interface Source {
    void setForMediaPlayer(MediaPlayer mediaPlayer);
}
