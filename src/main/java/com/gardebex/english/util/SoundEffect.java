/*
 * Plays a raw audio resource once or over and over, with a 100 ms pause between plays.
 * startSoundEffect stops any current playback and calls repeatPlay, which creates and starts a
 * MediaPlayer. When that player completes, it is released and a one-shot Timer schedules
 * repeatPlay again with the index raised by one. The timer and the player are shared fields
 * guarded by the instance lock, and each callback first checks that it still belongs to the
 * current player or timer, which is how stopSoundEffect ends the chain.
 */
package com.gardebex.english.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.gardebex.dictation.R;

import java.util.Timer;
import java.util.TimerTask;

public class SoundEffect {
	
	private Context mContext = null;
	
	/**
	 * Raw resource id that callers can pass to startSoundEffect.
	 */
	public static final int LESS_THAN_TEN_SECOND = R.raw.less_than_ten_second;
	private Timer mSoundEffectTimer = null;
	private MediaPlayer mMediaPlayer = null;

	public SoundEffect( Context context ){
		/**
		 * 在SoundEffect( Context context )构造函数中接收从Activity传递过来的上下文
		 */
		mContext = context;
	}
	
	/**
	 * 播放音效的开始
	 * @param audioId
	 * @param circle
	 */
	public synchronized void startSoundEffect(int audioId, boolean circle){
		/**停止音效的操作*/
		stopSoundEffect();
		
		/**从index 0开始重复播放*/
		repeatPlay(audioId, 0, 100, circle);
	}
	
	/**
	 * 停止音效的接口
	 */
	public synchronized void stopSoundEffect(){
		cancleSoundEffectTimer();
		stopMediaPlayer();
	}
	
	/**
	 * 间隔speed毫秒之后再播放音效
	 * @param audioId
	 * @param index
	 * @param speed
	 * @param loop
	 */
	private void startSoundEffectTimer(int audioId, int index, int speed, boolean loop){
		cancleSoundEffectTimer();
		mSoundEffectTimer = new Timer();
		SoundEffectTimerTask task = new SoundEffectTimerTask(audioId, index, speed, loop);
		task.mTimer = mSoundEffectTimer;
		mSoundEffectTimer.schedule(task, speed);
		
	}
	
	/**
	 * 停止SoundEffectTimer的操作
	 */
	private void cancleSoundEffectTimer(){
		if (mSoundEffectTimer != null){
			mSoundEffectTimer.cancel();
			mSoundEffectTimer = null;
		}
	}
	
	/**
	 * 重复播放音效，如果不是循环播放且index等于1时则直接返回（播放结束）
	 * @param audioId
	 * @param index
	 * @param speed
	 * @param loop
	 */
	private synchronized void repeatPlay(final int audioId, final int index, final int speed, final boolean loop){
		/**判断非循环条件下的播放是否应该终止了*/
		if (loop || index != 1){
			// Without looping, index 0 plays, and the call rescheduled after completion arrives
			// with index 1, which skips playback, so the sound plays exactly once.
			try {
				
				mMediaPlayer = MediaPlayer.create(mContext, audioId);
				// MediaPlayer.create returns null on failure; start() then throws, the catch below
				// prints it, and no further play is scheduled.
				mMediaPlayer.start();
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						synchronized (SoundEffect.this) {
							// A player that was replaced or released by stopSoundEffect or by a
							// newer start must not reschedule anything.
							if (mp != mMediaPlayer) {
								return;
							}
							if(mp != null){
								mp.stop();
								mp.reset();
							}
							if(mMediaPlayer != null){
								mMediaPlayer.release();
								mMediaPlayer = null;
							}
							startSoundEffectTimer(audioId, index + 1, speed, loop);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	class SoundEffectTimerTask extends TimerTask{
		int mAudioId = -1;
		int mIndex = 0;
		int mSpeed = 0;
		boolean mLoop = false;
		Timer mTimer = null;
		
		public SoundEffectTimerTask(int audioId, int index, int speed, boolean loop) {
			mAudioId = audioId;
			mIndex = index;
			mSpeed = speed;
			mLoop = loop;
		}

		@Override
		public void run() {
			synchronized (SoundEffect.this) {
				// Tasks from a cancelled or replaced timer do nothing, because
				// startSoundEffectTimer and stopSoundEffect swap this field under the same lock.
				if (mTimer == mSoundEffectTimer) {
					repeatPlay(mAudioId, mIndex, mSpeed, mLoop);
				}
			}
		}
		
	}
	
	/**
	 * 停止音频播放的操作
	 */
	private void stopMediaPlayer(){
		if(mMediaPlayer != null){
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
