/*
 * Starts implicit intents from the given context; Android throws ActivityNotFoundException when no
 * app can handle them.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareUtils {

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url : "https://" + url)));
    }

    public static void sendEmail(Context context, String to, String subject, String body) {
        // ACTION_SENDTO with a mailto URI is handled by email apps only.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }
}
