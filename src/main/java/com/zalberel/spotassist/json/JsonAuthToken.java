package com.zalberel.spotassist.json;

import com.orm.SugarRecord;

/**
 * The server's answer to a token request, as TokenReader reads it; one row is kept.
 */
public class JsonAuthToken extends SugarRecord<JsonAuthToken> implements JsonObject {
    private String token;
    private int days_in_use;
    private String giftcode;
    private boolean registered;
    private String username;
    private String fullname;
    private String trial_started_on;

    public JsonAuthToken() {
    }

    public JsonAuthToken(String token, int days_in_use, String giftcode, boolean registered, String username,
            String fullname, String trial_started_on) {
        this.token = token;
        this.days_in_use = days_in_use;
        this.giftcode = giftcode;
        this.registered = registered;
        this.username = username;
        this.fullname = fullname;
        this.trial_started_on = trial_started_on;
    }

    public String getToken() {
        return token;
    }

    public int getDaysInUse() {
        return days_in_use;
    }

    public String getGiftcode() {
        return giftcode;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname() {
        return fullname;
    }

    /** Server datetime the trial started, or null when no trial was started. */
    public String getTrial_started_on() {
        return trial_started_on;
    }
}
