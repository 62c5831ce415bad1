/*
 * Holds the attribute, level, data address and length, a menu-class byte array and an index for
 * one content item, set and read only through plain accessors.
 */
package com.gardebex.english.menu;

public class ContentDataAttr
{
	private int attr;
	private int level;
	private int dataAddr;
	private int dataLen;
	private byte[] menuClass;
	private int index;

	public void setDataAttr(int attr)
	{
		this.attr = attr;
	}

	public int getDataAttr()
	{
		return attr;
	}

	public void setDataLevel(int level)
	{
		this.level = level;
	}

	public int getDataLevel()
	{
		return level;
	}

	public void setDataAddr(int dataAddr)
	{
		this.dataAddr = dataAddr;
	}

	public int getDataAddr()
	{
		return dataAddr;
	}

	public void setDataLen(int dataLen)
	{
		this.dataLen = dataLen;
	}

	public int getDataLen()
	{
		return dataLen;
	}

	public byte[] getMenuClass()
	{
		return menuClass;
	}

	/**
	 * Stores the caller's array reference itself, so later changes to that array show through
	 * getMenuClass.
	 */
	public void setMenuClass(byte[] menuClass)
	{
		this.menuClass = menuClass;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
}
