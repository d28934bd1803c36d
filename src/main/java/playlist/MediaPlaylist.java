package playlist;

public final class MediaPlaylist {
}
