package net.pelremex.triads;

//TODO:  All the constants I use to store various info about games and preferences might not belong with in this file.
public class PreferenceInfo {
    /**
     * Keys into the "triads-storage" preferences file. Renaming a key orphans values already saved
     * under the old name.
     */
    public static final String PROPERTY_SOUND_VOLUME = "sound_vol";
    public static final String PROPERTY_MUSIC_VOLUME = "music_vol";
    public static final String PROPERTY_CHOSEN_SKIN = "skin_id";
    public static final String PROPERTY_ANALYTICS_OPT_IN = "analytics_opt_in";

    public static final String PROPERTY_PUSH_SERVICE_NAME = "push_service_name";
    public static final String PROPERTY_PUSH_USER_ID = "push_user_id";

    public static final String PROPERTY_ALLOW_NOTIFICATIONS = "allow_notifications";


    /**
     * Read back by ScreenManager.decideAccountScreen, where an empty string counts the same as no
     * saved value.
     */
    public static final String PROPERTY_SAVED_PASSWORD = "saved_pw";
    public static final String PROPERTY_SAVED_EMAIL = "saved_email";
}
