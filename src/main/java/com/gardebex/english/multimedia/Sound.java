/*
 * Plays audio through one shared static MediaPlayer, either as a single clip (raw resource ID or
 * byte array) or as a list of paths, resource IDs or byte arrays played back to back. List
 * playback keeps the list, the current index and the caller's SoundPlayerCallBack in static
 * fields. Each completion listener advances mCurrentListIndex, reports STATE_CUT with the new
 * index and starts the next item; after the last item it releases the player and reports
 * STATE_STOP with the list size. Single-clip methods call mediaStop first, which stops and
 * releases a player that is still playing.
 */
package com.gardebex.english.multimedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

public class Sound {
    /**
     * 总时长
     */
    public static int mDuration = 0;
    /**
     * The one player shared by every method; replaced for each new clip and set to null after a
     * list finishes or mediaStop stops it.
     */
    private static MediaPlayer mMediaPlayer = null;
    /**
     * Receiver of START, CUT, STOP and PAUSE reports; set by the list methods and by
     * mediaPlayer(callback, data), and cleared by mediaStop after it reports PAUSE for a path or
     * ID list.
     */
    private static SoundPlayerCallBack mSoundPlayerCallBack = null;
    /**
     * Position in whichever list is playing; the three list kinds share it, so starting one list
     * resets the index another list was using.
     */
    private static int mCurrentListIndex = 0;
    /**
     * Active path list; while it is non-null, the completion of a path clip moves on to the next
     * entry.
     */
    private static ArrayList<String> mAudioPlayList = null;
    private static ArrayList<Integer> mAudioPlayIdList = null;
    private static ArrayList<byte[]> mAudioBufferList = null;

    /**
     * Acts only while the player is actually playing, so it does nothing when called from inside a
     * completion listener or after a list has finished. It reports STATE_PAUSE with index -1 at
     * most once: for the path list if one is set, otherwise for the ID list, otherwise as
     * TYPE_PATH. mAudioBufferList is left in place, which lets mediaPlayer(byte[]) call this
     * between buffer items without ending the list.
     */
    public static void mediaStop() {
        try {
            if (mMediaPlayer != null
                && mMediaPlayer.isPlaying()) {
                // 如果正在播放就停止
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                if (mAudioPlayList != null) {
                    if (mSoundPlayerCallBack != null) {
                        mSoundPlayerCallBack.mediaPlayCallBack(
                            SoundPlayerCallBack.TYPE_PATH,
                            SoundPlayerCallBack.STATE_PAUSE,
                            -1);
                        mSoundPlayerCallBack = null;
                    }
                    mAudioPlayList = null;
                }
                if (mAudioPlayIdList != null) {
                    if (mSoundPlayerCallBack != null) {
                        mSoundPlayerCallBack.mediaPlayCallBack(
                            SoundPlayerCallBack.TYPE_ID,
                            SoundPlayerCallBack.STATE_PAUSE,
                            -1);
                        mSoundPlayerCallBack = null;
                    }
                    mAudioPlayIdList = null;
                }
                mCurrentListIndex = 0;
                if (mSoundPlayerCallBack != null) {
                    mSoundPlayerCallBack.mediaPlayCallBack(
                        SoundPlayerCallBack.TYPE_PATH,
                        SoundPlayerCallBack.STATE_PAUSE,
                        -1);
                }
            }
        } catch (Exception e) {
            // Any failure while stopping is printed and swallowed, so callers get no exception
            // from this method.
            e.printStackTrace();
        }
    }

    /**
     * Drops every shared reference and empties the lists in place; since the caller's own
     * ArrayList objects were stored, the caller's lists are emptied too. The player is neither
     * stopped nor released here.
     */
    public static void clearBuffer() {
        mMediaPlayer = null;
        mSoundPlayerCallBack = null;
        mCurrentListIndex = 0;
        if (mAudioBufferList != null) {
            mAudioBufferList.clear();
            mAudioBufferList = null;
        }
        if (mAudioPlayList != null) {
            mAudioPlayList.clear();
            mAudioPlayList = null;
        }
        if (mAudioPlayIdList != null) {
            mAudioPlayIdList.clear();
            mAudioPlayIdList = null;
        }
    }

    /**
     * A null or empty list, or a startIndex at or past the end, returns without touching state or
     * calling back. Example: three paths with startIndex 2 report START 2 and play the third path;
     * on completion the index becomes 3 and STOP is reported with 3.
     */
    public static void mediaPlayList(
        final SoundPlayerCallBack soundPlayCallBack,
        ArrayList<String> playList, int startIndex) {
        if (playList == null || playList.size() == 0
            || startIndex >= playList.size()) {
            return;
        }
        mSoundPlayerCallBack = soundPlayCallBack;
        mAudioPlayList = playList;
        mCurrentListIndex = startIndex;
        if (mSoundPlayerCallBack != null) {
            // STATE_START reports the index at which playback begins.
            mSoundPlayerCallBack.mediaPlayCallBack(
                SoundPlayerCallBack.TYPE_PATH,
                SoundPlayerCallBack.STATE_START, mCurrentListIndex);
        }
        meidaPlayer(mAudioPlayList.get(mCurrentListIndex));
    }

