/*
 * Holds a TaskSource for data collection, created with each arbiter.
 */
package crash;

import tasks.TaskSource;

public final class DataCollectionArbiter {
    public final TaskSource dataCollectionTask = new TaskSource();
}
