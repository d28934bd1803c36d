package datasource;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    /** Opens the uri and returns its bytes as a stream, which the caller closes. */
    InputStream open(Uri uri) throws IOException;
}
