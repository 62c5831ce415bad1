package com.gardebex.bookshelf;

/**
 * Maps network-module grade and subject codes to the file-side codes; filePath is there for when
 * the code alone is not enough.
 */
public interface OnConvertPropertyListener {

	/**
	 * 年级属性转换接口，由于网络模块的年级属性和面卡系统的年级属性不同，通过此接口，可转换
	 * 属性，达到统一
	 * 
	 * @param gradeNet
	 *            网络的年级
	 * @param filePath
	 *            文件地址,有时，难以确定文件的年级，可以根据地址去确定
	 * 
	 * @return
	 */
	public int gradeConvertNet2FileStyle(int gradeNet, String filePath);

	/**
	 * 科目属性转换接口，由于网络模块的科目属性和面卡系统的科目属性不同，通过此接口，可转换
	 * 属性，达到统一
	 * 
	 * @param subjectNet
	 *            网络的科目
	 * @param filePath
	 *            文件地址,有时，难以确定文件的科目，可以根据地址去确定
	 * 
	 * @return
	 */
	public int subjectConvertNet2FileStyle(int subjectNet, String filePath);
}
