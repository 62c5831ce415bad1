/*
 * Draws the download row for one item of an adapter and acts on taps on that row. update(position)
 * reads the item's state from the adapter given to setDownAdapter, redraws the button and progress
 * area for that state, and while the download is successful sends a media-scan broadcast and tells
 * the OnStateChange listener. Button taps go through openFile, which starts, retries, opens or
 * updates a download; taps on the progress text pause, resume or retry it through DownloadCommond.
 * setDownAdapter must be called before update or any tap, because every one of these paths reads
 * mDownAdapter at the stored position. The public open method tries a chain of openers in turn
 * until one reports that it handled the file.
 */
package com.gardebex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.comment.adapter.CompressedFilesAdapter;
import com.vallenix.hint.CompressedFilesDialog;
import com.vallenix.hint.RepeatDownLoadDialog;
import com.gardebex.adapter.BaseAdapterEx;
import com.gardebex.dm.bean.BaseReserver;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.BaseReserverUtils;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.dm.util.DownloadManagerPro;
import com.gardebex.dm.util.FileExtractorUtils;
import com.gardebex.global.Constants;
import com.gardebex.global.ModuleParam;
import com.gardebex.networkdata.R;
import com.gardebex.pojo.BookInfo;
import com.gardebex.pojo.IDownLoadState;
import com.gardebex.utils.DA;
import com.gardebex.utils.FileUtils;
import com.gardebex.utils.OpenFile;
import com.gardebex.utils.OpenFileTool;
import com.gardebex.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownLoadStateView extends LinearLayout {

	private Context mContext;
	private View mParentView;
	private Button mBtnDownAndOpen;
	private View mLoading;
	private ProgressBar mProgressBar;
	private BaseAdapterEx mDownAdapter;
	private TextView mProgTextView;
	private DownloadCommond mDownloadCommond;
	private DecimalFormat mDecimalFormat;
	/**
	 * Index into mDownAdapter, set by update; click handlers act on the item at the last index
	 * drawn.
	 */
	private int position;
	/**
	 * Last state read from the adapter; starts at 0 and is refreshed by updateProgress, openFile
	 * and clickText before they branch on it.
	 */
	private int mDownState = 0;
	/**
	 * One list adapter shared by the archive dialogs built in openSwf and openZip.
	 */
	private CompressedFilesAdapter apt_CompressedFiles;

	/**
	 * Time in milliseconds of the last button click, recorded even for clicks that were ignored.
	 */
	private long mClickIntervalTime = 0;
	private static final long CLICK_INTERVAL_TIME = 800;

	public DownLoadStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DownLoadStateView(Context context) {
		super(context);
		init(context);
	}

	public DownLoadStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The layout is inflated into this view itself, so the findViewById lookups and the two
	 * listener setups that follow depend on this inflate running first.
	 */
	private void init(Context context) {
		mContext = context;
		mParentView = View.inflate(context, R.layout.networddata_down_state_view, this);
		mBtnDownAndOpen = (Button) mParentView.findViewById(R.id.button1);
		mLoading = mParentView.findViewById(R.id.loading);
		mProgressBar = (ProgressBar) mParentView.findViewById(R.id.progressBar1);
		mProgTextView = (TextView) mParentView.findViewById(R.id.textView1);
		setOnDownClick();
		setOnTextClick();
		
		//初始化下载管理
		mDownloadCommond = new DownloadCommond(context);
		//格式化文本内容
		mDecimalFormat = new DecimalFormat("###,###,###");
		//初始化数据
		apt_CompressedFiles = new CompressedFilesAdapter(context);
	}

	/**
	 * updateProgress must run first, because it stores the fresh state in mDownState and
	 * updateMedia reads that field.
	 */
	public void update(int position) {
		this.position = position;
		updateProgress();
		updateMedia();
	}

	/**
	 * Fires on every update call while the state is successful, so the scan broadcast and
	 * onDownSuccessful repeat each time the row is redrawn, not just once.
	 */
	private void updateMedia() {
		// 8: 下载成功
		if (mDownState == DownloadManager.STATUS_SUCCESSFUL) {
			IDownLoadState bookInfo = mDownAdapter.getIDownLoadState(position);
			System.out.println("###===" + bookInfo.getSavePath());
			updateMediaProvider(bookInfo.getSavePath());
			if(null != mOnStateChange) {
				mOnStateChange.onDownSuccessful(bookInfo.getSavePath());
			}
		}
	}

	public void setDownAdapter(BaseAdapterEx downAdapter) {
		mDownAdapter = downAdapter;
	}

	/**
	 * 状态更新;
	 */
	private void updateProgress() {
		// 根据下载的文件的状态 填充item;
		IDownLoadState bookInfo = mDownAdapter.getIDownLoadState(position);
		// 获取状态
		mDownState = bookInfo.getState();
		// A state that matches no case leaves the row as it was last drawn.
		switch (mDownState) {
		case Constants.BookDownloadState.DownloadManager_STATUS_INIT: // 未下载
			statusInit();
			break;
		// For pending and paused states the percentage is written first and then overwritten with
		// "等待" or "继续" by the status method, so only the bar shows the amount loaded.
		case DownloadManager.STATUS_PENDING: // 等待
			updateProgressText(bookInfo);
			statusWaiting();
			break;
		// For running, the status method runs first, so the percentage text stays visible.
		case DownloadManager.STATUS_RUNNING: // 下载中
			statusRunnig();
			updateProgressText(bookInfo);
			break;
		case DownloadManager.STATUS_PAUSED: // 暂停
			updateProgressText(bookInfo);
			statusPause();
			break;
		case DownloadManager.STATUS_SUCCESSFUL: // 成功
			statusSucc();
			break;
		// The literal 16 equals DownloadManager.STATUS_FAILED; openFile and clickText compare
		// against the same literal.
		case 16: // 失败
			statusFailed();
			break;
		case Constants.BookDownloadState.DownloadManager_STATUS_UPDATE: // 需要更新
			statusUpdate();
			break;
		}
	}

	/**
	 * @param bookInfo
	 */
	private void updateProgressText(IDownLoadState bookInfo) {
		// 当前下载值 和总的下载值 获取 百分比
		mProgressBar.setMax((int)bookInfo.getFileSizeLong());
		mProgressBar.setProgress((int)bookInfo.getLoadSize());

		// Example: 3,000 of 8,000 bytes gives 3000 * 100 / 8000 = 37.5, which the half-even
		// DecimalFormat prints as "38%".
		float percent = bookInfo.getLoadSize() * 100.0F / bookInfo.getFileSizeLong();
		
		// When both the loaded and total sizes are 0 the float division yields NaN, which is shown
		// as "0%".
		if (Float.isNaN(percent)) {
			percent = 0;
		}
        String proText = mDecimalFormat.format(percent).concat("%");
		mProgTextView.setText(proText);
	}

	/**
	 * 要更新
	 */
	private void statusUpdate() {
		// Hides the progress area and shows the button, which openFile treats as an update request
		// when tapped.
		mLoading.setVisibility(View.GONE);
		mBtnDownAndOpen.setVisibility(View.VISIBLE);
		// 按钮显示更新操作;
		mBtnDownAndOpen.setText("更新");
		mBtnDownAndOpen.setTextColor(0xFFFD5C00);
	}

	/**
	 * 暂停状态
	 */
	private void statusPause() {
		// The progress area stays visible with "继续" as a tap target; clickText resumes a paused
		// download. The button is hidden but its text is still set.
		mLoading.setVisibility(View.VISIBLE);
		mProgTextView.setText("继续");
		mBtnDownAndOpen.setVisibility(View.GONE);
		mBtnDownAndOpen.setText("暂停中");
		mBtnDownAndOpen.setTextColor(0xFF217F00);
	}

	/**
	 * 还没下载 显示下载;
	 */
	@SuppressLint("ResourceAsColor")
	private void statusInit() {
		// Shows only the download button; a tap reaches the first branch of openFile, which adds a
		// new task.
		mLoading.setVisibility(View.GONE);
		mBtnDownAndOpen.setVisibility(View.VISIBLE);
		mBtnDownAndOpen.setText("下载");
		mBtnDownAndOpen.setTextColor(0xFF217F00);
	}

	/**
	 * 等待状态
	 */
	private void statusWaiting() {
		// Progress text reads "等待"; tapping it pauses the pending task through clickText.
		mLoading.setVisibility(View.VISIBLE);
		mProgTextView.setText("等待");
		mBtnDownAndOpen.setVisibility(View.GONE);
		mBtnDownAndOpen.setText("等待");
		mBtnDownAndOpen.setTextColor(0xFF217F00);
	}

	/**
	 * 下载中状态
	 */
	private void statusRunnig() {
		// The percentage itself is written afterwards by updateProgressText.
		mLoading.setVisibility(View.VISIBLE);
		mBtnDownAndOpen.setVisibility(View.GONE);
		mBtnDownAndOpen.setText("下载中");
		mBtnDownAndOpen.setTextColor(0xFF217F00);
	}

	/**
	 * 失败状态;
	 */
	private void statusFailed() {
		// Shows the failure label on the button; a tap reaches the failure branch of openFile,
		// which reloads the task.
		mLoading.setVisibility(View.GONE);
		mBtnDownAndOpen.setVisibility(View.VISIBLE);
		mBtnDownAndOpen.setText("下载失败");
		mBtnDownAndOpen.setTextColor(0xFF217F00);
	}

	/**
	 * 成功 显示打开;
	 */
	private void statusSucc() {
		mLoading.setVisibility(View.GONE);
		
		mBtnDownAndOpen.setVisibility(View.VISIBLE);
		mBtnDownAndOpen.setText("打开");
		mBtnDownAndOpen.setTextColor(0xFFFD5C00);
		
        // The BookInfo at the same position supplies the resource id for the archive check and the
        // URLs for the update check.
        BookInfo bookInfo = mDownAdapter.getBookInfo(position);
        setCompressState(bookInfo);
        // After the archive label, so an item that needs an update shows "更新", the 10023 state
        // that click handling reads.
        setUpdateState(bookInfo);
	}
    
    //判断压缩包的解压状态
    private void setCompressState(BookInfo bookInfo) {
        // Only zip or rar downloads that have reserver data get an extraction label; every other
        // successful download shows "打开".
        DownloadInfo mDownloadInfo = mDownloadCommond.getDownloadInfoByResid(bookInfo.getId());
        if (isFileDecompressState(mDownloadInfo)) {
            int value = BaseReserverUtils.getReserverValue(mDownloadInfo).getCompressStatus();
            // 0: 该任务未完成解压
            if (value == FileExtractorUtils.COMPRESS_STATUS_DEFAULE) {
                mBtnDownAndOpen.setText("解压中");
                mBtnDownAndOpen.setTextColor(0xFFFD5C00);
            } else if (value == FileExtractorUtils.COMPRESS_STATUS_FAILURE || value == FileExtractorUtils.COMPRESS_STATUS_EXCEPTION) {
                mBtnDownAndOpen.setText("失败");
                mBtnDownAndOpen.setTextColor(0xFFFF6000);
            } else {
                mBtnDownAndOpen.setText("打开");
                mBtnDownAndOpen.setTextColor(0xFFFD5C00);
            }
        } else {
            mBtnDownAndOpen.setText("打开");
            mBtnDownAndOpen.setTextColor(0xFFFD5C00);
        }
    }

    /**
     * The extension match is exact and case-sensitive, unlike openVideo's equalsIgnoreCase, so
     * "ZIP" is not treated as an archive here.
     */
    private boolean isFileDecompressState(DownloadInfo mDownloadInfo) {
        return (mDownloadInfo != null && (mDownloadInfo.getFileExtension().equals("zip") || mDownloadInfo.getFileExtension().equals("rar")) && BaseReserverUtils.getReserverValue(mDownloadInfo) != null);
    }

    /**
     * 判断是否需要更新
     * @param bookInfo
     */
	private void setUpdateState(BookInfo bookInfo) {
        // An update is flagged when the decoded backup URL differs from the current file path; an
        // empty backup URL leaves the row as drawn.
        if (!TextUtils.isEmpty(bookInfo.getBakUrl())) {
            String nes_bakUrl = DownloadManagerPro.decodeUTF_8(bookInfo.getBakUrl());
            if (!bookInfo.getFilePath().equals(nes_bakUrl)) {
                mBtnDownAndOpen.setText("更新");
                mBtnDownAndOpen.setTextColor(0xFFFD5C00);
                // Stores the update state on the BookInfo, which the last branch of openFile reads
                // through getState.
                bookInfo.setState(Constants.BookDownloadState.DownloadManager_STATUS_UPDATE);
            }
        } else {
            System.out.println("###== bakUrl");
        }
	}

	/**
	 * @param openFile
	 * @param bookInfo
	 */
	private boolean openVideo(String openFile, DownloadInfo bookInfo, DownloadInfo mDownloadInfo) {
		// Returns true for any of the seven extensions, even when the file is missing, because
		// openOpen then offers a re-download; a true result stops the open chain.
		boolean isVideo = false;
		String filePostfix = bookInfo.getFileExtension();
		if (!TextUtils.isEmpty(filePostfix) && (filePostfix.equalsIgnoreCase("avi") || filePostfix.equalsIgnoreCase("mp4") || filePostfix.equalsIgnoreCase("3gp") || filePostfix.equalsIgnoreCase("rmvb") || filePostfix.equalsIgnoreCase("rm") || filePostfix.equalsIgnoreCase("wmv") || filePostfix.equalsIgnoreCase("mov"))) {
			// 不处理 都统一用各自的播放器
			isVideo = true;
			openOpen(openFile, bookInfo, mDownloadInfo);
		}
		return isVideo;
	}

	/**
	 * @param openFile
	 * @param bookInfo
	 */
	private void openDIH(String openFile, DownloadInfo bookInfo, DownloadInfo mDownloadInfo) {
		// 判断是否是dih文件
		File file = new File(openFile);
		if (file != null && file.exists()) {
			// Starts the custom DIH action with a file Uri and wildcard type; startActivity throws
			// ActivityNotFoundException if nothing handles that action.
			Intent intent = getDihIntent(file);
			mContext.startActivity(intent);
		} else {
			repeatDownLoad(bookInfo);
		}
	}

	/**
	 * @param openFile
	 * @param bookInfo
	 */
	private boolean openFromRes(String openFile, DownloadInfo bookInfo, DownloadInfo mDownloadInfo) {
		// Returns true when no open action is configured and opening is done here: dih files go to
		// openDIH, archives to isZip and anything else to openOpen. A configured action makes it
		// return false so open moves on to openSync.
		boolean isOpenFinish = true;
		String mKey = ModuleParam.getInstance().getOpenFileAction();
		if (TextUtils.isEmpty(mKey)) {
			// 资源管理器中打开文件
			String filePostfix = bookInfo.getFileExtension();
			if (!TextUtils.isEmpty(filePostfix) && filePostfix.equalsIgnoreCase("dih")) {
				openDIH(openFile, bookInfo, mDownloadInfo);
			} else if (!isZip(openFile, bookInfo, mDownloadInfo)) {
				openOpen(openFile, bookInfo, mDownloadInfo);
			}
		} else {
			isOpenFinish = false;
		}
		return isOpenFinish;
	}

	/**
	 * 获取Dih intent
	 * @param file
	 * @return
	 */
	private Intent getDihIntent(File file) {
		Intent mIntent = new Intent("gardebex.intent.action.DIH");
		mIntent.setDataAndType(Uri.fromFile(file), "*/*");
		return mIntent;
	}

	/**
	 * @param openFile
	 * @param bookInfo
	 * 是否是压缩文件
	 */
	private boolean isZip(String openFile, DownloadInfo bookInfo, DownloadInfo mDownloadInfo) {
		// Returns true for every zip or rar, whether or not the listing found files, so the caller
		// never falls through to openOpen for archives.
		boolean isZipFinish = false;
		if (bookInfo.getFileExtension().equals("zip") || bookInfo.getFileExtension().equals("rar")) {
			isZipFinish = true;// 是zip文件
			System.out.println("###===filePath_ZIP" + openFile);
			// Utils.FileList is shared static state; it is cleared first so entries from an
			// earlier listing don't mix with the files under the path with its extension removed.
			Utils.FileList.clearFilelist();
			Utils.FileList.refreshFileList(Utils.deleteFileExtension(openFile));
			List<String> fileList = Utils.FileList.getFilelist();
			// A null or empty listing is treated as lost files and offers a re-download.
			if (fileList == null) {
				repeatDownLoad(bookInfo);
			} else if (fileList.size() == 0) {
				repeatDownLoad(bookInfo);
			} else {
			    openSwf(fileList,mDownloadInfo);
			}

		}
		return isZipFinish;
	}

	/**
	 * @param fileList
	 * @param mDownloadInfo
	 */
	private void openSwf(final List<String> fileList, final DownloadInfo mDownloadInfo) {
		// Each tap opens the chosen path if the file still exists, otherwise shows a toast, and
		// the dialog is dismissed in every case.
		final CompressedFilesDialog mCompressedFilesDialog = new CompressedFilesDialog(mContext, apt_CompressedFiles, fileList, R.style.CustomDialog);
		mCompressedFilesDialog.show();
		mCompressedFilesDialog.setListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Here position is the tapped list row, which shadows the field of the same name.
				String filePath = fileList.get(position);
				if(!TextUtils.isEmpty(filePath)){
					File file = new File(fileList.get(position));
					if(file != null && file.exists()) {
						OpenFileTool.openFile(mContext, fileList.get(position));
					} else {
						Toast.makeText(mContext, "啊哦~您选择的资料被你抛弃或移动了，请重新下载吧！", Toast.LENGTH_SHORT).show();
					}
				} else {
					System.out.println("=====路径空== ");
					Toast.makeText(mContext, "啊哦~您选择的资料被你抛弃或移动了，请重新下载吧！", Toast.LENGTH_SHORT).show();
				}
				mCompressedFilesDialog.dismiss();
			}
		});
	}


	/**
	 * 打开压缩包中的文件;
	 * @param openFile
	 * @param bookInfo
	 * @param mDownloadInfo
	 */
	private boolean openSync(String openFile, DownloadInfo bookInfo, DownloadInfo mDownloadInfo) {
		// Used when an open action is configured: archive contents are sent to that action instead
		// of opened directly. Returns true for any zip or rar, which stops the chain before
		// openAction.
		final Intent intent = new Intent(ModuleParam.getInstance().getOpenFileAction());
		intent.putExtra("open_file_from", "network_data");
		final  ArrayList<String> mPathString = new ArrayList<>();
		boolean isZipOpenFIsh = false;
		if ((mDownloadInfo.getFileExtension().equals("zip")||mDownloadInfo.getFileExtension().equals("rar"))){
			isZipOpenFIsh = true;// 是zip文件
			System.out.println("###===filePath_ZIP"+openFile);
			// Also stores the stripped path in Utils.FileList.pathName before listing, which isZip
			// does not do.
			Utils.FileList.pathName = Utils.deleteFileExtension(openFile);
			Utils.FileList.clearFilelist();
			Utils.FileList.refreshFileList(Utils.deleteFileExtension(openFile));
			final List<String> fileList = Utils.FileList.getFilelist();
			if (fileList==null){
				repeatDownLoad(bookInfo);
			} else if (fileList.size()==0){
				repeatDownLoad(bookInfo);
			}else{//读取压缩包下的文件
				openZip(bookInfo, mDownloadInfo, intent,mPathString, fileList);
			}

		}
		return isZipOpenFIsh;
	}

	/**
	 * @param bookInfo
	 * @param mDownloadInfo
	 * @param intent
	 * @param mPathString
	 * @param fileList
	 */
	private void openZip(final DownloadInfo bookInfo, final DownloadInfo mDownloadInfo, final Intent intent, final ArrayList<String> mPathString, final List<String> fileList) {
		// mPathString starts with every file in the archive listing, and the tapped item decides
		// how it is trimmed before being sent in the intent.
		final CompressedFilesDialog mCompressedFilesDialog = new CompressedFilesDialog(mContext, apt_CompressedFiles, fileList, R.style.CustomDialog);
		mCompressedFilesDialog.show();
		mPathString.addAll(fileList);
		mCompressedFilesDialog.setListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filePath = fileList.get(position);
				//判断点击的是不是ipa文件
				String fileEx = filePath.lastIndexOf(".") >= 0 ? filePath.substring(filePath.lastIndexOf(".")) : "";
				if (".ipa".equals(fileEx)){
					// Example: "/d/pack/game.ipa" gives "/game"; files whose path lacks "/game"
					// are dropped, so files sharing the ipa's name stay with it.
					String fileName = filePath.substring(filePath.lastIndexOf("/"),filePath.lastIndexOf("."));
					//过滤掉与ipa文件不同名的文件
					List<String> tmp = new ArrayList<>();
					for(String fileN :fileList){
						if (!fileN.contains(fileName)){
							tmp.add(fileN);
						}
					}
					for(String name :tmp){
						mPathString.remove(name);
					}
					//如果过滤后只剩ipa说明没有配置文件
					if (mPathString.size()==1&&mPathString.get(0).equals(filePath)){
						Toast.makeText(mContext, "缺少数据无法打开，请重新下载。", Toast.LENGTH_SHORT).show();
						//有ipa 缺少配置文件 重新下载
						repeatDownLoad(bookInfo);
						mCompressedFilesDialog.dismiss();
						return;
					}
					// The index points at the ipa inside the filtered list sent below.
					intent.putExtra("open_file_index", mPathString.indexOf(filePath));
				}else{
					// For any other file only that single path is sent, at index 0.
					mPathString.clear();
					mPathString.add(fileList.get(position));
					intent.putExtra("open_file_index", 0);//默认第一个
				}

				intent.putStringArrayListExtra("open_file_list", mPathString);
				mContext.startActivity(intent);
				mCompressedFilesDialog.dismiss();
			}
		});
	}

	// 打开文件
	public boolean openAction(String openFile, DownloadInfo bookInfo, DownloadInfo mDownloadInfo) {

		// Always returns true; it is the last step of the open chain. A missing file offers a
		// re-download instead of starting the intent.
		boolean isOpenFinish = true;
		final Intent intent = new Intent(ModuleParam.getInstance().getOpenFileAction());
		intent.putExtra("open_file_from", "network_data");
		final  ArrayList<String> mPathString = new ArrayList<>();
		boolean isExists = FileUtils.isFileExist(openFile);
		if (isExists) {
			System.out.println("=======打开文件==== "+openFile);
			mPathString.add(openFile);
			intent.putExtra("open_file_index",0);
			intent.putStringArrayListExtra("open_file_list", mPathString);
			mContext.startActivity(intent);
		} else {
			repeatDownLoad(bookInfo);
		}
		return isOpenFinish;
	}

	/**
	 * Openers run in order: video player, built-in opener when no action is configured, configured
	 * action for archives, configured action for a single file. Each returns true once it has
	 * handled the file, ending the chain.
	 */
	public void open(String openFile, DownloadInfo bookInfo, DownloadInfo mDownloadInfo) {

		if (!openVideo(openFile, bookInfo, mDownloadInfo)) {
			if (!openFromRes(openFile, bookInfo, mDownloadInfo)) {
				if (!openSync(openFile, bookInfo, mDownloadInfo)) {
					openAction(openFile, bookInfo, mDownloadInfo);
				}
			}
		}
	}

    private void openOpen(String openFile, DownloadInfo bookInfo, DownloadInfo mDownloadInfo) {
        File file = new File(openFile);
        if (file != null && file.exists()) {
            OpenFileTool.openFile(mContext, openFile);
        } else {
            repeatDownLoad(bookInfo);
        }
    }

	/**
	 * Only the resource id of the passed record is used; the dialog gets the stored record for
	 * that id and a fresh DownloadInfo built from the adapter item at the current position.
	 * Building that fresh record also persists its reserver data through setReserverValue.
	 */
	private void repeatDownLoad(DownloadInfo bookInfo) {
		// 提示是否重新下载
		BookInfo mBookInfo = mDownAdapter.getBookInfo(position);
        DownloadInfo mDownloadInfoBak = mDownloadCommond.getDownloadInfoByResid(bookInfo.getResId());
		RepeatDownLoadDialog repeatDownLoadDialog = new RepeatDownLoadDialog(mContext, R.style.CustomDialog, mDownloadInfoBak, initDownloadInfo(mBookInfo), mDownloadCommond);
		repeatDownLoadDialog.show();
	}

	private void updateMediaProvider(String filePath) {
		boolean isExists = FileUtils.isFileExist(filePath);
		if(isExists){
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE , Uri.parse("file://"+filePath)));
		}
	}
	
	
	/**
	 * 打开文件
	 */
	private void openFile() {
		// The state is re-read here, not taken from the last draw, so a tap acts on the adapter's
		// current state.
		IDownLoadState bookInfo = mDownAdapter.getIDownLoadState(position);
		mDownState = bookInfo.getState();
		BookInfo mBookInfo = mDownAdapter.getBookInfo(position);
		// A new download needs a network; the analytics click is recorded only when the context is
		// an Activity.
		if (mDownState == Constants.BookDownloadState.DownloadManager_STATUS_INIT) {
			if(!Utils.isNetworkAvailable(mContext)){
				Toast.makeText(mContext, "想下载，先连接网络吧！", Toast.LENGTH_SHORT).show();
			} else {
				DownloadInfo mInfo = initDownloadInfo(mBookInfo);
				mDownloadCommond.addTask(mInfo);
				
				if(mContext instanceof Activity) {
					DA.DAClick(mContext, "下载资料", mContext.getClass().getName(), "{\"fileName\":\""+mBookInfo.getTitle()+"\"}",ModuleParam.getInstance().getModuelName()+"/"+mBookInfo.getSubject());
				}
			}
		} else if (mDownState == DownloadManager.STATUS_SUCCESSFUL) {
            DownloadInfo hasDownloadInfo = mDownloadCommond.getDownloadInfoByResid(mBookInfo.getId());
            // For archives the file opens only once extraction reports success; while extracting
            // or after failure the tap does nothing except record the analytics click below.
            if(isFileDecompressState(hasDownloadInfo)) {
                if (BaseReserverUtils.getReserverValue(hasDownloadInfo).getCompressStatus() == FileExtractorUtils.COMPRESS_STATUS_SUCCESS) {// 解压是否完成
                    OpenFile.openFile(mContext, mDownloadCommond, mBookInfo, hasDownloadInfo);
                }
            } else {
                OpenFile.openFile(mContext, mDownloadCommond, mBookInfo, hasDownloadInfo);
            }

			// Unlike the other branches, this analytics call is not limited to Activity contexts.
			DA.DAClick(mContext, "打开文件", mContext.getClass().getName(), "{\"fileName\":\""+mBookInfo.getTitle()+"\"}",ModuleParam.getInstance().getModuelName()+"/"+mBookInfo.getSubject());
		} else if (mDownState == 16) {
			if(!Utils.isNetworkAvailable(mContext)){
				Toast.makeText(mContext, "哎呀！网络不给力！", Toast.LENGTH_SHORT).show();
			} else {
				// A failed download is reloaded from a record rebuilt from the BookInfo, whereas
				// clickText reloads the stored record.
				DownloadInfo mInfo = initDownloadInfo(mBookInfo);
				mDownloadCommond.reloadDowninfo(mInfo);
				System.out.println("=============下载失败重新下载===============");
				if(mContext instanceof Activity) {
					DA.DAClick(mContext, "下载失败重新下载", mContext.getClass().getName(), "{\"fileName\":\""+mBookInfo.getTitle()+"\"}",ModuleParam.getInstance().getModuelName()+"/"+mBookInfo.getSubject());
				}
			}
		} else if (mBookInfo.getState() == Constants.BookDownloadState.DownloadManager_STATUS_UPDATE) {
			if(!Utils.isNetworkAvailable(mContext)){
				Toast.makeText(mContext, "想下载，先连接网络吧！", Toast.LENGTH_SHORT).show();
			} else {
				// Without a stored task for this id the update tap does nothing.
				DownloadInfo downloadInfo = mDownloadCommond.getDownloadInfoByResid(bookInfo.getId());
				//有本地下载任务 则更新
				if (null != downloadInfo) {
					//更新
					updateTask(mBookInfo, downloadInfo);
					if(mContext instanceof Activity) {
						DA.DAClick(mContext, "下载更新", mContext.getClass().getName(), "{\"fileName\":\""+mBookInfo.getTitle()+"\"}",ModuleParam.getInstance().getModuelName()+"/"+mBookInfo.getSubject());
					}
				}
			}
		}
	}

	/**
	 * The old record is deleted, its directory (save path without extension) is removed on a
	 * background thread, and the new task is added right away without waiting for that thread; a
	 * deletion failure is only printed.
	 */
	private void updateTask(BookInfo bookInfo, final DownloadInfo downloadInfo) {
		//删除之前的下载信息
		mDownloadCommond.deleteDowninfo(downloadInfo);
		//开启线程删除文件包括目录
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				//删除文件
				try {
					//删除目录下的所有文件
					Utils.deletefile(Utils.deleteFileExtension(downloadInfo.getSavePath()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
		//添加本地下载任务开始下载
		mDownloadCommond.addTask(initDownloadInfo(bookInfo));
	}

	private void recordCurrentClickTime() {
		mClickIntervalTime = System.currentTimeMillis();
	}

	/**
	 * Example: clicks at 0, 500 and 1000 ms; the one at 500 is rejected, and because rejected
	 * clicks still record their time, 1000 − 500 = 500 rejects the third as well.
	 */
	private boolean canClickAgain() {
		long now = System.currentTimeMillis();
		if (now - mClickIntervalTime > CLICK_INTERVAL_TIME) {
			return true;
		}
		return false;
	}

	private void setOnDownClick() {
		mBtnDownAndOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canClickAgain()) {
					openFile();
					
					reponseDelay(v);
				}
				
				recordCurrentClickTime();
			}

			// Disables the view four parents above the button for 300 ms; the Handler posts to the
			// looper of the clicking thread, the UI thread.
			private void reponseDelay(View v) {
				final View view = (View) v.getParent().getParent().getParent().getParent();
				view.setEnabled(false);
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						view.setEnabled(true);
					}
				}, 300);
			}
		});
}

