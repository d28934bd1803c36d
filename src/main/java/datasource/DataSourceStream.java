package datasource;

import android.net.Uri;

import java.io.FilterInputStream;
import java.io.IOException;

/** The bytes of a uri, read through a DataSource. */
public final class DataSourceStream extends FilterInputStream {
    public DataSourceStream(DataSource source, Uri uri) throws IOException {
        // Opens in the constructor, so open failures throw from new; close closes the opened
        // stream.
        super(source.open(uri));
    }
}
