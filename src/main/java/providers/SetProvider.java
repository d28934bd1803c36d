package providers;

import java.util.HashSet;
import java.util.Set;

/** Values of a set; providers wait in pendingProviders until values is resolved. */
public final class SetProvider {
    public Set values;
    public final Set pendingProviders = new HashSet();
}
