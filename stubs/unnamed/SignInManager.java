/*
 * Stand-in for the account sign-in (no account service here): a plain dialog asks for the account
 * name; "Sign in" answers with it as id and name (no avatar), "Cancel" with nulls (cancelled).
 */
package unnamed;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public class SignInManager {

    public interface Callback {
        void onResult(String id, String name, String avatarUrl);
    }

    public static void signIn(Activity activity, Callback callback) {
        EditText name = new EditText(activity);
        name.setId(android.R.id.edit);
        new AlertDialog.Builder(activity).setTitle("Account name").setView(name)
                .setPositiveButton("Sign in", (d, w) -> callback.onResult(name.getText().toString(), name.getText().toString(), null))
                .setNegativeButton("Cancel", (d, w) -> callback.onResult(null, null, null)).show();
    }
}
