/*
 * Stand-in for the account sign-in (no account service here): the host side, a test or a run
 * offers an account with setAccount; signIn answers with it, or with nulls (cancelled) when none.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SignInManager {

    public interface Callback {
        void onResult(String id, String name, String avatarUrl);
    }

    private static volatile String[] account;

    public static void setAccount(String id, String name, String avatarUrl) {
        account = id == null ? null : new String[]{id, name, avatarUrl};
    }

    public static void signIn(Activity activity, Callback callback) {
        String[] offered = account;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (offered == null) callback.onResult(null, null, null);
            else callback.onResult(offered[0], offered[1], offered[2]);
        });
    }
}
