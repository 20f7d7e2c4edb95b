/*
 * Shared constants: the playback states a notification can show, the action strings that serve
 * both as service intent actions and as the "methode" extra broadcast back, and the foreground
 * notification id.
 */
package com.dorbeno.radio.radio.classes;

public class Constants {

    public enum PLAY_TYPE {PLAY, PAUSE, BUFFERING}

    public interface ACTION {
        String PLAY_ACTION = "action.play";
        String TITLE_ACTION = "action.title";
        String RESUME_ACTION = "action.resume";
        String STARTFOREGROUND_ACTION = "action.startforeground";
        String STOPFOREGROUND_ACTION = "action.stopforeground";
        String NEXT_ACTION = "action.next";
        String PREV_ACTION = "action.prev";
        String ERROR_ACTION = "action.error";
        String BUFFERING_ACTION = "action.buffering";
        String STOP_ACTION = "action.stop";
    }

    public interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 101;
    }
}
