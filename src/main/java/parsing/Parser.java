package parsing;

import android.net.Uri;

import datasource.DataSourceStream;

import java.io.IOException;

public interface Parser {
    Object parse(Uri uri, DataSourceStream stream) throws IOException;
}
