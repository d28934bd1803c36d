package offline;

import java.util.List;

public interface FilterableManifest {
    /** A copy that holds only the streams named by the keys. */
    Object copy(List keys);
}
