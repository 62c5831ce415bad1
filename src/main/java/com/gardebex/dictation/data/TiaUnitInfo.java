/*
 * Plain holder of per-unit fields; each stays at -200 or -1 until assigned.
 */
package com.gardebex.dictation.data;

public class TiaUnitInfo {

    public int mLearnWordStartPage = -200;
    public int mLearnWordEndPage = -200;
    public int mUnitIndex = -1;
	public int mTiaOffset = -1;
	public int mTiaLength = -1;

	public TiaUnitInfo(){
	}
}
