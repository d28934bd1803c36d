package player;

import android.content.Context;

public final class PlayerPlugin {
    public final Context context;

    public PlayerPlugin(Context context) {
        this.context = context;
    }
}
