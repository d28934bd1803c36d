/*
 * Creates a DataSource on each call.
 */
package datasource;

public interface DataSourceFactory {
    DataSource createDataSource();
}
