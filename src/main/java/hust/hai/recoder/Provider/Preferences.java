/*
 * Defines nine public string constants, each holding exactly its own field name, used as keys for
 * app settings such as language, record mode, audio source, file format and quality, directory and
 * PIN lock.
 */
package hust.hai.recoder.Provider;

public class Preferences {
    public static final String PREF_APP_LANGUAGE = "PREF_APP_LANGUAGE";
    public static final String PREF_RECORD_MODE = "PREF_RECORD_MODE";
    public static final String PREF_AUDIO_SOURCE = "PREF_AUDIO_SOURCE";
    public static final String PREF_FILE_FORMAT = "PREF_FILE_FORMAT";
    public static final String PREF_FILE_QUALITY = "PREF_FILE_QUALITY";
    public static final String PREF_PIN_LOCK = "PREF_PIN_LOCK";
    public static final String PREF_RECORD_CALLS = "PREF_RECORD_CALLS";
    public static final String PREF_FILE_DIRECTORY = "PREF_FILE_DIRECTORY";
    public static final String PREF_TOTAL_FILE = "PREF_TOTAL_FILE";

}
