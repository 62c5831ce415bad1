/*
 * Constants and a single method through which Sound reports playback: type gives the source kind,
 * state gives the event, and index gives the list position or -1.
 */
package com.gardebex.english.multimedia;

public interface SoundPlayerCallBack {

    public final int TYPE_PATH   = 0;
    public final int TYPE_ID     = 1;
    public final int TYPE_BUFFER = 2;

    public final int STATE_START = 0;
    public final int STATE_PLAY  = 1;
    public final int STATE_PAUSE = 2;
    public final int STATE_STOP  = 3;
    public final int STATE_CUT   = 4;

    void mediaPlayCallBack(int type, int state, int index);
}
