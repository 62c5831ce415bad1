/*
 * Reads little-endian values from a byte array through one cursor, which each read or skip moves
 * forward. Only readInt guards anything, and only against an empty array; other reads past the end
 * throw ArrayIndexOutOfBoundsException.
 */
package com.gardebex.soundbook;

public class MyBufferInputStream {
	private byte[] inputBuffer=null;
	private int offset=0;
	
	public MyBufferInputStream(byte[] buffer){
		inputBuffer=buffer;
	}
	//读取小端的4字节整型
	public int readInt(){
		int value=0;
		// An empty array yields 0 without moving the cursor; bytes FF FF FF FF give -1.
		if(inputBuffer.length!=0){
			value|=(inputBuffer[offset]&0x000000FF);
			value|=((inputBuffer[offset+1]&0x000000FF)<<8);
			value|=((inputBuffer[offset+2]&0x000000FF)<<16);
			value|=((inputBuffer[offset+3]&0x000000FF)<<24);
			offset+=4;
		}
		return value;
	}
	
	//读取两个字节
	public short  readshort(){
		short value=0;
		value|=((short)(inputBuffer[offset]&0x00FF));
		// Bytes 34 12 give 0x1234.
		value|=((short)((inputBuffer[offset+1]&0x00FF)<<8));
		offset+=2;
		return value;
	}
	
	//读取一个字节作为char
	public char readChar(){
		char value='\0';
		value|=((char)(inputBuffer[offset]&(0x00FF)));
		offset++;
		return value;
	}
	
	//读取固定字节数
	public byte[] readByte(int count){
		byte[] nResult = new byte[count];
		for(int i=0;i<count;i++){
			nResult[i]=inputBuffer[offset+i];
		}
		offset+=count;
		return nResult;
	}
	
	public void skip(int count){
		offset+=count;
	}
	public static int reverse(int x){
		// Swaps byte order, so 0x11223344 becomes 0x44332211; the masks drop the bits that the
		// signed shift copies in.
		x  = (x << 8)  & 0xff00ff00 | (x >> 8)  & 0x00ff00ff;   
		return (x << 16) | (x >> 16) & 0x0000ffff;   
	}
}
