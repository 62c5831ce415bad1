/*
 * Orders bookshelf entries by an integer weight, highest first, after giving books of the user's
 * current grade an extra high bit. The grade comes from PersonalInfo's "grade" value and is turned
 * into a number from 1 to 6. setBookInfoWeight then clears and reapplies the flag bit on each
 * SynBookInfo, changing weights in place on the caller's objects. sort builds a new list by
 * inserting each entry at its ordered position, converting plain BookInfo entries into SynBookInfo
 * copies.
 */
package com.gardebex.english.bookshelf;

import android.app.Activity;
import android.text.TextUtils;

import com.gardebex.bookshelf.BookInfo;
import com.gardebex.english.config.SynBookInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按权重对书籍排序，当前年级的书权重更高
 *
 */
public class BookShelfFileSorter implements com.gardebex.bookshelf.BookShelfFileSorter<SynBookInfo>
{
	/**
	 * Bit 27; the 0xF7FFFFFF mask below is its complement, so each pass clears the flag before
	 * setting it again.
	 */
	private static final int MASK_WEIGHT = 0x08000000;
	private Activity mActivity = null;
	public BookShelfFileSorter(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Lists of zero or one entry come back as SynBookInfo entries without touching weights, and a
	 * null list returns null. Otherwise a new list sorted by descending weight is returned.
	 */
	@Override
	public ArrayList<SynBookInfo> SortFile(ArrayList<BookInfo> bookInfos)
	{
		int grade = 3; //默认3年级
		ArrayList<SynBookInfo> synBookInfos = null;
		if(bookInfos != null && bookInfos.size() > 1){
			grade = readPersonCenterInfo(bookInfos);
		}
		if(bookInfos != null){
			synBookInfos = sort(bookInfos,false, grade);
		}
		return synBookInfos;
	}
	
	/**
	 * A missing info map leaves the default of 3. An unrecognised grade string becomes 0, which
	 * setBookInfoWeight treats as no grade, leaving weights alone. The value used for weighting is
	 * returned.
	 */
	private int readPersonCenterInfo(ArrayList<BookInfo> synBookInfos) {
		int gradValue = 3;//默认3年级
		
		HashMap<String, String> map_info = PersonalInfo.getInfoContent(mActivity);
		if (map_info != null) {
			String grade = map_info.get("grade");			
			gradValue = getGradeValue(grade);
		}
		
		setBookInfoWeight(synBookInfos, gradValue);
		
		return gradValue;
	}

	private void setBookInfoWeight(ArrayList<BookInfo> synBookInfos, int grade) {
		if(grade <= 0){
			return;
		}
		
		int size = synBookInfos.size();
		for(int index = 0;index < size; index++){
			// Only SynBookInfo entries with a non-empty path can carry the flag; other entries are
			// skipped here.
			if(!(synBookInfos.get(index) instanceof SynBookInfo)){
				continue;
			}
			
			SynBookInfo synBookInfo = (SynBookInfo) synBookInfos.get(index);
			if(synBookInfo == null || TextUtils.isEmpty(synBookInfo.bookPath)){
				continue;
			}
			
			String bookName = synBookInfo.bookPath.toLowerCase();		
			// Clearing first keeps the flag from sticking when the grade setting changes between
			// calls. Example: with grade 3, an .hsr book of grade 3 weighing 1572995 becomes
			// 135790723, which ranks above a grade-6 book weighing 3145728. The book drops back to
			// 1572995 if a later call runs with grade 4.
			synBookInfo.weight &= 0xF7FFFFFF;
			if(bookName.endsWith(".hsr") && synBookInfo.grade == grade){
				synBookInfo.weight |= MASK_WEIGHT;
			}
		}
	}

	/**
	 * The six grade names map to 1 through 6 in order; null, empty or any other text gives 0.
	 */
	private int getGradeValue(String grade) {
		int gradValue = 0;
		
		if(!TextUtils.isEmpty(grade)){
			if(grade.equals("一年级")){
				gradValue = 1;
			}else if(grade.equals("二年级")){ 
				gradValue = 2;
			}else if(grade.equals("三年级")){ 
				gradValue = 3;
			}else if(grade.equals("四年级")){ 
				gradValue = 4;
			}else if(grade.equals("五年级")){ 
				gradValue = 5;
			}else if(grade.equals("六年级")){ 
				gradValue = 6;
			}
		}
		
		return gradValue;
	}

	
	/**
	 * bReverse true keeps ascending order and false keeps descending order. Every insertion starts
	 * from the full range 0..size-1, and each recursion narrows within it, so the bounds stay
	 * valid and each element is placed by binary search.
	 */
	private ArrayList<SynBookInfo> sort(ArrayList<BookInfo> listTemp, boolean bReverse, int grade)
	{
		ArrayList<SynBookInfo> returnList;

		int size = 0;
		
		
		int mI;

		size = listTemp.size();
		
		returnList = new ArrayList<SynBookInfo>(size);

		if (bReverse == true)
		{
			for (mI = 0; mI < size; mI++)
			{
				if(listTemp.get(mI) instanceof SynBookInfo){
					InsertIntoOrderedListUp(returnList, (SynBookInfo) listTemp.get(mI), 0, returnList.size() - 1);
				}else{
					BookInfo bookInfo = listTemp.get(mI);
					SynBookInfo synBookInfo = getSynBookInfo(bookInfo,grade); 
					InsertIntoOrderedListUp(returnList, synBookInfo, 0, returnList.size() - 1);
				}
				
			}
		}
		else
		{
			for (mI = 0; mI < size; mI++)
			{
				if(listTemp.get(mI) instanceof SynBookInfo){
					InsertIntoOrderedListDown(returnList, (SynBookInfo) listTemp.get(mI), 0, returnList.size() - 1);
				}else{ 
					BookInfo bookInfo = listTemp.get(mI);
					SynBookInfo synBookInfo = getSynBookInfo(bookInfo,grade); 
					InsertIntoOrderedListDown(returnList, synBookInfo, 0, returnList.size() - 1);
				}
			
			}
		}
		return returnList;
	}

	/**
	 * The copy drops any download state by clearing downloadInfo, and coverCounts is carried
	 * across explicitly.
	 */
	private SynBookInfo getSynBookInfo(BookInfo bookInfo, int grade) { 
		SynBookInfo synBookInfo = new SynBookInfo();
		synBookInfo.copy(bookInfo);
		synBookInfo.downloadInfo = null;
		synBookInfo.coverCounts = bookInfo.coverCounts;
		
		return synBookInfo;
	}

	/**
	 * Keeps returnList in non-increasing weight order, and a new element goes after existing equal
	 * weights, so ties keep input order. Example: for weights [9,7,4] and a new 6, the 6 is not at
	 * most 4 and not above 9. The middle index 1 holds 7, and 6 is less than 7, so the range
	 * becomes 2..2. Since 6 is greater than 4 it goes in at index 2, giving [9,7,6,4].
	 */
	private void InsertIntoOrderedListDown(ArrayList<SynBookInfo> returnList, SynBookInfo synBookInfo, int lowTop, int hightTop)
	{
		if (returnList != null && returnList.size() == 0)
		{
			returnList.add(synBookInfo);
		}
		else if (lowTop < 0 || hightTop >= returnList.size())
		{
			// 下标越界
		}
		else if (lowTop < hightTop) // 还有空余空可以插入元素
		{
			SynBookInfo minNode = returnList.get(lowTop);
			SynBookInfo maxNode = returnList.get(hightTop);

			if (synBookInfo.weight <= maxNode.weight) // 如果新结点的"重量"小于等于Node[_hightTop]的"重量"，
														// 直接插在Node[_hightTop]之后即可。
			{
				returnList.add((hightTop + 1), synBookInfo);
			}
			else if (synBookInfo.weight > minNode.weight)// 如果新结点的"重量"大于Node[_lowTop]的"重量"
															// 直接插在Node[_lowTop]之前。
			{
				returnList.add(lowTop, synBookInfo);
			}
			else
			// 如果新结点的"重量"
			// 小于等于Node[_lowTop]的"重量"，大于
			// Node[_hightTop]的"重量"，
			{
				// 则寻找合适的插入位置
				int middle = (lowTop + hightTop) / 2; // 如果新元素可以插在Node[_lowTop]和Node[_hightTop]，那就先尝试是否可以插在中间。
				SynBookInfo midNode = returnList.get(middle);
				if (synBookInfo.weight < midNode.weight) // 如果新元素比中间值小，那就从中间位置开始向后搜寻合适插入位置
				{
					InsertIntoOrderedListDown(returnList, synBookInfo, (middle + 1), hightTop);
				}
				else // 如果新元素不小于中间值，那就从前半段开始搜寻合适插入位置
				{
					InsertIntoOrderedListDown(returnList, synBookInfo, lowTop, middle);
				}
			}
		}
		else if (lowTop == hightTop)
		// 还有恰好一个元素可以插入
		{
			SynBookInfo compareNode = returnList.get(lowTop);
			if (synBookInfo.weight <= compareNode.weight) // 如果不大于Node[_lowTop]的"重量"就插到右边
			{
				returnList.add((lowTop + 1), synBookInfo);
			}
			else
			// 否则插在左边。
			{
				returnList.add(lowTop, synBookInfo);
			}
		}
	}

	/**
	 * Mirror of the descending insert, keeping non-decreasing order; at the final single-element
	 * step an equal weight goes to the left of the compared node.
	 */
	private void InsertIntoOrderedListUp(ArrayList<SynBookInfo> returnList, SynBookInfo synBookInfo, int lowTop, int hightTop)
	{
		if (returnList != null && returnList.size() == 0)
		{
			returnList.add(synBookInfo);
		}
		else if (lowTop < 0 || hightTop >= returnList.size())
		{
			// 下标越界
		}
		else if (lowTop < hightTop) // 还有空余空可以插入元素
		{
			SynBookInfo minNode = returnList.get(lowTop);
			SynBookInfo maxNode = returnList.get(hightTop);

			if (synBookInfo.weight >= maxNode.weight)
			{
				returnList.add((hightTop + 1), synBookInfo);
			}
			else if (synBookInfo.weight <= minNode.weight)
			{
				returnList.add(lowTop, synBookInfo);
			}
			else
			{
				int middle = (lowTop + hightTop) / 2; // 如果新元素可以插在Node[_lowTop]和Node[_hightTop]，那就先尝试是否可以插在中间。
				SynBookInfo midNode = returnList.get(middle);
				if (synBookInfo.weight > midNode.weight)
				{
					InsertIntoOrderedListUp(returnList, synBookInfo, (middle + 1), hightTop);
				}
				else
				{
					InsertIntoOrderedListUp(returnList, synBookInfo, lowTop, middle);
				}
			}
		}
		else if (lowTop == hightTop)
		// 还有恰好一个元素可以插入
		{
			SynBookInfo compareNode = returnList.get(lowTop);
			if (synBookInfo.weight > compareNode.weight) // 如果大于Node[_lowTop]的"重量"就插到右边
			{
				returnList.add((lowTop + 1), synBookInfo);
			}
			else
			// 否则插在左边。
			{
				returnList.add(lowTop, synBookInfo);
			}
		}
	}
	
	
}
