package playlist;

import parsing.Parser;

public interface PlaylistParserFactory {
    Parser createDefaultPlaylistParser();

    Parser createPlaylistParser(MultivariantPlaylist multivariantPlaylist, MediaPlaylist previousPlaylist);
}
