package datasource;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads http(s) uris through the given source and any other uri, or a plain path, from disk. */
public final class DefaultDataSource implements DataSource {
    private final DataSource httpSource;

    /** The context is not kept: only files and http(s) are read. */
    public DefaultDataSource(Context context, DataSource httpSource) {
        this.httpSource = httpSource;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        // The scheme is matched case-sensitively, so "HTTP" falls through to the file path.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return httpSource.open(uri);
        }
        // Any other scheme, or none, is read from disk at the uri's path.
        return new FileInputStream(uri.getPath());
    }
}
