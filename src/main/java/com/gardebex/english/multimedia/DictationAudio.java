/*
 * Holds a table of paired raw audio resource IDs, one row per spoken dictation prompt, and exposes
 * the chosen ID of each prompt as a public static field. The fields start from the first column.
 * setAudioIndex picks column 0 or 1 from the clock and rewrites all twelve fields, so callers read
 * a field after calling it to get a varied prompt.
 */
package com.gardebex.english.multimedia;

import com.gardebex.dictation.R;

/**
 * 听写音频类
 */

public class DictationAudio {

    /**
     * Each row holds two variants of one prompt; rows 5, 6 and 11 repeat the same ID in both
     * columns, so those prompts do not change with the index.
     */
    private static int[][] audioArray = {
            {
                    R.raw.no_dictation_content_1,
                    R.raw.no_dictation_content_2
            },
            {
                R.raw.ch_lesson_no_dictation_data_1,
                R.raw.ch_lesson_no_dictation_data_2
            },
            {
                    R.raw.ch_point_dictation_word_1,
                    R.raw.ch_point_dictation_word_2
            },
            {
                    R.raw.ch_select_word_1,
                    R.raw.ch_select_word_2
            },
            {
                    R.raw.ch_begain_dictation_1,
                    R.raw.ch_begain_dictation_2
            },
            {
                    R.raw.ch_dictation_right,
                    R.raw.ch_dictation_right
            },

            {
                    R.raw.ch_dictation_wrong,
                    R.raw.ch_dictation_wrong
            },

            {
                    R.raw.ch_dictation_done_1,
                    R.raw.ch_dictation_done_2
            },

            {
                    R.raw.ch_result_best_1,
                    R.raw.ch_result_best_2
            },

            {
                    R.raw.ch_result_ok_1,
                    R.raw.ch_result_ok_2
            },

            {
                    R.raw.ch_result_up_1,
                    R.raw.ch_result_up_2
            },

            {
                    R.raw.ch_dictation_score,
                    R.raw.ch_dictation_score
            },
    };

    /**
     * Declared before the prompt fields because their static initializers read it in textual
     * order; as a column index it is only ever 0 or 1.
     */
    public static int mAudioIndex = 0;

    /**
     * Note the row order: the no-data prompt is row 1 and the no-content prompt is row 0, the
     * reverse of the field order.
     */
    public static int sound_no_dictation_data = audioArray[1][mAudioIndex];

    public static int sound_no_dictation_content = audioArray[0][mAudioIndex];

    public static int sound_point_dictation_word = audioArray[2][mAudioIndex];

    public static int sound_select_word = audioArray[3][mAudioIndex];

    public static int sound_begin_dictation = audioArray[4][mAudioIndex];

    public static int sound_dictation_right = audioArray[5][mAudioIndex];

    public static int sound_dictation_wrong = audioArray[6][mAudioIndex];

    public static int sound_dictation_done = audioArray[7][mAudioIndex];

    public static int sound_result_best = audioArray[8][mAudioIndex];

    public static int sound_result_ok = audioArray[9][mAudioIndex];

    public static int sound_result_up = audioArray[10][mAudioIndex];

    public static int sound_result_score = audioArray[11][mAudioIndex];

    /**
     * 更新音频序号
     */
    public static void setAudioIndex(){

        // currentTimeMillis is non-negative, so its remainder by 2 is 0 or 1; for example a time
        // ending in 7 gives 1, the second column.
        mAudioIndex = (int)(System.currentTimeMillis() % 2);

        sound_no_dictation_data = audioArray[1][mAudioIndex];

        sound_no_dictation_content = audioArray[0][mAudioIndex];

        sound_point_dictation_word = audioArray[2][mAudioIndex];

        sound_select_word = audioArray[3][mAudioIndex];

        sound_begin_dictation = audioArray[4][mAudioIndex];

        sound_dictation_right = audioArray[5][mAudioIndex];

        sound_dictation_wrong = audioArray[6][mAudioIndex];

        sound_dictation_done = audioArray[7][mAudioIndex];

        sound_result_best = audioArray[8][mAudioIndex];

        sound_result_ok = audioArray[9][mAudioIndex];

        sound_result_up = audioArray[10][mAudioIndex];

        sound_result_score = audioArray[11][mAudioIndex];
    }
}
