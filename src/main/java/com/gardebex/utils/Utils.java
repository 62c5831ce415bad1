/*
 * Static helpers used across the app: trimming file names and paths, formatting byte sizes and
 * speeds, converting bitmaps, drawables and bytes, checking and opening the network, showing
 * toasts, and reading device and package details. Most methods stand alone, but three pieces of
 * state are shared by every caller. mToast lets each showTip replace the toast on screen, and
 * isFastDoubleClick updates lastClickTime on each call. FileList's static list is filled
 * recursively by both refresh methods and handed out by getFilelist until clearFilelist swaps in a
 * new one.
 */
package com.gardebex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.gardebex.bbksn.BBKSn;
import com.gardebex.dm.util.DownloadManagerPro;
import com.gardebex.global.Constants;
import com.gardebex.personal.database.GetDataApi;
import com.gardebex.DASpider.entity.PersonalInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Last toast shown by showTip, kept so the next call can cancel it.
     */
    private static Toast mToast = null;
    /**
     * 处理HSR文件名前面16位数字及算符
     * @param name
     */
    public static String preDealHsrFileName(String name){
    	String nameDealed="";
    	// The greedy pattern removes everything from the first "(V" or "(v" to the last ")":
    	// "abc(V1.2)def" gives "abcdef", "a(v1)b(x)c" gives "ac", and with no match the name is
    	// returned as is.
    	Pattern pt = Pattern.compile("\\(V.*\\)",Pattern.CASE_INSENSITIVE);
    	Matcher m = pt.matcher(name);
    	if(m.find()){
    		int findStart = m.start();
    		int findEnd = m.end();
    		if(findStart > 0)
    			nameDealed+=name.substring(0,findStart);
    		if(findEnd<name.length())
    		    nameDealed+=name.substring(findEnd,name.length());
    	}else{
    		nameDealed = name;
    	}
    	return nameDealed;
    }
    
    /**
     * 
     * 功能说明:通过年级获取学段。
     * 注意事项:无
     * 
     * @param context
     * @param gradeTitle
     * 
     */
    public static int getSchoolTypeIntByGrade(final Context context,final String gradeTitle){
    	final String TYPE_PRIMARY = "1";
    	final String TYPE_JUNIOR = "2";
    	final String TYPE_SENIOR = "4";
    	// Codes are 1 primary, 2 junior, 4 senior, tried in that order, so a title in more than
    	// one list takes the first; a null context or title, or no match, gives 2.
    	int schoolTypeInt = Integer.valueOf(TYPE_JUNIOR);
    	
    	if(context != null && gradeTitle != null){
    		//小学
    		boolean isMatch = isMatchedGrade(context, TYPE_PRIMARY, gradeTitle);
    		if(isMatch == true){
    			schoolTypeInt =Integer.valueOf(TYPE_PRIMARY);
    		}else{
    			//初中
    			isMatch = isMatchedGrade(context, TYPE_JUNIOR, gradeTitle);
    			if(isMatch == true){
    				schoolTypeInt = Integer.valueOf(TYPE_JUNIOR);
    			}else{
    				//高中
    				isMatch = isMatchedGrade(context, TYPE_SENIOR, gradeTitle);
    				if(isMatch == true){
    					schoolTypeInt = Integer.valueOf(TYPE_SENIOR);
    				}else{
    					//匹配不到，设置为初中
    					schoolTypeInt = Integer.valueOf(TYPE_JUNIOR);
    				}
    			}
    		}
    		
    	}
    	
    	return schoolTypeInt;
    }
    
    /**
    * 
    * 功能说明:匹配年级对应的学段
    * 
    * @param context
    * @param schoolType
    * @param gradeTitle
    * 
    */
    public static boolean isMatchedGrade(final Context context,final String schoolType,final String gradeTitle){
    	HashMap<String, String> gradeMap = GetDataApi.getGradeNameMapBySchoolType(context , schoolType);
    	ArrayList<String> allGradeName = GetDataApi.convertValueToListFromMap(gradeMap);
    	for(String temp : allGradeName){
    		// Exact, case-sensitive match against the names GetDataApi gives for this school type.
    		if(gradeTitle.equals(temp)){
    			return true;
    		}
    	}
    	
    	return false;
    }
	
    /**
     * 计算百分比
     * @param currentSize
     * @param totalSize
     */
    public static String getPercent(long currentSize,long totalSize){
    	// Both sizes are narrowed to int before DownloadManagerPro builds the text.
    	return DownloadManagerPro.getNotiPercent((int)currentSize, (int)totalSize);
    }

    /**
    * 功能说明:无网络作点击事件
    * 注意事项:无
    * 
    * @param context
    * 
    */
   public static boolean noNetworkClickHit(final Context context){
		boolean result = false;
		// True, after a toast, when no network is connected, so a click handler can stop on true.
		if(!isNetworkAvailable(context)){
			Toast.makeText(context, "请连接到Wifi网络", Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
   }

	// byte[]转成Bitmap
	public static Bitmap Bytes2Bimap(byte[] b) {
		// An empty array gives null, as do bytes BitmapFactory cannot decode.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	// Bitmap 转换成 byte[]
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect and alpha is kept.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
		// The bitmap takes the drawable's intrinsic size, so both must be positive; a non-opaque
		// drawable gets ARGB_8888 to keep alpha, an opaque one the smaller RGB_565.
		Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static String replaceHtml(String objString) {
		// The lazy .+? ends each match at the first ">", so "<b>hi</b>" gives "hi"; a tag split
		// over lines stays, and "a < b > c" loses "< b >".
		String regEx = "<.+?>"; // 表示标签
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(objString);
		String s = m.replaceAll(""); // 经过正则表达式处理后的字符串
		return s;
	}

	/**
	 * 获取系统当前时间YYYY-MM-DD HH:MM:SS
	 */
	public static String getSystemDate() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * 
	 * 将字符串转化为 xxKb/s
	 * @param object
	 * 
	 */
	public static String getSpeed(String object) {

		float s = 0;
		try {
			s = Float.parseFloat(object);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return object;
		}
		// The input is bytes per second: "1536" gives 1536 / 1024 = 1.5, shown as "1.5Kb/s", and
		// "2048" as "2Kb/s"; thousands are grouped and at most two decimals kept.
		float speedInt = s / 1024;
		
		String temp = new DecimalFormat("###,###,###.##").format(speedInt);

		String result = temp+"Kb/s";
		return result;
		
	}

	public static int getGradeType(String string) {
		// Only "小学" gives 1; any other text gives 2.
		return string.equalsIgnoreCase("小学") ? 1 : 2;
	}

	public static class FileList {

		/**
		 * Shared by both refresh methods; getFilelist hands out this list itself, and
		 * clearFilelist replaces it, so a list taken earlier keeps its old entries.
		 */
		private static List<String> filelist = new ArrayList<String>();
		public static String pathName = "";
		public static String pathEX = "";

		public static void refreshFileList(String strPath) {
			File dir = new File(strPath);
			File[] files = dir.listFiles();

			if (files == null) {
				return;
			}

			nextFile:
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					// Subfolders are walked depth first, so their files land before later files of
					// this folder; order within a folder is whatever listFiles returns.
					refreshFileList(files[i].getAbsolutePath());
				} else {
					String strFileName = files[i].getAbsolutePath();
					// The name keeps its leading "/", so "/sd/a/x.hsr" gives "/x.hsr"; same-named
					// files in different folders count as duplicates.
					String fileName = strFileName.substring(strFileName.lastIndexOf("/"), strFileName.length());
					System.out.println("---fileName" + fileName);
					System.out.println("---pathName" + pathName);
					for (String path : filelist) {
						String pathStr = path.substring(path.lastIndexOf("/"), path.length());
						System.out.println("---pathStr" + pathStr);
						// A name already in the list skips this file; the rest of the folder is
						// still scanned.
						if (pathStr.equals(fileName))
							continue nextFile;
					}

					// Text from the path's last dot, compared without case; with no dot it is
					// empty and matches nothing.
					String fileEx = strFileName.lastIndexOf(".") < 0 ? "" : strFileName.substring(strFileName.lastIndexOf("."));

					// && binds tighter than ||, so the contains and length tests guard only .hsr,
					// .ipa, .twe, .psm and .tia, while .ptr, .blm and .swf are added on extension
					// alone.
					if ((!filelist.contains(strFileName) && files[i].getAbsolutePath().length() > 0) && (".hsr".equalsIgnoreCase(fileEx)
							|| ".ipa".equalsIgnoreCase(fileEx) || ".twe".equalsIgnoreCase(fileEx)
							|| ".psm".equalsIgnoreCase(fileEx) || ".tia".equalsIgnoreCase(fileEx))
							|| ".ptr".equalsIgnoreCase(fileEx) || ".blm".equalsIgnoreCase(fileEx)
							|| ".swf".equalsIgnoreCase(fileEx)) {
						filelist.add(files[i].getAbsolutePath());
					}

				}

			}
		}

		public static void refreshFileSwfList(String strPath) {
			File dir = new File(strPath);
			File[] files = dir.listFiles();

			if (files == null) {
				return;
			}

			nextFile:
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					refreshFileSwfList(files[i].getAbsolutePath());
				} else {
					String strFileName = files[i].getAbsolutePath();
					String fileName = strFileName.substring(strFileName.lastIndexOf("/"), strFileName.length());
					// Same name check as refreshFileList, so a .swf whose name was collected there
					// is skipped here.
					for (String path : filelist) {
						String pathStr = path.substring(path.lastIndexOf("/"), path.length());
						if (pathStr.equals(fileName))
							continue nextFile;
					}

					String fileEx = strFileName.lastIndexOf(".") < 0 ? "" : strFileName.substring(strFileName.lastIndexOf("."));

					if (".swf".equalsIgnoreCase(fileEx)) {
						filelist.add(files[i].getAbsolutePath());
					}

				}

			}
		}

		public static List<String> getFilelist() {
			return filelist;
		}

		public static void clearFilelist() {
			filelist = new ArrayList<String>();
		}
	}

	// 将字符串转换为long
	public static long changeStrToLong(String unit) {

		// The unit letter is looked up in upper case in the order G, M, K, B, and the number is
		// the text before it: "1.5M" gives 1.5 * 1048576 + 0.5, cut to 1572864, and "10 KB" gives
		// 10240, since K comes before B. No such letter gives 0; a non-numeric prefix throws
		// NumberFormatException.
		String units = unit.toUpperCase();
		long getfinalUnit = 0;
		int pos = -1;

		if (-1 != (pos = units.indexOf('G'))) {
			Float temp = Float.parseFloat(unit.substring(0, pos));
			getfinalUnit = (long) (temp * 1024 * 1024 * 1024 + 0.5f);
		} else if (-1 != (pos = units.indexOf('M'))){
			Float temp = Float.parseFloat(unit.substring(0, pos));
			getfinalUnit = (long) (temp * 1024 * 1024 + 0.5f);
		} else if (-1 != (pos = units.indexOf('K'))){
			Float temp = Float.parseFloat(unit.substring(0, pos));
			getfinalUnit = (long) (temp * 1024 + 0.5f);
		}else if (-1 != (pos = units.indexOf('B'))) {
			Float temp = Float.parseFloat(unit.substring(0, pos));
			getfinalUnit = (long) (temp + 0.5f);
		}
		return getfinalUnit;
		
	}

	// 判断是否是快速连续点击
	private static long lastClickTime;

	/**
	 * 
	 * @param time 设置时间间隔 
	 */
	public static  boolean isFastDoubleClick(long time) {
		long time2 = System.currentTimeMillis();
		long timeD = time2 - lastClickTime;
		// With time 500, a call at 1300 ms after one at 1000 ms gives 300, so true; each call
		// records its time, so taps each under 500 ms apart keep returning true, and a gap of 0 or
		// less returns false.
		if ( 0<timeD && timeD< time) {
			lastClickTime = time2;
			return true;
		}
		lastClickTime = time2;
		return false;
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = mgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 跳转到系统网络设置窗口
	 */
	public static void skipWifiSettingAndOpenWifi(Context mContext) {

		/* 直接跳WIFI设置界面 */
		mContext.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
		/* 直接开WIFI */
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// Enabling Wi-Fi needs the CHANGE_WIFI_STATE permission; the settings screen has already
		// been started.
		wm.setWifiEnabled(true);
	}

	/**
	 * 删除文件指定路径的文件
	 * 
	 * @param dlepath
	 *            文件的绝对路径
	 * @return true
	 * @throws Exception
	 */
	public static boolean deletefile(String dlepath) throws Exception {

		File file = new File(dlepath);

		System.out.println(" 删除路径 " + dlepath);
		// 当且仅当此抽象路径名表示的文件存在且 是一个目录时，返回 true
		if (!file.isDirectory()) {
			// Any path that is not a directory, even a missing one, lands here; the delete result
			// is not checked.
			file.delete();
			System.out.println(" 单个文件，删除文件成功 ");
		} else if (file.isDirectory()) {
			String[] filelist = file.list();
			for (int i = 0; i < filelist.length; i++) {
				File delfile = new File(dlepath + File.separator + filelist[i]);
				if (!delfile.isDirectory()) {
					delfile.delete();
					System.out.println("删除文件成功");
				} else if (delfile.isDirectory()) {
					deletefile(dlepath + File.separator + filelist[i]);
				}
			}
			System.out.println(file.getAbsolutePath() + "删除成功");
			// The folder goes last because File.delete removes only an empty directory; true is
			// returned whatever the deletes did.
			file.delete();
			return true;
		}
		return true;
	}

	// 将字符串长度转换为固定格式
	// 1024b ---->1KB
	public static String SizeLongToStr(long length) {
		String sizeStr = "";
		// Each step divides by 1024 and rounds to one decimal: 1536 gives "1.5KB", 500 gives
		// "500.0B" as a float is printed, and gigabytes end in "G".
		if ((float) length < 1024) {
			sizeStr = (float) length + "B";
		} else if ((float) length < 1024 * 1024) {
			float temp = (float) length / 1024;
			temp = (float) Math.round(temp * 10) / 10;
			sizeStr = temp + "KB";
		} else if ((float) length < 1024 * 1024 * 1024) {
			float temp = (float) length / 1024 / 1024;
			temp = (float) Math.round(temp * 10) / 10;
			sizeStr = temp + "MB";
		} else {
			float temp = (float) length / 1024 / 1024 / 1024;
			temp = (float) Math.round(temp * 10) / 10;
			sizeStr = temp + "G";
		}
		return sizeStr;
	}

	/**
	 * 截取路径str中最后一个"/"与最后一个"."之间的字符串
	 * 
	 * @param str
	 * @param strStart
	 * @param strEnd
	 */
	public static String truncateString(String str, int strStart, int strEnd) {
		// strStart and strEnd are ignored; "/sd/a/song.mp3" gives "song", and the text must have a
		// dot after its last "/" or substring throws.
		if (str != null && str.length() > 0) {
			int strStartLocation = str.lastIndexOf(".");
			str = str.substring(str.lastIndexOf("/") + 1, strStartLocation);
		}
		return str;
	}
	
	public static String trunCateString(String str, int strStart, int strEnd){
		// The ints are characters for lastIndexOf: with '/' and '.', "/sd/a/b.mp3" gives "b"; an
		// empty string comes back unchanged.
		int strStartLocation = str.lastIndexOf(strStart);
		int strEndLocation = str.lastIndexOf(strEnd);
	
		if (str != null && str.length() > 0) {
			str = str.substring(strStartLocation+1, strEndLocation);
		}else{
			return str;
		}
		return str;
	}
	

	/**
	 * 检查SD卡是否存在。
	 */
	public static boolean isSDCardExsist() {
		File sdFile = new File(Constants.Path.SDCARD_PATH + File.separator);
		if (sdFile.isDirectory()) {
			// True when the path is a directory whose contents can be listed, even if empty.
			File[] files = sdFile.listFiles();
			if (files != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * 功能说明:截取文件地址中的后缀名。如xxx.mp3，经过处理后，最终为.mp3。
	 * 注意事项:无
	 * 
	 * @param fileSavePath 文件地址。
	 * 
	 */
	public static String cutOutSurfix(final String fileSavePath){
		if (fileSavePath != null && fileSavePath.length() > 0) {
			int dot = fileSavePath.lastIndexOf(".");
			// With no dot substring gets -1 and throws, so the path must hold a dot; the result
			// runs from the last dot to the end.
			return fileSavePath.substring(dot); // ".xxx"
		}
		return "";
	}
	
	/**
	 * 计算字符串长度，ASCII字符按半个计
	 * @param c
	 * @return 四舍五入后的长度
	 */
	public static long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			// Codes 1 to 126 count a half, all others one: "ab中" is 0.5 + 0.5 + 1 = 2, and "abc"
			// is 1.5, rounded to 2.
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}


    public static final void showTip(Context context, int resID) {
        showTip(context, resID, Toast.LENGTH_SHORT);
    }

    public static final void showTip(Context context, String msg) {
        showTip(context, msg, Toast.LENGTH_SHORT);
    }

    public static final void showTip(Context context, int resID, int duration) {
        // Cancelling first keeps only the newest toast on screen instead of queuing them.
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(context, resID, duration);
        mToast.show();
    }

    public static final void showTip(Context context, String msg, int duration) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(context, msg, duration);
        mToast.show();
    }

	public static String getPersonalControlType(Context mContext) {
		// 从个人中心信息中获取type
		HashMap<String, String> personal_hashmap = new HashMap<String, String>();
		// If getInfoContent gives null or throws, the empty map stays and null is returned.
		if(PersonalInfo.getInfoContent(mContext) != null){
			try {
				personal_hashmap = PersonalInfo.getInfoContent(mContext);
				DebugTool.Logd("Fuction_Notification", "Ace 中学 TYPE "+personal_hashmap.get("type"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return personal_hashmap.get("type");
	}
	
	
	/**
	 * 
	 * 将路径名xxx/xxx.xx 最后面的xx格式去掉
	 * 取出 xxx/xxx部分内容赋值传出
	 * 
	 * @param savePath
	 * @return 文件名
	 */
	public static String deleteFileExtension(String savePath){
		String str1;
		if(savePath!=null && savePath.length()>0){
			// The result keeps the path from its start, so "/sd/a/b.mp3" gives "/sd/a/b". No dot, or a
			// dot as the last character, returns the input unchanged.
			int start=savePath.indexOf('/');
			int end=savePath.lastIndexOf('.');
			System.out.println(start);
			System.out.println(end);
			if (end>-1 && end<savePath.length()-1){
				//Cut the extension
				str1= savePath.substring(0,end);
			}
			else
				str1= savePath;
		}
		else
			return savePath;
		
		return str1;
	}
	
	/**
	 * 
	 * 将 文件路径 xx/xxx去掉前面/xx的内容只保留 xxx
	 * 
	 * @param savePath
	 * @return 文件名
	 */
	public static String getFilePath(String savePath){
		String str1;
		if(savePath!=null && savePath.length()>0){
			int end=savePath.lastIndexOf('/');
			// "/sd/a/b.mp3" gives "b.mp3"; with no "/" or one at the end, the path is returned
			// whole.
			if (end>-1 && end<savePath.length()-1){
				//Cut 
				str1= savePath.substring(end+1);
			}
			else
				str1= savePath;
		}
		else
			return savePath;
		return str1;
	}
	
	/**
	 * 
	 * java去掉文件名的后缀名      
	 * 
	 * @param filename  String 文件名
	 * @return 去掉后缀名后的文件名
	 */
	public static String getFileNameNoEx(String filename) { 
        if (filename != null && filename.length() > 0) { 
            int dot = filename.lastIndexOf('.'); 
            // The second test holds whenever a dot is found, so any dot cuts: "a.mp3" gives "a",
            // "a." gives "a", ".nomedia" gives "".
            if (dot >-1 && dot < (filename.length())) { 
                return filename.substring(0, dot); 
            } 
        } 
        return filename; 
	}

	/**
	 * 
	 * 将“北京-北京”字段为前半部分 两地名字相同  取前面区域-城市名称 "北京"
	 * 
	 * @param cityName  区域-城市
	 * @return 城市名称
	 */
	public static String getCityName(String cityName) {
		if (cityName != null && cityName.length() > 0) {
			int strStart = 0;
			int strEnd = cityName.indexOf('-');
			// "北京-北京" gives "北京"; no dash returns the name whole, a leading dash gives "".
			if (strEnd > -1) {
				cityName = cityName.substring(strStart, strEnd);
			}
		}
		return cityName;
	}


	/**
	 * 方法encoding URL编码
	 * @param keyword
	 * 处理包含中文字符的url
	 * String URL_TEMP="所要链接的URL地址";
	 * encodeKeyWord(URL_TEMP);
	 */
	public static String encodeKeyWord(String keyword) {
		try {
			// Spaces become "+" and reserved characters, ":" and "/" included, are
			// percent-encoded.
			keyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return keyword;
	}	
	
    public static Spanned fromHtml(String titleName) {
        return titleName != null ? Html.fromHtml(titleName) : null;
    }

	//获取设备操作系统版本
	public static String getDeviceOsVersion()
	{   
		return Build.VERSION.INCREMENTAL;           
	}     

	public static String getDeviceModel()
	{   
		return Build.MODEL;           
	}
	
	public static String getMachineId()
	{
		// Same value SiftingHttpUtil sends as machineId.
		return BBKSn.getBBKSn();
	}

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	private void test3(final View view) {
		ViewTreeObserver vto2 = view.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first means the size is logged once, on the first layout
				// pass after the view is measured.
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int height = view.getHeight();
				int width = view.getWidth();
				Log.e("Ace", "height: " + height);
				Log.e("Ace", "width: " + width);
			}
		});
		// 布局完成后即可得到view的高度和宽度
	}

}
