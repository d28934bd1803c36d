package playlist;

public final class MultivariantPlaylist {
}
