package com.gardebex.hw.recognition;

public class HWRecogJni {
	static {
		// The native library loads when the class is first used. If it cannot be found, that first
		// use throws UnsatisfiedLinkError.
		System.loadLibrary("BBKHWRecog");
	}

	/**
	 * 方法说明：打开识别功能 参数说明： 汉字库路径 英文库路径 用户库路径
	 **/
	public native int open(String cnLibFileName, String enLibFileName,
			String enUserLibFileName);

	/**
	 * 方法说明：关闭识别功能
	 **/
	public native void close();

	/**
	 * 方法说明：设置识别模式 参数说明： 识别模式 0x1英文 0x2汉字 0x4数字 0x8符号 ，可以组合 符号模式子选项：
	 * 0全角符号 1全角特殊符号 2半角符号 3半角特殊符号
	 **/
	public native void setRecogMode(int recogMode, int symbolRecogTyep);

	/**
	 * 方法说明：获取识别结果 参数说明：笔画序列
	 **/
	public native short[] getResult(short[] stroke);

	public native short[] getNextBlockResult();

	public native void unicode2gb(byte[] result, byte[] gb);
}
