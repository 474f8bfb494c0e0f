package com.zalberel.spotassist;

import android.widget.Toast;

import com.zalberel.spotassist.json.HttpError;
import com.zalberel.spotassist.json.JsonListener;
import com.zalberel.spotassist.json.JsonObject;
import com.zalberel.spotassist.library.SpotassistAnalyticsHelper;
import com.zalberel.spotassist.library.tools.LocalityTools;

import java.util.List;

public class CommunicationDelegate {

    /**
     * Listens to a registration (a token read with username and e-mail). JsonTools has stored the
     * new token before onJsonReceived runs. The register source names the screen that asked.
     */
    public static class RegisterJsonListener implements JsonListener {
        private final JsonListener nextListener;
        private String registerSource;

        /** nextListener, when not null, is told every result after this listener. */
        public RegisterJsonListener(JsonListener nextListener, String registerSource) {
            this.nextListener = nextListener;
            this.registerSource = registerSource;
        }

        public String getRegisterSource() {
            return registerSource;
        }

        public void setRegisterSource(String registerSource) {
            this.registerSource = registerSource;
        }

        /** Registered: the one-time register prompt is not needed any more. */
        @Override
        public void onJsonReceived(List<JsonObject> results) {
            SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage("Registered from " + registerSource);
            SpotassistDialogFactory.setRegisterShown(SpotassistApp.getInstance(), true);
            if (nextListener != null) {
                nextListener.onJsonReceived(results);
            }
        }

        @Override
        public void onJsonFailed(HttpError error) {
            Toast.makeText(SpotassistApp.getInstance(), LocalityTools.getLocalString("register_failed_message") + " " + error.getMessage(),
                    Toast.LENGTH_LONG).show();
            if (nextListener != null) {
                nextListener.onJsonFailed(error);
            }
        }

        @Override
        public void onJsonCancelled() {
            if (nextListener != null) {
                nextListener.onJsonCancelled();
            }
        }
    }
}