private void setOnTextClick() {
	// The network check comes first, so without a connection even pausing from the text is
	// refused.
	mProgTextView.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!Utils.isNetworkAvailable(mContext)){
				Toast.makeText(mContext, "想下载，先连接网络吧！", Toast.LENGTH_SHORT).show();
			} else {
				clickText();
			}
		}
	});
}

private void clickText() {
	// A missing stored record is only logged; whichever command matches the state still receives
	// it.
	IDownLoadState state = mDownAdapter.getIDownLoadState(position);
	mDownState = state.getState();
	DownloadInfo downloadInfo = mDownloadCommond.getDownloadInfoByResid(state.getId());
	if (downloadInfo == null) {
		System.out.println("========click null=========");
	}
	// 4: 暂停, 1: 等待, 2: 下载中, 16: 失败
	if (mDownState == DownloadManager.STATUS_PAUSED) {
		mDownloadCommond.resumeDownload(downloadInfo);
	} else if (mDownState == DownloadManager.STATUS_PENDING || mDownState == DownloadManager.STATUS_RUNNING) {
		mDownloadCommond.pauseDownload(downloadInfo);
	} else if (mDownState == 16) {
		mDownloadCommond.reloadDowninfo(downloadInfo);
	}
}


/**
 * Builds a new download record from the item: the file size string becomes a long, the title goes
 * through Utils.replaceHtml, and the picture path is written into the reserver data.
 */
