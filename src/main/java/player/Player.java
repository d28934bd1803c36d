package player;

import audio.AudioContext;
import source.Source;

public interface Player {
    void pause();

    void prepare();

    void seekTo(int position);

    void setVolume(float leftVolume, float rightVolume);

    void setLooping(boolean looping);

    Integer getDuration();

    void updateContext(AudioContext audioContext);

    void setSource(Source source);

    boolean isLiveStream();

    void setRate(float rate);

    void release();

    void reset();

    Integer getCurrentPosition();

    void start();

    void stop();
}
