/*
 * Hosts one authentication dialog in its own activity. Static starters pack an action code, a
 * callback ID and that action's options into an intent. onCreate unpacks them and hands the
 * support fragment manager to the SDK's authorization logic, which opens the matching dialog. A
 * new intent that reaches the running activity is forwarded to the SDK. The extra keys written by
 * the starters must match the keys read in onCreate.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;

import java.util.HashMap;

/**
 * {@link OAuthActivityLogic} が開く、認証ダイアログだけを載せる Activity です。
 * ダイアログが閉じると終了します。
 */
public class SolvoriaOAuthActivity extends FragmentActivity {

    /**
     * Action codes stored in the "action" extra; 0, the default when the extra is missing, matches
     * none of them and ends the activity.
     */
    private static final int LOGIN = 1;
    private static final int REGISTER = 2;
    private static final int ADD_CONNECT = 3;
    private static final int LOGOUT = 4;

    static void startActivityForLogin(Context context, int accountType, long callbackKey, CustomWebDialog dialog,
            HashMap<String, String> optionParams, boolean isLogout, boolean isDisableSso) {
        // The dialog travels as a Parcelable extra and the option map as a Serializable one, so
        // both must survive being copied into the intent.
        context.startActivity(createIntent(context, LOGIN, callbackKey).putExtra("account_type", accountType)
                .putExtra("custom_dialog", dialog).putExtra("option_params", optionParams)
                .putExtra("is_logout", isLogout).putExtra("disable_sso", isDisableSso));
    }

    static void startActivityForRegister(Context context, long callbackKey, CustomWebDialog dialog) {
        // Register carries no account type, so onCreate reads the default 0 for it.
        context.startActivity(createIntent(context, REGISTER, callbackKey).putExtra("custom_dialog", dialog));
    }

    static void startActivityForAddConnect(Context context, int accountType, long callbackKey, CustomWebDialog dialog) {
        context.startActivity(createIntent(context, ADD_CONNECT, callbackKey).putExtra("account_type", accountType)
                .putExtra("custom_dialog", dialog));
    }

    static void startActivityForLogout(Context context, boolean allLogout, long callbackKey) {
        // Logout passes no dialog object; only the all-logout flag and the callback ID travel with
        // it.
        context.startActivity(createIntent(context, LOGOUT, callbackKey).putExtra("all_logout", allLogout));
    }

    private static Intent createIntent(Context context, int action, long callbackKey) {
        // Every starter goes through here, so each intent holds the action code and callback ID
        // that onCreate reads first.
        return new Intent(context, SolvoriaOAuthActivity.class).putExtra("action", action)
                .putExtra("callback_id", callbackKey);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the saved state is restored, and returning here keeps the flow from
        // being started a second time.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        Solvoria solvoria = Solvoria.getInstance();
        AuthorizationLogic logic = solvoria.getOAuthLogic();
        // Defaults are -1 for a missing callback ID, 0 for a missing account type, and null for a
        // missing dialog.
        long callbackId = intent.getLongExtra("callback_id", -1);
        int accountType = intent.getIntExtra("account_type", 0);
        CustomWebDialog dialog = intent.getParcelableExtra("custom_dialog");
        switch (intent.getIntExtra("action", 0)) {
            case LOGIN:
                // The unchecked cast holds because startActivityForLogin stores a HashMap under
                // option_params; a missing extra gives null.
                logic.openLoginDialogWithOptions(solvoria, accountType, getSupportFragmentManager(), callbackId, dialog,
                        (HashMap<String, String>) intent.getSerializableExtra("option_params"),
                        intent.getBooleanExtra("is_logout", false), intent.getBooleanExtra("disable_sso", false));
                break;
            case REGISTER:
                // Register is routed to openLoginDialog, with no account type and no options.
                logic.openLoginDialog(solvoria, getSupportFragmentManager(), callbackId, dialog);
                break;
            case ADD_CONNECT:
                logic.openAddConnectDialog(solvoria, accountType, getSupportFragmentManager(), callbackId, dialog);
                break;
            case LOGOUT:
                logic.openLogoutDialog(solvoria, intent.getBooleanExtra("all_logout", false),
                        getSupportFragmentManager(), callbackId);
                break;
            default:
                // An unknown action opens nothing, so the empty activity closes at once.
                finish();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered while this activity is on top is passed to the SDK's static
        // handler, with this activity as the context.
        Solvoria.onNewIntent(this, intent);
    }

    /** The activity ends with the dialog it was opened for. */
    void finishIfNeed(Fragment fragment) {
        // Skips finish when the activity is already finishing, so repeated calls do nothing more.
        if (!isFinishing()) {
            finish();
        }
    }
}
