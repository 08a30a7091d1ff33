package com.elterel.whatsfake.time

/**
 * Names shared by the screens: one SharedPreferences file, its keys, the intro usage ids and the
 * length a new voice message shows.
 */
class Constants {
    object PreferenceNames {
        @JvmStatic val preferencesName = "whatsfake_preferences"
        @JvmStatic val wallpaperKey = "chat_wallpaper"
        @JvmStatic val appNameIntroKey = "intro_app_name"
        @JvmStatic val tutorialKey = "intro_first_message"
        @JvmStatic val myVoiceLength = "00:07"
        @JvmStatic val yourVoiceLength = "00:12"
    }
}