private DownloadInfo initDownloadInfo(BookInfo mBookInfo) {
	int id = mBookInfo.getId();
	String url = mBookInfo.getFilePath();// 文件的下载地址
	String moduleName = mBookInfo.getModuleName();
	long fileSize = Utils.changeStrToLong(mBookInfo.getFileSize());
	String fileExten = mBookInfo.getFileExt();
	String grade = mBookInfo.getGrade();
	String subject = mBookInfo.getSubject();
	String pubsher = mBookInfo.getPublisher();
	String fileName = Utils.replaceHtml(mBookInfo.getTitle());
	String md5 = mBookInfo.getMd5();
	DownloadInfo downInfo = new DownloadInfo(moduleName, ModuleParam.getInstance().getDefaultGradeType(), id, url, fileName, fileSize, fileExten, grade, subject, pubsher, md5);
	setReserverValue(downInfo,mBookInfo.getPic());
	return downInfo;
}

/**
 * Existing reserver JSON is parsed and kept, and only the picture path is replaced; the result is
 * set on the record and persisted by its resource id, so every call writes to storage.
 */
private void setReserverValue(DownloadInfo mDownloadInfo,String url) {
	String reserverStr = mDownloadInfo.getReserver();
	Gson gson = new Gson();
	BaseReserver mBaseReserver = null;
	if (reserverStr == null) {
		mBaseReserver = new BaseReserver();
		Log.d("Ace", "reserverStr == null");
	} else {
		Type mapType = new TypeToken<BaseReserver>() {
		}.getType();
		mBaseReserver = gson.fromJson(reserverStr, mapType);
	}
	mBaseReserver.setPicPath(url);
	String gsonStr = gson.toJson(mBaseReserver);
	mDownloadInfo.setReserver(gsonStr);
	mDownloadCommond.updateReserver(mDownloadInfo.getResId(), gsonStr);
}

public void setOnStateChangeListener(OnStateChange change) {
	mOnStateChange = change;
}

private OnStateChange mOnStateChange;

/**
 * onDownSuccessful receives the save path from updateMedia each time a successful row is redrawn.
 */
public interface OnStateChange {
	public void onDeleteSuccessful(String path);
	public void onDownSuccessful(String path);
}

public BaseAdapterEx getDownAdapter() {
	return mDownAdapter;
}

}