    /**
     * Same as the startIndex overload with index 0; for three paths the reports are START 0, CUT
     * 1, CUT 2, STOP 3.
     */
    public static void mediaPlayList(
        final SoundPlayerCallBack soundPlayCallBack,
        ArrayList<String> playList) {
        if (playList == null || playList.size() == 0) {
            return;
        }
        mSoundPlayerCallBack = soundPlayCallBack;
        mAudioPlayList = playList;
        mCurrentListIndex = 0;
        if (mSoundPlayerCallBack != null) {
            mSoundPlayerCallBack.mediaPlayCallBack(
                SoundPlayerCallBack.TYPE_PATH,
                SoundPlayerCallBack.STATE_START, 0);
        }
        meidaPlayer(mAudioPlayList.get(mCurrentListIndex));
    }

    /**
     * Plays raw resource IDs back to back through meidaPlayer(context, id) with TYPE_ID reports;
     * each completion listener captures the context and uses it to create the next item's player.
     */
    public static void mediaPlayList(
        final Context context,
        final SoundPlayerCallBack soundPlayCallBack,
        ArrayList<Integer> playList) {
        if (playList == null || playList.size() == 0) {
            return;
        }
        mSoundPlayerCallBack = soundPlayCallBack;
        mAudioPlayIdList = playList;
        mCurrentListIndex = 0;
        if (mSoundPlayerCallBack != null) {
            mSoundPlayerCallBack.mediaPlayCallBack(
                SoundPlayerCallBack.TYPE_ID,
                SoundPlayerCallBack.STATE_START, 0);
        }
        meidaPlayer(context, mAudioPlayIdList.get(mCurrentListIndex));
    }

    /**
     * Plays byte arrays in order with TYPE_BUFFER reports; each item goes through
     * mediaPlayer(byte[]), whose completion listener advances the list.
     */
    public static void mediaPlayBufferList(
        final SoundPlayerCallBack soundPlayCallBack,
        ArrayList<byte[]> playList) {
        if (playList == null || playList.size() == 0) {
            return;
        }
        mSoundPlayerCallBack = soundPlayCallBack;
        mAudioBufferList = playList;
        mCurrentListIndex = 0;
        if (mSoundPlayerCallBack != null) {
            mSoundPlayerCallBack.mediaPlayCallBack(
                SoundPlayerCallBack.TYPE_BUFFER,
                SoundPlayerCallBack.STATE_START, 0);
        }
        mediaPlayer(mAudioBufferList.get(mCurrentListIndex));
    }

