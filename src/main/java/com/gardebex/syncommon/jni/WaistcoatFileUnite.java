/*
 * Plain record of one unite-file entry returned in lists by LibReader.getUniteFileInfo: a file
 * type, the name as raw bytes kept by reference, and an info address and length. Ints read 0 and
 * the name reads null until set.
 */
package com.gardebex.syncommon.jni;

public class WaistcoatFileUnite{
	private int fileType;
	private byte[] fileName;
	private int infoAddr;
	private int infoLen;   

	public void setFileType(int fileType){
		this.fileType = fileType;
	}

	public void setFileName(byte[] fileName){
		this.fileName = fileName;
	}

	public byte[] getFileName(){
		return fileName;
	}
	
	public void setInfoAddr(int infoAddr){
		this.infoAddr = infoAddr;
	}
	
	public int getFileType(){ 
		return fileType;
	}

	public int getInfoAddr(){ 
		return infoAddr;
	}
	
	public void setInfoLen(int infoLen){
		this.infoLen = infoLen;	
	}
	
	public int getInfoLen(){ 
		return infoLen;
	}
}
