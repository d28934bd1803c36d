package player;

/** A player's settings: the playback rate that start applies, and the plugin it belongs to. */
public final class WrappedPlayer {
    public final PlayerPlugin plugin;
    public float rate = 1f;

    public WrappedPlayer(PlayerPlugin plugin) {
        this.plugin = plugin;
    }
}
