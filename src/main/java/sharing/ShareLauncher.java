package sharing;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public final class ShareLauncher {
    private final Context context;

    public ShareLauncher(Context context) {
        this.context = context;
    }

    public void share(Map arguments) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, (String) arguments.get("text"))
                .putExtra(Intent.EXTRA_SUBJECT, (String) arguments.get("subject"));
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
