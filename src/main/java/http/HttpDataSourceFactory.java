package http;

import datasource.DataSource;

import java.net.URL;

/** Makes sources that read a uri's body over HttpURLConnection. */
public final class HttpDataSourceFactory {
    /** The kind is not kept. */
    public HttpDataSourceFactory(int kind) {
    }

    public DataSource createDataSource() {
        return uri -> new URL(uri.toString()).openConnection().getInputStream();
    }
}
