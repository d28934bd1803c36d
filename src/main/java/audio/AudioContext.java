package audio;

import android.media.AudioAttributes;

/** How a player plays: its audio usage and content type, and whether it keeps the device awake. */
public final class AudioContext {
    public final boolean stayAwake;
    public final int usage;
    public final int contentType;

    /**
     * usage and contentType take the AudioAttributes USAGE_ and CONTENT_TYPE_ constants.
     */
    public AudioContext(boolean stayAwake, int usage, int contentType) {
        this.stayAwake = stayAwake;
        this.usage = usage;
        this.contentType = contentType;
    }

    public AudioAttributes buildAttributes() {
        // stayAwake does not go into the attributes.
        return new AudioAttributes.Builder().setUsage(usage).setContentType(contentType).build();
    }
}
