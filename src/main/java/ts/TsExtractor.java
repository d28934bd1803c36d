package ts;

import android.util.SparseArray;

/** Keeps a payload reader per PID and counts the program tables still to read. */
public final class TsExtractor {
    public final SparseArray payloadReaders = new SparseArray();
    public final int mode;
    public int remainingTables;

    public TsExtractor(int mode) {
        this.mode = mode;
    }
}
