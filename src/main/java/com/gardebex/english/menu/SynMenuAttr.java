package com.gardebex.english.menu;

/**
 * Static checks that sort integer menu attribute codes into fixed sets.
 */
public class SynMenuAttr
{
	public static boolean IsMenuAttr(int attr)
	{
		return attr == 0
				|| 1 == attr
				|| 3 == attr
				|| 4 == attr
				|| 128 == attr
				|| 129 == attr
				|| 130 == attr
				|| 131 == attr;
	}

	/**
	 * Accepts the same codes as the one-argument form except 128.
	 */
	public static boolean IsRootMenuAttr(int attr,boolean mIsFilter)
	{
		return 129 == attr
				|| 130 == attr
				|| 131 == attr
				|| 133 == attr;
	}

	public static boolean IsRootMenuAttr(int attr)
	{
		return 128 == attr
				|| 129 == attr
				|| 130 == attr
				|| 131 == attr
				|| 133 == attr;
	}

	public static boolean IsDataAttr(int attr)
	{
		// Code 133 is in this set and in both root-menu sets.
		return 2 == attr || 133 == attr;
	}
	
	public static boolean IsIntroduceAttr(int attr)
	{
		// Every code here is also a menu attribute under IsMenuAttr.
		return 1 == attr
				|| 4 == attr
				|| 129 == attr
				|| 131 == attr;
	}
}
