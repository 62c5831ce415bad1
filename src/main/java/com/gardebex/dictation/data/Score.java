/*
 * Computes summary figures for one finished dictation from its list of DictationInfo entries. A
 * null list and an empty list are both treated as having no entries and give 0.
 */
package com.gardebex.dictation.data;

import java.util.ArrayList;

/**
 * 得到听写结束后的相关内容信息
 *
 */
public class Score {
	
	private ArrayList<DictationInfo> mDictationInfoList = null;
	
	public Score(ArrayList<DictationInfo> dictationInfoList){
		mDictationInfoList = dictationInfoList;
	}
	
	/**
	 * 得到该次听写中的所有的听写个数
	 * @return 个数
	 */
	public int getDictationCnt(){
		return isEmpty(mDictationInfoList) ? 0 : mDictationInfoList.size();
	}
	
	/**
	 * 得到该次听写中的所有的听写成绩
	 * @return 总成绩
	 */
	public long getDictationScore(){
		long scoreCnt = 0;
		if(!isEmpty(mDictationInfoList)){
			for(DictationInfo info : mDictationInfoList){
				scoreCnt += info.getmWriteScore();
			}
		}
		return scoreCnt;
	}
	
	/**
	 * 得到听写的所有时间的
	 * @return 听写时间总和
	 */
	public long getCostTime(){
		long timeCnt = 0;
		if(!isEmpty(mDictationInfoList)){
			for(DictationInfo info : mDictationInfoList){
				timeCnt += info.getmWriteTimeLen();
			}
		}
		return timeCnt;
	}
	
	/**
	 * 得到该次听写中的所有的听写正确率得到的分数
	 */
	public long getRightRateScore(){
		long score = 0;
		if(!isEmpty(mDictationInfoList)){
			long rightCnt = 0;
			for(DictationInfo info : mDictationInfoList){
				// Only a result equal to 1 counts as right.
				if(info.getmWriteResult() == 1){
					rightCnt += 1;
				}
			}
			// Truncates rather than rounds: 3 right of 4 gives 75, and 2 of 3 gives 66.
			score = (long) ((rightCnt * 1.0 / mDictationInfoList.size()) * 100);
		}
		return score;
	}
	
	/**
	 * 得到该次听写的正确率
	 */
	public float getRightRate(){
		float score = 0;
		if(!isEmpty(mDictationInfoList)){
			long rightCnt = 0;
			for(DictationInfo info : mDictationInfoList){
				if(info.getmWriteResult() == 1){
					rightCnt += 1;
				}
			}
			// A fraction from 0 to 1; for example 3 right of 4 gives 0.75.
			score = (float) (rightCnt * 1.0) / mDictationInfoList.size();
		}
		return score;
	}
	/**
	 * 累计分数(总的和与单次操作的相加)
	 */
	public long getTotalScore(long total, long current){
		return total + current;
	}
	
	/**
	 * 得到用户在排名榜位置的百分比
	 */
	public float getUserPositionRate(long userIndex, long total){
		// Returns 0 for an empty board instead of dividing; otherwise 5 of 200 gives 0.025.
		if(total == 0){
			return 0;
		}
		return (float) userIndex / total;
	}
	
	private boolean isEmpty(ArrayList<DictationInfo> dictationInfoList){
		return dictationInfoList == null || dictationInfoList.size() == 0;
	}
}
