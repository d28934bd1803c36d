// Stand-in for share_plus's chooser-result receiver: it holds the last share result.
package dev.fluttercommunity.plus.share;

public final class SharePlusPendingIntent {
    public static String result = "";
}
