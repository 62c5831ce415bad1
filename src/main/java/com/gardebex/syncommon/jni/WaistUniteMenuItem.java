/*
 * Holds one menu item returned in lists by LibReader.getWaistUniteMenuItem: a level, title and
 * data offset/length pairs, an attribute word, an index, and four separate menu-class byte arrays.
 * The arrays are set one by one through their own setters but read back through the single
 * getMenuClass, which maps an index from 0 to 3 onto the matching field. The setters keep the
 * caller's array references rather than copies.
 */
package com.gardebex.syncommon.jni;

import android.util.Log;

public class WaistUniteMenuItem{
	private static String TAG = "WaistUniteMenuItem";

	private int ulLevel;                        //层级
	private int ulTitleOffset;                  //目录文字偏移
	private int ulTitleLength;                  //目录文字长度
	private int ulDataOffset;                   //挂接数据偏移
	private int ulDataLength;                   //挂接数据长度
	private int ulAttribute;                    //节点属性

	private byte[] ucMenuClass0;                        //目录class0
	private byte[] ucMenuClass1;                        //目录class1
	private byte[] ucMenuClass2;                        //目录class2
	private byte[] ucMenuClass3;                        //目录class3

	private int ulIndex;  //目录索引

	public void setLevel(int level){
		ulLevel = level;                       
	}

	public int getLevel(){
		return ulLevel;
	}

	public void setTitleOffset(int titleOffset){
		ulTitleOffset = titleOffset;                  
	}

	public int getTitleOffset(){
		return ulTitleOffset;
	}                                   

	public void setTitleLength(int titleLength){
		ulTitleLength = titleLength;
	}

	public int getTitleLength(){
		return ulTitleLength;
	}
	
	public void setDataOffset(int dataOffset){
		ulDataOffset = dataOffset;
	}    

	public int getDataOffset(){
		return ulDataOffset;
	}
	
	public void setDataLength(int dataLength){
		ulDataLength = dataLength;
	}

	public int getDataLength(){
		return ulDataLength;
	}

	public void setAttribute(int attribute){
		ulAttribute = attribute;
	}

	public int getAttribute(){
		return ulAttribute;
	}

	public void setMenuClass0(byte[] menuClass){
		ucMenuClass0 = menuClass;
	}

	public void setMenuClass1(byte[] menuClass){
		ucMenuClass1 = menuClass;
	}

	public void setMenuClass2(byte[] menuClass){
		ucMenuClass2 = menuClass;
	}

	public void setMenuClass3(byte[] menuClass){
		ucMenuClass3 = menuClass;
	}

	/**
	 * Selects by index: getMenuClass(2) returns whatever was passed to setMenuClass2, or null if
	 * that setter was never called. Every index other than 0 to 3 falls through to the default
	 * branch.
	 */
	public byte[] getMenuClass(int index){
		  byte[] data = null;
		  switch (index){
		    case 0: data = ucMenuClass0; break;
		    case 1: data = ucMenuClass1; break;
		    case 2: data = ucMenuClass2; break;
		    case 3: data = ucMenuClass3; break;
		    // For an index such as -1 or 4, data stays null, so the method logs at verbose level
		    // and returns null rather than throwing.
		    default:
		    	Log.v(TAG, "error!!! ulMenuClass index is overflow");
		     break;
		  }
		  return data;
	}
}