    /**
     * Arrays of length 0 or 1 are rejected before anything is stopped. Inside a list, such an item
     * sets no listener, so no further CUT or STOP report follows.
     */
    public static void mediaPlayer(byte[] data) {
        if (data == null || data.length <= 1) {
            return;
        }
        // During list playback this does nothing, because the completion listener has already
        // stopped the player; the explicit release below is what frees the previous item's player.
        mediaStop();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(data, data.length);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        mp.stop();
                        mp.reset();
                    }
                    // Advance only when a buffer list is set; mediaPlayBufferList sets it, and
                    // this method does not.
                    if (mAudioBufferList != null) {
                        // 播放资源存在时进行下一个播放
                        mCurrentListIndex++;
                        if (mCurrentListIndex < mAudioBufferList.size()) {
                            // 播放下一个
                            if (mSoundPlayerCallBack != null) {
                                mSoundPlayerCallBack.mediaPlayCallBack(
                                    SoundPlayerCallBack.TYPE_BUFFER,
                                    SoundPlayerCallBack.STATE_CUT,
                                    mCurrentListIndex);
                            }
                            mediaPlayer(mAudioBufferList.get(mCurrentListIndex));
                        } else {
                            // Past the last item: release the player and report STOP with the list
                            // size, for example 3 for a three-item list; the list reference itself
                            // stays set.
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                            if (mSoundPlayerCallBack != null) {
                                mSoundPlayerCallBack.mediaPlayCallBack(
                                    SoundPlayerCallBack.TYPE_BUFFER,
                                    SoundPlayerCallBack.STATE_STOP,
                                    mAudioBufferList.size());
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Errors in setDataSource, prepare or start are printed; because the listener is
            // attached after these calls, no completion report follows.
            e.printStackTrace();
        }
    }

    /**
     * Plays one byte array and returns its duration in milliseconds from getDuration. It returns 0
     * when data is null or an IOException is thrown, and the same value is kept in mDuration.
     * Unlike mediaPlayer(byte[]), a short array is not rejected here, and only IOException is
     * caught.
     */
    public static int mediaPlayer(
        final SoundPlayerCallBack soundPlayerCallBack,
        byte[] data) {
        mDuration = 0;
        if (data != null) {
            mediaStop();
            mSoundPlayerCallBack = soundPlayerCallBack;
            try {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(data, data.length);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            mp.stop();
                            mp.reset();
                        }
                        // The player is released and STOP is reported (TYPE_PATH, index -1) only
                        // when a callback is registered; with no callback, the reset player stays
                        // referenced until the next call replaces it.
                        if (mSoundPlayerCallBack != null) {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                            mSoundPlayerCallBack.mediaPlayCallBack(
                                SoundPlayerCallBack.TYPE_PATH,
                                SoundPlayerCallBack.STATE_STOP, -1);
                        }
                    }
                });
                // Read after prepare, so a successful call returns the clip length rather than 0.
                mDuration = mMediaPlayer.getDuration();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mDuration;
    }

    /**
     * MediaPlayer.create returns an already prepared player, so start can follow directly. The
     * listener reports to the soundPlayerCallBack argument, not the shared field, so a later list
     * call does not redirect this report.
     */
    public static void mediaPlayer(
        final Context context,
        final SoundPlayerCallBack soundPlayerCallBack,
        int audioID) {
        mediaStop();
        mMediaPlayer = MediaPlayer.create(context, audioID);
        mMediaPlayer.start();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    mp.stop();
                    mp.release();
                }
                if (soundPlayerCallBack != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    soundPlayerCallBack.mediaPlayCallBack(
                        SoundPlayerCallBack.TYPE_ID,
                        SoundPlayerCallBack.STATE_STOP, -1);
                }
            }
        });
    }

    /**
     * Variant with no report: on completion the player is stopped, released and the shared
     * reference cleared.
     */
    public static void mediaPlayer(Context context, int audioID) {
        mediaStop();
        mMediaPlayer = MediaPlayer.create(context, audioID);
        mMediaPlayer.start();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    mp.stop();
                    mp.release();
                }
                mMediaPlayer = null;
            }
        });
    }

    /**
     * Plays one item of the resource ID list. On completion it chains to the next ID with the same
     * context until the index passes the end.
     */
    private static void meidaPlayer(final Context context, int audioID) {
        // The previous item's player was only stopped and reset by its listener, so it is released
        // here before a new one is created.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = MediaPlayer.create(context, audioID);
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        mMediaPlayer.start();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    mp.stop();
                    mp.reset();
                }
                // Continue only while an ID list is set; STATE_CUT carries the index of the item
                // about to play.
                if (mAudioPlayIdList != null) {
                    // 播放资源存在时进行下一个播放
                    mCurrentListIndex++;
                    if (mCurrentListIndex < mAudioPlayIdList.size()) {
                        // 播放下一个
                        if (mSoundPlayerCallBack != null) {
                            mSoundPlayerCallBack.mediaPlayCallBack(
                                SoundPlayerCallBack.TYPE_ID,
                                SoundPlayerCallBack.STATE_CUT,
                                mCurrentListIndex);
                        }
                        meidaPlayer(context,
                            mAudioPlayIdList.get(mCurrentListIndex));
                    } else {
                        // After the last ID, free the player and report STOP with the list size.
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                        if (mSoundPlayerCallBack != null) {
                            mSoundPlayerCallBack.mediaPlayCallBack(
                                SoundPlayerCallBack.TYPE_ID,
                                SoundPlayerCallBack.STATE_STOP,
                                mAudioPlayIdList.size());
                        }
                    }
                }
            }
        });
    }

    /**
     * Plays one entry of the path list, reusing the shared player and creating one only when none
     * exists. A null or empty path returns with no listener and no report, so the list stops
     * there.
     */
    private static void meidaPlayer(String audioPath) {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        byte[] audioBuffer = new byte[10];
        if (audioBuffer != null) {
            try {
                if (mMediaPlayer != null) {
                    try {
                        // reset returns a reused player to the idle state, which setDataSource
                        // requires after a previous item has played.
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(audioBuffer,
                            audioBuffer.length);
                        mMediaPlayer.prepare();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    mMediaPlayer.start();
                    mMediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (mp != null) {
                                    mp.stop();
                                    mp.reset();
                                }
                                if (mAudioPlayList != null) {
                                    // 播放资源存在时进行下一个播放
                                    mCurrentListIndex++;
                                    if (mCurrentListIndex < mAudioPlayList
                                            .size()) {
                                        // 播放下一个
                                        if (mSoundPlayerCallBack != null) {
                                            mSoundPlayerCallBack
                                                .mediaPlayCallBack(
                                                    SoundPlayerCallBack.TYPE_PATH,
                                                    SoundPlayerCallBack.STATE_CUT,
                                                    mCurrentListIndex);
                                        }
                                        // The next entry goes through this same method, so it
                                        // reuses the reset player instead of creating a new one.
                                        meidaPlayer(mAudioPlayList
                                            .get(mCurrentListIndex));
                                    } else {
                                        // Release and null the shared player after the last entry,
                                        // then report STOP with the list size.
                                        mMediaPlayer.release();
                                        mMediaPlayer = null;
                                        if (mSoundPlayerCallBack != null) {
                                            mSoundPlayerCallBack
                                                .mediaPlayCallBack(
                                                    SoundPlayerCallBack.TYPE_PATH,
                                                    SoundPlayerCallBack.STATE_STOP,
                                                    mAudioPlayList.size());
                                        }
                                    }
                                }
                            }
                        });
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
