package com.zalberel.spotassist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalberel.spotassist.crossdata.WeatherRequester;
import com.zalberel.spotassist.json.JsonAuthToken;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.tools.LocalityTools;

import de.mrapp.android.dialog.MaterialDialog;

/**
 * Billing-unavailable alert and the register dialogs.
 */
public class SpotassistDialogFactory {

    public static void showBillingUnavailableAlert(Context context, int errorCode) {
        MaterialDialog.Builder adb = new MaterialDialog.Builder(context, R.style.MaterialDialog_Light);
        adb.setTitle(LocalityTools.getLocalString("billing_unavailable_title"));
        adb.setMessage(LocalityTools.getLocalString("billing_unavailable_message") + " " + errorCode);
        adb.setPositiveButton(R.string.ok, null);
        adb.show();
    }

    /**
     * Register dialog of the trial option: asks username and e-mail (prefilled with the given
     * values, which may be null) and registers with the trial flag set.
     */
    public static void showRegisterDialog(Context context, CommunicationDelegate.RegisterJsonListener listener, String userName,
            String email) {
        showRegisterDialog(context, listener, userName, email, "register_title", true);
    }

    /**
     * OK is refused while a field is empty: the dialog stays open and the field shows an error.
     * Otherwise the token is read with the username and e-mail, so the server registers the user.
     */
    private static void showRegisterDialog(Context context, final CommunicationDelegate.RegisterJsonListener listener, String userName,
            String email, String titleKey, final boolean startTrial) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final EditText userNameText = addField(layout, "register_username_hint", userName, InputType.TYPE_CLASS_TEXT);
        final EditText emailText = addField(layout, "register_email_hint", email,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        MaterialDialog.Builder adb = new MaterialDialog.Builder(context, R.style.MaterialDialog_Light);
        adb.setTitle(LocalityTools.getLocalString(titleKey));
        adb.setMessage(LocalityTools.getLocalString("register_message"));
        adb.setView(layout);
        adb.addDialogValidator(dialog -> isFilled(userNameText) & isFilled(emailText));
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ((WeatherRequester) UIFlowDelegate.getInstance().getWeatherRequester()).getJsonTools().startReadToken(listener,
                        userNameText.getText().toString().trim(), emailText.getText().toString().trim(), null, startTrial);
            }
        });
        adb.setNegativeButton(android.R.string.cancel, null);
        adb.show();
    }

    private static EditText addField(LinearLayout layout, String hintKey, String value, int inputType) {
        EditText field = new EditText(layout.getContext());
        field.setHint(LocalityTools.getLocalString(hintKey));
        field.setInputType(inputType);
        field.setSingleLine(true);
        field.setText(value);
        layout.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return field;
    }

    private static boolean isFilled(EditText field) {
        if (field.getText().toString().trim().length() > 0) {
            return true;
        }
        field.setError(LocalityTools.getLocalString("register_field_required"));
        return false;
    }

    /**
     * Asks once to register (without trial); never for a registered user. Shown means done, also
     * when the user cancels.
     */
    public static void showOneTimeRegisterActivity(Context context, CommunicationDelegate.RegisterJsonListener listener) {
        JsonAuthToken token = SpotassistApp.getInstance().getAuthToken();
        if ((token != null && token.isRegistered()) || getPrefs(context).getBoolean(SpotassistApp.KEY_REGISTER_SHOWN, false)) {
            return;
        }
        setRegisterShown(context, true);
        showRegisterDialog(context, listener, null, null, "register_once_title", false);
    }

    public static void setRegisterShown(Context context, boolean shown) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(SpotassistApp.KEY_REGISTER_SHOWN, shown);
        editor.commit();
    }

    /** The app's state file, as for the other one-time flags. */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SpotassistApp.FILE_SHARED_PREFS, Context.MODE_PRIVATE);
    }
}
