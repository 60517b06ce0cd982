/*
 * Shared constants: intent action names and extra keys for cancelling, saving, seeking and
 * updating playback, plus two request codes for starting activities for a result.
 */
package hust.hai.recoder;

public class Contants {
    public static final String ACTION_CANCEL = "hai.ithust.action.cancel";
    public static final String ACTION_SAVE = "hai.ithust.action.save";
    public static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";

    public static final String EXTRA_STRING_POSITION_DURATION = "currenttime";
    public static final String EXTRA_STRING_DURATION = "durationtime";
    public static final String ACTION_SEEK_PLAYER = "seekplayer";
    public static final String ACTION_MEDIA_PLAYER_DONE = "done";
    public static final String ACTION_UPDATE_DATA_PLAYER = "update";
    /**
     * Request codes 12 and 13 differ so a result handler can tell which request a returning result
     * answers.
     */
    public static final int REQUEST_PLAY_AUDIO_DELETE_OR_SAVE = 12;
    public static final int REQUEST_SELECT_AUDIO_DELETE = 13;
}
