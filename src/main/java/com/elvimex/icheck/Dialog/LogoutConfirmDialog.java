/*
 * A confirmation dialog for logging out the current account. It uses the host activity's
 * preferences and must be shown from AccountManagement, because confirming casts the activity to
 * it to refresh the account list.
 */
package com.elvimex.icheck.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.elvimex.icheck.AccountManagement;
import com.elvimex.icheck.R;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.PrefKeys;
import com.elvimex.icheck.util.UserListStore;

/**
 * 用户注销对话框
 *
 */
public class LogoutConfirmDialog extends DialogFragment {
    private SharedPreferences accountPrefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
       
        // The positive button only closes the dialog. The negative button does the logout: it
        // clears the stored session id, marks no user as current in the saved list, clears
        // HttpClientUtil's static session id, then asks the host to redraw its list.
        builder.setMessage(R.string.str_dialog_qrtc)
                .setPositiveButton(R.string.str_quxiao, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
                .setNegativeButton(R.string.str_queren, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						accountPrefs = getActivity().getSharedPreferences(PrefKeys.prefsLoginInfo, Context.MODE_PRIVATE);
                        String jsonString = accountPrefs.getString(PrefKeys.userJsonKey, "");
                        SharedPreferences.Editor prefsEditor = accountPrefs.edit();
                        prefsEditor.putString(PrefKeys.sessionIdKey, "");

                        // Passing an empty account to markCurrentUser leaves no user current,
                        // while the saved accounts themselves stay in the list.
                        String jsonStringNew = UserListStore.serializeUsers(UserListStore.markCurrentUser(UserListStore.parseUserList(jsonString), ""));
                        prefsEditor.putString(PrefKeys.userJsonKey,jsonStringNew);
                        // The static in-memory copy is cleared as well as the stored one, so
                        // requests made after logout no longer carry the old session.
                        HttpClientUtil.sessionId = "";
                        prefsEditor.apply();

                        ((AccountManagement) getActivity()).refreshList(false);
					}
				});
        return builder.create();
    }

}
