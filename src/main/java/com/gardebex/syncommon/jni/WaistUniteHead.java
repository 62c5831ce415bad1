/*
 * Holds one unite-file header returned by LibReader.getWaistUniteHead: a file ID, an attribute
 * word, a root address and length, and the start addresses of the menu index and menu titles. Each
 * field is a plain int with a setter and getter, reads 0 until set, and is stored without checks.
 */
package com.gardebex.syncommon.jni;

public class WaistUniteHead{
	private static String TAG = "WaistUniteHead";

	private int ulFileID;
	private int ulUniteAttr;                //单元化属性
	private int ulRootAddr;         
	private int ulRootLength;
	/**
	 * These are the same two start addresses that MenuHeader.getMenuNums subtracts to count
	 * entries, but this class derives no count from them.
	 */
	private int ulMenuIndexAddr;            //目录索引的起始地址
	private int ulMenuTitleAddr;            //目录文字的起始地址

	public void setFileID(int fileID){
		ulFileID = fileID;
	}

	public int getFileID(){
		return ulFileID;
	}                                         	

	public void setUniteAttr(int uniteAttr){
		ulUniteAttr = uniteAttr;
	}  

	public int getUniteAttr(){
		return ulUniteAttr;
	}    

	public void setRootAddr(int rootAddr){
		ulRootAddr = rootAddr;
	}  

	public int getRootAddr(){
		return ulRootAddr;
	}

	public void setRootLength(int rootLength){
		ulRootLength = rootLength;
	}

	public int getRootLength(){ 
		return ulRootLength;
	}

	public void setMenuIndexAddr(int menuIndexAddr){ 
		ulMenuIndexAddr = menuIndexAddr;
	}

	public int getMenuIndexAddr(){
		return ulMenuIndexAddr;
	}

	public void setMenuTitleAddr(int menuTitleAddr){
		ulMenuTitleAddr = menuTitleAddr;
	}

	public int getMenuTitleAddr(){
		return ulMenuTitleAddr;
	}
}
