/*
 * Static helpers for the binary menu and text data: little-endian integer reads, a four-byte
 * link-ID encoding that folds spare high bits into its last byte, file-name and header checks,
 * JPEG and Bitmap conversion, and GBK text extraction. The text routines scan byte streams the
 * same way: 0xFF 0xFF opens a control block whose length CvCtrlBytesNum works out, 0xFF 0xFE
 * starts a four-byte closing mark, a byte above 128 leads a two-byte character, and anything else
 * is one byte. CvFilterCtlWord and CvPhraseSelectKey strip control blocks from titles and keys.
 * getTitleBigFont first asks isNeedFilterSmallFont whether any font block is big, then
 * getBigFontWord keeps only the text inside big-font blocks. No state is shared between calls.
 */
package com.gardebex.english.menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.gardebex.syncommon.jni.InfoHeader;
import com.gardebex.syncommon.jni.LibReader;
import com.gardebex.syncommon.jni.PackHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SynTool {

	/**
	 * Reads nCount bytes little-endian: the loop starts at the last byte and shifts earlier ones
	 * in below it, so {0x34, 0x12} from 0 with count 2 gives 0x1234. Adding 256 after a negative
	 * byte turns Java's signed byte into its unsigned value. Null data or a count of 0 gives 0,
	 * and with more than four bytes only the four lowest-indexed bytes survive the shifts.
	 */
	public static int GetIntFromByteArray(byte[] data, int startPos, int nCount) {
		int nValue = 0;
		int nIntCount = startPos + nCount;
		if (data != null) {
			for (int i = nIntCount - 1; i >= startPos; i--) {
				nValue <<= 8;
				nValue += data[i];
				if (data[i] < 0) {
					nValue += 256;
				}
			}
		}
		return nValue;
	}

	/*************************************************
	 * 函  数  名: byteToInt 	 * 功  能: 将byte数组转换为int 	 * 输 入 参
	 * 数:  b: 要转换的byte数组 		start: 要转换的byte数组的下标 		length: 要转换的长度
	 * 
	 * 输 出 参  数: 转换后的int *************************************************/
	public static int byteToInt(byte[] b, int start, int length) {
		// Also little-endian: byte number index lands at bit index*8, so {0x01, 0x02} gives
		// 0x0201. The loop stops at length or at the end of b, whichever comes first, so a short
		// array yields only the bytes present; b must not be null. Every caller in this class
		// passes a length of 4, which fills the int exactly.
		int intValue = 0;
		int index = 0;
		for (; index + start < b.length; index++) {
			if (index < length) {
				intValue |= (b[start + index] & 0xFF) << (index << 3);
			} else {
				break;
			}
		}
		return intValue;
	}

	/**
	 * Copies four bytes from start, throwing if fewer remain, and clears bit 7 of each before the
	 * little-endian read. Bits 4 to 6 of the last byte stay in place rather than moving back to
	 * the first three bytes, so 0x85 0x80 0x80 0x90 gives 0x10000005 here but 0x85 from
	 * byteToLinkID.
	 */
	public static  int byteToLinkInt(byte[] b, int start) {
		byte byteBuf[] = new byte[4];
		System.arraycopy(b, start, byteBuf, 0, 4);
		byteBuf[0] &= 0x7F;
		byteBuf[1] &= 0x7F;
		byteBuf[2] &= 0x7F;
		byteBuf[3] &= 0x7F;

		return byteToInt(byteBuf, 0, 4);
	}

	/*************************************************
	 * 函  数  名: byteToLinkID 	 * 功  能: 将byte数组转换为整型linkid 	 * 输 入 参
	 * 数:  b: 要转换的byte数组 		start: 要转换的byte数组的下标 * 输 出 参  数: 转换后的linkid *************************************************/
	public static int byteToLinkID(byte[] b, int start) {
		// Throws if fewer than four bytes follow start.
		byte byteBuf[] = new byte[4];
		System.arraycopy(b, start, byteBuf, 0, 4);
		// Each of the first three bytes keeps its low 7 bits and takes bit 7 from the last byte:
		// bit 4 for byte 0 (shift 3), bit 5 for byte 1 (shift 2), bit 6 for byte 2 (shift 1). The
		// last byte keeps only its low nibble, giving a 28-bit value. Example 0x85 0x80 0x80 0x90:
		// bit 4 of 0x90 is set, so byte 0 becomes 0x85 and the result is 0x85.
		byteBuf[0] = (byte) ((byteBuf[0] & 0x7f) | ((byteBuf[3] << 3) & 0x80));
		byteBuf[1] = (byte) ((byteBuf[1] & 0x7f) | ((byteBuf[3] << 2) & 0x80));
		byteBuf[2] = (byte) ((byteBuf[2] & 0x7f) | ((byteBuf[3] << 1) & 0x80));
		byteBuf[3] &= 0x0f;

		return byteToInt(byteBuf, 0, 4);
	}

	/*************************************************
	 * 函  数  名: linkIdToByte 	 * 功  能: 将整型linkid转换为byte数组 	 * 输 入 参
	 * : linkid: 要转换的linkid 				 	 * 输 出 参  数: 转
	 * 换后的byte数组 *************************************************/
	public static byte[] linkIdToByte(int link_id) {
		// Inverse of byteToLinkID for values below 2^28: every output byte gets bit 7 set, and the
		// displaced bit 7 of each of the three low bytes is kept in bits 4, 5 and 6 of the last
		// byte. Example 0x85: bytes 0x85 0x80 0x80, then 0x80 | 0x10 = 0x90.
		byte byteBuf[] = new byte[4];
		byteBuf[0] = (byte) ((link_id & 0xff) | 0x80);
		byteBuf[1] = (byte) (((link_id >> 8) & 0xff) | 0x80);
		byteBuf[2] = (byte) (((link_id >> 16) & 0xff) | 0x80);
		byteBuf[3] = (byte) ((link_id >> 24) | (0x80) | ((link_id & 0x80) >> 3)
				| ((link_id >> 8) & 0x80) >> 2 | ((link_id >> 16) & 0x80) >> 1);
		return byteBuf;
	}	
	/*************************************************
	 * 函  数  名: getLinkId 
	 * 功  能: 获取LinkId，非同步文件则返回-1 
	 * 输 入 参 数:  data: 文件头数据 
	 * 输 出 参  数:
	 *  -1: 表示非同步文件 
	 *  其它值: LinkId *************************************************/
	public static int  getLinkId(byte[] data) {
		// Returns -1 unless data starts with the four-byte signature tested below. On a match, the
		// link ID is decoded from bytes 8 to 11, so data must then hold at least 12 bytes, and at
		// least 4 in any case.
		int linkId = -1;
		if (data[0] == (byte) 0xff && data[1] == (byte) 0xff
				&& data[2] == (byte) 0x85 && data[3] == (byte) 0x80) {
			linkId = byteToLinkID(data, 8);
		}

		return linkId;
	}

	/*************************************************
	 * 函  数  名: getFileType 	 * 功  能: 获取文件类型(目前只支持函授),非同步文件则返回-1 	 * 
	 * 输 入 参 数:  fileName: 文件名 	 * 输 出 参  数: -1: 表示非同步文件 	 *
	 * *************************************************/
	public static int getFileType(String fileName) {
		// Only the .hsr suffix, in any letter case, maps to type 1; a null name throws.
		int type = -1;
		if (fileName.toLowerCase().endsWith(".hsr")) {
			type = 1;
		}
		return type;
	}

	/**
	 * 说明：将bitmap转换为byte数组。
	 * 
	 * @param bm
	 *            图片的bitmap格式
	 * @return byte[]图片的byte[]格式
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		// JPEG at quality 100; JPEG stores no alpha channel, so any transparency in bm is lost.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 说明：将byte数组转换为bitmap。
	 * 
	 * @param buffer
	 *            图片的byte[]格式
	 * @return Bitmap图片的bitmap格式
	 */
	public static Bitmap Bytes2Bimap(byte[] buffer) {
		// Null or empty input short-circuits to null; BitmapFactory also returns null for data it
		// cannot decode.
		if (buffer == null || buffer.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
	}

	/**
	 * Same case-insensitive .hsr test as getFileType, given as a boolean.
	 */
	public static boolean isFileSupportSearch(String pathName) {
		boolean isSupport = false;
		if (pathName.toLowerCase().endsWith(".hsr")) {
			isSupport = true;
		}
		return isSupport;
	}

	/**
	 * Grades 1 to 5 give true. Grade 6 with no annex grade info gives true unless the GBK file
	 * name from the pack header contains the marker tested below. Any other grade, such as 0, 7,
	 * or 6 with annex info, gives false. Grade 6 also stays true when the pack header cannot be
	 * read.
	 */
	public static boolean isSynJuniorData(InfoHeader infoBlock, String pathName) {
		boolean result = true; // 返回值
		int grade = infoBlock.getUlGrade(); // 提取年级
		if (grade < 1 || grade > 5) { // 判断年级值
			// 年级是6且无附加年级信息,属于初中卷
			if (grade == 6 && infoBlock.getUlAnnexGradeInfo() == 0) {
				String insideName = null;
				LibReader libReader = new LibReader();
				PackHeader packHeader = libReader.getPackHeader(pathName);
				if (packHeader != null) { // 提取内部文件名
					try {
						// If GBK is unsupported, insideName stays null and the marker test is
						// skipped, leaving the result true.
						insideName = new String(packHeader.ucFileName, "GBK"); // 内部文件名
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// 判断是不是“五四制”
					if (insideName != null && insideName.contains("\u4e94\u56db")) {
						result = false;
					}

				}

			} else {
				result = false;
			}
		}
		return result;
	}

//--------------------------------------------------------------------------------------------//
//
//  函数：com_byteToDec
//  功能：将BYTE转换成整数
//  输入：
//  	b-字节值
//  输出：
// 	    整数值
//--------------------------------------------------------------------------------------------//
	public static int com_byteToDec(byte b) {
		// Masking undoes sign extension, so (byte)0xFF gives 255 rather than -1.
		return (b & 0xFF);
	}
//--------------------------------------------------------------------------------------------//
//
//  函数：CvPhraseSelectKey
//  功能：根据选择串转换成关键字
//  输入：
//  	keyBuf-选择串
//  输出：
// 	    关键字 
//--------------------------------------------------------------------------------------------//
public static String CvPhraseSelectKey( byte[] keyBuf)
{
    // Collects at most eight ASCII letters into a GBK string. A control block opened by 0xFF 0xFF
    // is skipped by its computed length, a 0xFF 0xFE mark by four bytes, any other 0xFF pair by
    // two, and two-byte characters as a pair. Digits, spaces and 0x80 are dropped one byte at a
    // time. Example: 'a1B c' gives 'aBc'; input without letters gives an empty string, and null
    // gives null.
    int keyBufLen = 0;

    byte[] keybyte = new byte[8];
    int id = 0;
    int iVal=0;
    int i=0;
    if( keyBuf!=null)
    {
        keyBufLen = keyBuf.length;

        while( i < keyBufLen)
        {
            iVal=com_byteToDec(keyBuf[i]);

            if(iVal>128) {
                if(keyBuf[i] == (byte)0xFF) {
                    if(i + 1 < keyBufLen && keyBuf[i+1] == (byte)0xFF ) {
                        // i + 1 is inside keyBuf here, so CvCtrlBytesNum returns at least 2 and
                        // the scan always advances.
                        i = i +CvCtrlBytesNum( keyBuf, i);
                    }
                    else if(i + 1 < keyBufLen && keyBuf[i+1] == (byte)0xFE) {
                        i += 4;
                    }
                    else {
                        i += 2;
                    }
                    // 抵消循环末尾的自增
                    i--;
                }
                else {
                    // A lead byte above 128 other than 0xFF starts a two-byte character: this step
                    // plus the loop's own i++ skips both bytes.
                    i++;
                }
            }
            else if( (iVal >= 65 && iVal <= 90)
                     ||( iVal >= 97 && iVal <= 122))
            {
                // Letters past the eighth are ignored, but the scan runs on to the end.
                if (id < keybyte.length) {
                    keybyte[id++] = keyBuf[i];
                }
            }
            i++;
        }
        String keyStr = null;
        try {
            keyStr = new String(keybyte, 0, id, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return  keyStr;
    }
    else{
        return null;
    }

}
//--------------------------------------------------------------------------------------------//
//
//  函数：CvIsChoiceQuestion
//  功能：题目是否是选择题
//  输入：
//  	数据类型
//  输出：
// 	    布尔值
//--------------------------------------------------------------------------------------------//
public static Boolean CvIsChoiceQuestion(int dataType)
{
    // Types 201 to 299 and 301 to 399 are reduced by 200 or 300 to their main type; 200 and 300
    // themselves are not. Main types 3, 4, 5 and 22 count as choice questions, so 304 and 222 give
    // true, while 300 stays 300 and gives false.
    int mainType=0;

    if(dataType>200 && dataType<300)
    {
        mainType=dataType-200;
    }
    else if(dataType>300 && dataType<400)
    {
        mainType=dataType-300;
    }
    else
    {
        mainType=dataType;
    }

    if((mainType>=3)&&(mainType<=5))//3,4,5
    {
        return true;
    }
    else if(mainType==22)//22
    {
        return true;
    }
    else
    {
        return false;
    }
}

//--------------------------------------------------------------------------------------------------//
//
//   函数：getTitleBigFont
//   功能：封装函数，得到只有大字号内容
//   输入：
//   		src：原字符数组
//   输出：
//   		String类型（只有标题里有大字号里边的内容）
//--------------------------------------------------------------------------------------------------//
	public static String getTitleBigFont(byte[] src) {
		String title = null;
		if (src != null) {
			// getBigFontWord never writes more bytes than it reads; the four spare bytes keep its
			// free-space stop from cutting the text short.
			byte[] dst = new byte[src.length + 4];
			int dstLen = getBigFontWord(src, dst, dst.length);

			try {
				// Only the dstLen bytes written are decoded; if GBK is unsupported, title stays
				// null.
				title = new String(dst, 0, dstLen, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return title;
	}

	/**
	 * Copies text from src to dst with control blocks and 0xFF 0xFE marks removed and leading
	 * spaces dropped. A space counts as leading until the first byte is written, even after a
	 * skipped control block. Returns the number of bytes written, or 0 when either buffer is null.
	 */
	public static int CvFilterCtlWord(byte[] src, byte[] dst, int MaxBufLen) {
		int srcLen = 0;
		int ctlLen = 0;
		int iCnt = 0;
		int iLen = 0;

		int iVal = 0;
		int isContinueFlag = 0;

		// Two bytes of MaxBufLen are held back, and with MaxBufLen of 2 or less iLen stays 0 and
		// nothing is copied. The limit is checked only at the loop top, and a two-byte character
		// writes two bytes. So MaxBufLen 10 stops after 8 bytes, or 9 if the last was a pair.
		if (MaxBufLen > 2) {
			iLen = MaxBufLen - 2;
		}

		if (src == null || dst == null) {
			return 0;
		}
		srcLen = src.length;

		while ((ctlLen < srcLen) && (iCnt < iLen)) {
			isContinueFlag = 0;

			if ((src[ctlLen] == (byte) 0xFF) && (ctlLen + 1 < srcLen)
					&& (src[ctlLen + 1] == (byte) 0xFF)) {
				ctlLen = ctlLen + CvCtrlBytesNum(src, ctlLen);
				isContinueFlag = 1;
			} else if ((src[ctlLen] == (byte) 0xFF) && (ctlLen + 1 < srcLen)
					&& (src[ctlLen + 1] == (byte) 0xFE)) {
				ctlLen += 4;
				isContinueFlag = 1;
			} else {
				iVal = com_byteToDec(src[ctlLen]);
				// Any byte above 128 that is not a control start, including a lone 0xFF, is copied
				// together with the byte after it. At the end of src, only the lead byte is
				// copied.
				if (iVal > 128) {
					// Double-Bytes char
					dst[iCnt++] = src[ctlLen++];
					if (ctlLen < srcLen) {
						dst[iCnt++] = src[ctlLen++];
					}
					isContinueFlag = 1;
				} else {
					// Spaces are dropped only while nothing has been written, which trims the
					// front of the text.
					if (iVal == 0x20 && iCnt == 0) {
						ctlLen++;
						isContinueFlag = 1;
					}
				}
			}

			// isContinueFlag stays 0 only for ordinary bytes up to 128, so each pass consumes at
			// least one byte.
			if ((isContinueFlag == 0) && (ctlLen < srcLen)) {
				// Single-Byte char
				dst[iCnt++] = src[ctlLen++];
			}

		}

		return iCnt;

	}

	// 检查文件是否存在
	public static boolean isFileExist(String filePath) {
		// Gives false whenever external storage is not mounted, whatever filePath points to, and
		// false for a null path; otherwise File.exists decides.
		boolean mIsExist = false;
		boolean mIsSDCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// 如果SDCard不存在则直接返回false
		if (mIsSDCardExist) {
			if (filePath != null) {
				File mFile = new File(filePath);
				mIsExist = mFile.exists();
			}
		}
		return mIsExist;
	}

	// 判断是否支持的类型
	public static boolean isSupportType(String type) {
		// A null type counts as supported. Comparison ignores letter case and expects the
		// extension without its dot, so 'ZIP' passes and '.zip' does not.
		return (type == null || type.toLowerCase().equals("ipa")
				|| type.toLowerCase().equals("hsr")
				|| type.toLowerCase().equals("ptr")
				|| type.toLowerCase().equals("rar") || type.toLowerCase()
				.equals("zip"));
	}

//-----------------------------------------------------------------------------------------------------//
//
// 函数：CvCtrlBytesNum
// 功能：检查字符的控制字节的个数
// 输入：
// 		data：字符数组
// 		pos：起始位置
// 输出：
// 		int（控制字的个数）
//-----------------------------------------------------------------------------------------------------//
	private static int CvCtrlBytesNum(byte[] data, int pos) {
		// pos is expected at a 0xFF 0xFF opener. A block is four bytes, plus four more for each
		// unit the third byte exceeds 128: a third byte of 0x83 (131) gives 4 + 3*4 = 16, and 128
		// or less gives 4. When the third byte lies past the end, the rest of the array is
		// returned so the caller's scan ends. Null data gives 0.
		int nums = 0;

		if (data != null) {
			int dataLen = data.length;
			if ((pos + 2) < dataLen) {
				int val = com_byteToDec(data[pos + 2]);
				if (val > 128) {
					nums = (val - 128) << 2;
				}
				nums += 4;
			} else {
				nums = dataLen - pos;
			}
		}
		return nums;
	}

//-----------------------------------------------------------------------------------------------------//
//
// 函数：isBigFontSize
// 功能：判断是否是大字号
// 输入：
// 		src：字符数组
//		pos：起始位置
// 输出：
// 		大字号返回 (字体类型 << 16) | 字体大小， 小字号返回0
//
//-----------------------------------------------------------------------------------------------------//
	private static int isBigFontSize(byte[] src, int pos)

	{

		// 字体大小
		int fontSize;
		// 字体类型
		int fontType;

		// Needs 16 bytes from pos, else 0; callers pass the position just after the four-byte
		// opener. Font size and type are link IDs at pos+8 and pos+12, and the font is big when
		// the size exceeds 16 or the type is 1 or 3. Example: size 24, type 0 gives 24; size 12,
		// type 3 gives (3 << 16) | 12 = 196620; size 16, type 0 gives 0.
		int reVal = 0;

		if (src == null || pos < 0 || pos + 16 > src.length) {
			return 0;
		}

		fontSize = SynTool.byteToLinkID(src, pos + 8);
		fontType = SynTool.byteToLinkID(src, pos + 12);

		// 断定字号类型
		if ((fontSize > 16) || (fontType == 3) || (fontType == 1)) {
			reVal = fontType << 16 | fontSize;
		} else {
			reVal = 0;
		}

		return reVal;
	}

//-----------------------------------------------------------------------------------------------------//
//
// 函数：isNeedFilterSmallFont
// 功能：判断是否需要过滤小字号内容
// 输入：
// 		src：字符数组
// 输出：
// 		needFilter 如果需要过滤小字号返回1，否则返回0
//
//-----------------------------------------------------------------------------------------------------//
	private static int isNeedFilterSmallFont(byte[] src) {
		// Walks src with the same token rules as getBigFontWord and returns 1 at the first 0xFF
		// 0xFF 0x88 0x80 block whose font data isBigFontSize rates big. With no such block, or
		// null src, it returns 0, which makes getBigFontWord keep all text.
		int srcLen = 0;
		int ctlLen = 0;
		int needFilter = 0;
		int iRet = 0;

		if (src != null) {
			srcLen = src.length;
			while (ctlLen < srcLen) {
				if ((src[ctlLen] == (byte) 0xFF) && (ctlLen + 1 < srcLen)
						&& (src[ctlLen + 1] == (byte) 0xFF)) {
					if (ctlLen + 3 < srcLen && src[ctlLen + 2] == (byte)0x88 && src[ctlLen + 3] == (byte)0x80)
                        {
                            iRet=isBigFontSize(src,ctlLen + 4);
                            if(iRet>0)
                            {
                                needFilter=1;
                                break;
                            }
                        }


					// Other control blocks, and font blocks rated small, are skipped whole.
					ctlLen = ctlLen + CvCtrlBytesNum(src, ctlLen);
				}
				else if ((src[ctlLen] == (byte) 0xFF) && (ctlLen + 1 < srcLen)
						&& (src[ctlLen + 1] == (byte) 0xFE)) {
					ctlLen += 4;
				} else {
					if (com_byteToDec(src[ctlLen]) > 128) {
						// Double-Bytes char
						ctlLen++;
					}
					// Single-Byte char
					ctlLen++;
				}

			}
		}

		return needFilter;
	}

//--------------------------------------------------------------------------------------------------//
//
//   函数：getBigFontWord
//   功能：得到只有大字号内容
//   输入：
//   		src：原字符数组
//			dstBuflen：目标缓冲区长度
//   输出：
// 		dst：目标字符数组
//
//--------------------------------------------------------------------------------------------------//

	private static int getBigFontWord(byte[] src, byte[] dst, int dstBuflen) {

		// With no big-font block, flagIn starts at 1 and every text byte is copied, minus control
		// blocks. Otherwise, flagIn counts open big-font blocks, and text is copied only while it
		// is above 0.
		int srcLen = 0; // 字符数组长度
		int ctlLen = 0; // 当前读取位置
		int iCnt = 0;
		// 保存进入大字号的堆栈
		int[] FontStack = new int[64];
		// FontStack holds each open font block's isBigFontSize result, so the matching 0xFF 0xFE
		// closer knows whether to decrement flagIn. It doubles when nesting outgrows it.
		int stackIndex = 0;
		// 是否需要过滤小字号
		int needFilter = 0;

		// flagIn:是否进入大字号
		int flagIn = 0;
		int iRet = 0;

		for (iRet = 0; iRet < FontStack.length; iRet++) {
			FontStack[iRet] = 0;
		}

		if (src != null) {
			srcLen = src.length;

			// 通知是否过滤小字号
			needFilter = isNeedFilterSmallFont(src);
			if (needFilter==1) {
				flagIn = 0; // 0:不进入大字号，大字号才输出
			} else {
				flagIn = 1; // 直接输出
			}

			while (ctlLen < srcLen) {
				if ((src[ctlLen] == (byte) 0xFF) && (ctlLen + 1 < srcLen)
						&& (src[ctlLen + 1] == (byte) 0xFF)) {
					if ((needFilter == 1) && (ctlLen + 3 < srcLen)
							&& src[ctlLen + 2] == (byte) 0x88
							&& src[ctlLen + 3] == (byte) 0x80) {
						iRet = isBigFontSize(src, ctlLen + 4);
						if (stackIndex >= FontStack.length) {
							FontStack = Arrays.copyOf(FontStack, FontStack.length * 2);
						}
						FontStack[stackIndex++] = iRet;
						if (iRet > 0) {
							flagIn++; // 进入大字号
						} else { // 进入小字号前只有 字号输出标记，以此结束 字号输出块

							// A small-font opener stops copying, and once any text is captured it
							// ends the scan, so only the first big-font run is returned. Example:
							// big opener, 'AB', closer, small opener, 'cd' returns 2 for 'AB'.
							flagIn = 0;
						    if(iCnt>0)
                                return iCnt;
						}

					}
					ctlLen = ctlLen + CvCtrlBytesNum(src, ctlLen);
				}
				// 控制结束标记
				else if ((src[ctlLen] == (byte) 0xFF) && (ctlLen + 1 < srcLen)
						&& (src[ctlLen + 1] == (byte) 0xFE)) {
					if ((needFilter == 1) && (ctlLen + 3 < srcLen)
							&& src[ctlLen + 2] == (byte) 0x88
							&& src[ctlLen + 3] == (byte) 0x80) {
						// A closer with an empty stack changes nothing. Popping a big entry ends
						// that run, and copying goes on only if an enclosing big block keeps
						// flagIn above 0.
						if (stackIndex > 0) {
							stackIndex--;
							if (FontStack[stackIndex] > 0) // 出大字号
							{
								flagIn--;

							}
							FontStack[stackIndex] = 0;
						}
					}
					ctlLen += 4;
				} else {
					// Two-byte characters are copied whole while flagIn is above 0; a lead byte at
					// the very end is copied alone and ends the loop.
					if (com_byteToDec(src[ctlLen]) > 128) {
						// Double-Bytes char
						if (flagIn > 0) {
							dst[iCnt++] = src[ctlLen];
						}
						ctlLen++;
						if (ctlLen >= srcLen) {
							break;
						}
					}
					if (flagIn > 0) {
						dst[iCnt++] = src[ctlLen];
					}
					// Single-Byte char
					ctlLen++;
					// Stops once fewer than five bytes of dst remain free. The check comes after a
					// whole character, so a pair is never split.
					if ((iCnt + 4 >= dstBuflen)) {
						break;
					}
				}
			}
		}

		return iCnt;
	}
}
