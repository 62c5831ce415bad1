/*
 * Shows one downloadable resource's details, lets the user download or open it, and lists and
 * posts user comments for it. onCreate wires the views and reads the intent extras, then
 * LoadCommentContentList fetches comment pages of pageSize items. The first page also builds
 * dataResource to fill the header and the HTML introduction, and mWebUiHandler renders the list
 * and the average rating. A ContentObserver, registered in onResume and removed in onPause, runs
 * RefreshUIAsyncTask on each download change. That task re-reads the stored DownloadInfo, maps
 * download, extraction and update status into downloadState, and restyles the download button and
 * progress bar. The comment button works only when downloadState is STATUS_SUCCESSFUL, and the
 * open path picks a video, extension-specific, archive or configured-action opener.
 */
package com.gardebex.networkdata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.comment.adapter.CommentAdapter;
import com.vallenix.comment.adapter.CompressedFilesAdapter;
import com.vallenix.comment.model.DataModelFactory;
import com.vallenix.comment.model.DataModelResource;
import com.vallenix.comment.pojo.BeanComment;
import com.vallenix.comment.pojo.CMCommentContent;
import com.vallenix.comment.pojo.CMCommentListAndScore;
import com.vallenix.commonfunctions.HttpGetDataStream;
import com.vallenix.commonfunctions.HttpPostDataStream;
import com.vallenix.hint.CommentDialog;
import com.vallenix.hint.CompressedFilesDialog;
import com.vallenix.hint.NetworkDialog;
import com.vallenix.hint.NoNetWorkToast;
import com.vallenix.hint.RepeatDownLoadDialog;
import com.vallenix.hint.ToastHintTool;
import com.vallenix.hint.WaitDialog;
import com.vallenix.view.XListView;
import com.gardebex.dm.bean.BaseReserver;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.BaseReserverUtils;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.dm.util.DownloadManagerPro;
import com.gardebex.dm.util.FileExtractorUtils;
import com.gardebex.global.Constants;
import com.gardebex.global.ModuleParam;
import com.gardebex.DASpider.entity.PersonalInfo;
import com.gardebex.utils.DA;
import com.gardebex.utils.DebugTool;
import com.gardebex.utils.FileUtils;
import com.gardebex.utils.OpenFileTool;
import com.gardebex.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CommentActivity extends Activity implements XListView.IXListViewListener {
	public CommentActivity() {
		super();
	}

	/*************************************************/
	private static final String TAG = "CommentActivity";
	/**
	 * Message codes for mWebUiHandler; setCommentData picks one depending on whether the fetched
	 * comment list is null.
	 */
	private static final int WEB_TIMEOUT_MSG = 0;
	private static final int WEB_LOAD_SUCCESS = 1;
	/*************************************************/

	private Context mContext; // 上下文
	/**
	 * Module name from the intent; it goes into the comment upload, the DownloadInfo and the
	 * DataModelFactory lookup.
	 */
	private String moduleName = null; // 模块
	/**
	 * Resource id from the intent extra "id"; it keys the comment requests, the upload and every
	 * DownloadCommond lookup.
	 */
	private int id_2 = 0; // 资源id

	/**
	 * Built once, on the first successful comment load, and read by setFaceAndType and
	 * setSimpleIntroduce.
	 */
	private DataModelResource dataResource = null;

	/*************************************************/

	public CommentDialog dialog = null; // 评论框

	// 控件声明
	private ImageView cm_imageViewFace;

	private TextView tv_subject, // 类型
			tv_grade, // 学段
			tv_filesize, // 文件大小
			tv_press, // 出版社
			cm_ratingBarAlltext, // 共多少评论
			cm_ratingTextMy; // 评分等级
	private WebView cm_simpleText;
	private ImageView cm_simpleImage;

	private RatingBar cm_ratingBarMy, // 本人评分bar
			cm_ratingBarAll; // 总体评分bar

	private Button cm_buttonCancel;

	private Button commitButton, commentButton;
	private Button cm_downButton;// 下载按钮

	private RatingBar cm_dialogUserScore;
	private TextView cm_dialogUserTextMy;
	private EditText cm_editTextComment;
	private LinearLayout linearLayoutView;

	private TextView cm_titleContent;// 标题
	private TextView cm_rightTitle;// 标题右侧的文字
	private TextView tv_speed;// 下载状态文字
	private ProgressBar pbar_download;// 进度条

	private TextView tv_comment_list_no;
	private WaitDialog mCustomDialogWait;// 等待框
	private View mDismissActivity;

	private XListView xListView;

	/**
	 * Comments requested per page; onLoadMore also divides totalRecord by it to find the page
	 * count.
	 */
	private final static int pageSize = 5;

	private Handler mHandler;

	/*************************************************/

	private static final int MSG_COMMENTS_SUCCESSFUL = 2;
	/**
	 * Codes sent from the upload thread to mUiHandler; the values 2, 5 and 6 match the status
	 * numbers the commit thread switches on.
	 */
	private static final int MSG_COMMENT_FAILURE = 3;
	private static final int MSG_COMMENT_FAILURE_COMMIT_FAIL = 4;
	private static final int MSG_COMMENT_FAILURE_TEXT_TOO_LONG = 5;
	private static final int MSG_COMMENT_FAILURE_CONTENT_ILLEGAL = 6;

	/*************************************************/
	static final public int COMMENTS_SUCCESSFUL = 2;
	/**
	 * Public copies with the same values as the private MSG_ codes above.
	 */
	static final public int COMMENT_FAILURE = 3;
	static final public int COMMENT_FAILURE_COMMIT_FAIL = 4;
	static final public int COMMENT_FAILURE_TEXT_TOO_LONG = 5;
	static final public int COMMENT_FAILURE_CONTENT_ILLEGAL = 6;
	/*************************************************/

	private CommentAdapter apt_Comment; // 评论列表适配器
	private CompressedFilesAdapter apt_CompressedFiles;

	private List<CMCommentContent> cMCommentContentList;
	private CMCommentListAndScore commentListAndScore;

	/**
	 * Cover image bytes from the intent; when present they are decoded into cm_imageViewFace.
	 */
	private byte[] buff;

	private CMCommentContent cmCommnetContentTestData = null;

	/**
	 * User data from PersonalInfo, or an empty map when none is stored; the commit handler reads
	 * "user", "_id" and "name" from it.
	 */
	HashMap<String, String> personal_hashmap;
	WaitDialog dlg_wait;

	private NetworkDialog mNetworkDialog;
	private DownloadCommond mDownloadCommond;

	/**
	 * True while at least one comment is shown; addNewComment uses it to hide the "no comments"
	 * view before reloading.
	 */
	private Boolean isCommentExist = false;
	public final static String BOOK_RESID_FRONTCOVER_KEY = "resid";
	public final static String BOOK_URL_FRONTCOVER_KEY = "url";

	int changeState = 0;

	/**
	 * Flags set by ITextWatcher; MIX is true while the text has at least MIX_COUNT characters and
	 * is required before a comment is sent.
	 */
	private boolean COMMENTWORDCOUNTMAX = false;
	private boolean COMMENTWORDCOUNTMIX = false;
	/**
	 * Upper bound checked against Utils.calculateLength of the whole text, not against the raw
	 * character count.
	 */
	private final int MAX_COUNT = 256;
	private final int MIX_COUNT = 1;
	/**
	 * Lets the over-length toast show only once; nothing shown here sets it back to true.
	 */
	boolean TOAST_FLAG = true;
	/**
	 * Value 1 cannot clash with the MSG_ codes 2 to 6, which share mUiHandler.
	 */
	private final int MESSAGE_LOAD_INTRODUCE = 1;
	private String NO_INTRODUCTION = "暂无";
	String simpleIntroduce;

	private String url = null;
	/**
	 * Current display state: DownloadManager status values plus the BookDownloadState INIT and
	 * UPDATE values; RefreshUIAsyncTask may overwrite it for extraction and update cases.
	 */
	private int downloadState = 0;
	// 当前资源的下载信息
	private DownloadInfo cloneDownloadInfo = null;
	/**
	 * Download percentage text computed in RefreshUIAsyncTask and shown by
	 * setDownloadButtonRunning.
	 */
	private String percent;
	private DownloadChangeObserver mDownloadObserver;

	/**
	 * Resource metadata copied from the intent extras; initDownloadInfo and DataModelFactory are
	 * built from these fields.
	 */
	private String grade = "";
	private String subject = "";
	private String publisher = "";
	private String fileext = "";
	private String fileSize = "";
	private String title = "";
	private String content = "";
	private String downloadUrl = "";
	private String md5 = "";
	private String pic = "";

	private int pageNo = 1;

	private String fileSavePath = null;// 文件路径
	private String fileExtension = null;// 文件后缀名

	/**
	 * Page number requested next; onLoadMore increments it and addNewComment resets it to 1.
	 */
	private int nowPage = 1;// 当前页
	/**
	 * Total comment count reported by the server; it drives the page count and the "N comments"
	 * label.
	 */
	private int totalRecord = 0;// 评论总数
	/**
	 * Accumulates the comments of every page loaded so far; addNewComment clears it before
	 * reloading from page 1.
	 */
	private ArrayList<CMCommentContent> list_CMCommentContent = new ArrayList<CMCommentContent>();

	/**
	 * False until the first page has been rendered; it decides whether to show the wait dialog,
	 * build dataResource, attach the adapter and compute the average.
	 */
	private boolean isFirstLoad = false;

	/**
	 * Set by RefreshUIAsyncTask while an archive is still being extracted; the INIT state then
	 * shows "解压中" and download clicks are ignored.
	 */
	private boolean isCompressStatusDefaule = false;

	private ITextWatcher mITextWatcher = new ITextWatcher();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order below matters: views must be found before setDataIntent, because it may set
		// the cover image and starts the first comment load.
		setContentView(R.layout.comment_activity_comment);
		mContext = this;
		mDownloadCommond = new DownloadCommond(this);

		/******* 获取个人信息开始***********/
		apt_CompressedFiles = new CompressedFilesAdapter(this);
		setPersonalInfo();
		/******* 获取个人信息结束***********/
		getMainViews();// 获取主界面声明控件
		getCommentDlgViews();// 获取评论对话框声明界面控件
		setClickListener();// 设置控件监听器
		setDataIntent();// 传递的数据
		setCommentWordCount();
		dismisssActivity();
		setTheme();
	}

	private void setTheme() {
		// Restyles the title bar only for the module name compared below, and only when the
		// reserve value differs from the one tested.
		String resver = ModuleParam.getInstance().getReserve();
		// 背诵词库样式需特殊处理
		if (ModuleParam.getInstance().getModuelName().equals("背诵词库")) {
			if (!"宠物单词".equals(resver)) {
				findViewById(R.id.cm_title).setBackgroundResource(
						R.drawable.networkdata_rct_navigation_bg);
				((TextView) findViewById(R.id.cm_titleContent))
						.setTextColor(0xFF002A85);
			}
		}
	}

	/************************************************************************/
	/***************** 从上个界面传递送数据开始 ************************************************/
	/************************************************************************/
	public void setDataIntent()
	{
		Bundle bundle = getIntent().getExtras();
		// getExtras() is used without a null check, so the starting intent must carry these
		// extras.
		id_2 = bundle.getInt("id");// 获取资源即索引
		moduleName = bundle.getString("moduleName");// 获取模块名字

		grade = bundle.getString("grade");// 年级
		subject = bundle.getString("subject");// 科目
		publisher = bundle.getString("publisher");// 版本
		fileext = bundle.getString("fileExt");// 文件类型
		fileSize = bundle.getString("fileSize");// 文件大小
		title = bundle.getString("title");// 标题
		content = bundle.getString("content");// 内容
		downloadUrl = bundle.getString("url");// 下载地址
		md5 = bundle.getString("md5");// md5
		pic = bundle.getString("pic");// 图片

		buff = bundle.getByteArray("resid");
		url = bundle.getString("url");// 获取封面的下载链接
		buff = bundle.getByteArray("cover");// 获取封面的路径--可作为图片在imgageView显示出来
		// 启动加载评论内容
		new LoadCommentContentList().execute(0, 0, nowPage, 0);

		if (buff != null) {
			cm_imageViewFace.setImageBitmap(Utils.Bytes2Bimap(buff));
		}

	}

	/**
	 * Closes and releases the comment-loading wait dialog, then nulls the field so the next load
	 * starts without one.
	 */
	private void dismissWaitDialog()
	{
		if (dlg_wait != null)
		{
			dlg_wait.dismiss();
			dlg_wait.clear();
			dlg_wait = null;
		}
	}

	private void getMainViews() {

		linearLayoutView = (LinearLayout) findViewById(R.id.cm_userComment);
		commentButton = (Button) findViewById(R.id.cm_commentButton);
		cm_imageViewFace = (ImageView) findViewById(R.id.cm_imageViewFace);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_filesize = (TextView) findViewById(R.id.tv_filesize);
		tv_press = (TextView) findViewById(R.id.tv_press);
		cm_simpleText = (WebView) findViewById(R.id.cm_simpleText);
		cm_simpleImage = (ImageView) findViewById(R.id.cm_simpleImage);
		cm_ratingBarMy = (RatingBar) findViewById(R.id.cm_ratingBarMy);
		cm_ratingTextMy = (TextView) findViewById(R.id.cm_ratingTextMy);
		cm_ratingBarAlltext = (TextView) findViewById(R.id.cm_ratingBarAlltext);

		cm_ratingBarAll = (RatingBar) findViewById(R.id.cm_ratingBarAll);
		cm_titleContent = (TextView) findViewById(R.id.cm_titleContent);
		cm_rightTitle = (TextView) findViewById(R.id.cm_rightTitle);

		cm_downButton = (Button) findViewById(R.id.cm_downButton);
		pbar_download = (ProgressBar) findViewById(R.id.pbar_download);

		tv_speed = (TextView) findViewById(R.id.tv_speed);
		tv_comment_list_no = (TextView) findViewById(R.id.tv_comment_list_no);
		// 评论
		xListView = (XListView) findViewById(R.id.xListView);

		// Only pull-up loading is enabled, and onLoadMore handles it; onRefresh does nothing.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false); // 禁用了刷新功能
		xListView.setXListViewListener(this);

		// Main-thread handler that onLoadMore uses to post its delayed page request.
		mHandler = new Handler();

		apt_Comment = new CommentAdapter(this);
	}

	private void getCommentDlgViews() {

		// The comment dialog is built once and reused; its views are kept in fields so the
		// listeners and ITextWatcher can reach them.
		dialog = new CommentDialog(this, R.layout.comment_dlg_comment,
				R.style.commentDialog);
		commitButton = (Button) dialog.findViewById(R.id.cm_buttonSend); // 提交
		cm_dialogUserScore = (RatingBar) dialog
				.findViewById(R.id.cm_dialogUserScore); // 本人评分
		cm_dialogUserTextMy = (TextView) dialog
				.findViewById(R.id.cm_dialogUserTextMy);
		cm_editTextComment = (EditText) dialog
				.findViewById(R.id.cm_editTextComment); // 用户编辑评论
		cm_buttonCancel = (Button) dialog.findViewById(R.id.cm_buttonCancel);
	}

	/**
	 * 设置评论字数范围，最少1字符，最多256字符
	 * 
	 */
	private void setCommentWordCount() {
		// 通过ITextWatcher，判断输入状态，在输入状态改变时多次调用setText方法，使EditText控件显示的文字只有MAX_COUNT个
		cm_editTextComment.addTextChangedListener(mITextWatcher);

	}

	/**
	 * 设置设置头像即上方标题
	 * 
	 */
	private void setFaceAndType() {

		// Requires dataResource; it is only called from LoadCommentContentList after the factory
		// call has assigned it.
		cm_rightTitle.setText(dataResource.getResource().getTitle());// 标题

		// The server value is compared with the literal text "null"; a row whose value is that
		// text is hidden after a placeholder text is set.
		if (dataResource.getResource().getSubject().equals("null"))
		{
			tv_subject.setText(getString(R.string.subject_comments)
					+ getText(R.string.networkdata_no_null));
			tv_subject.setVisibility(View.GONE);
		} else {
			tv_subject.setText(getString(R.string.subject_comments)
					+ dataResource.getResource().getSubject());
			tv_subject.setVisibility(View.VISIBLE);
		}

		if (dataResource.getResource().getGrade().equals("null"))
		{
			tv_grade.setVisibility(View.GONE);
			tv_grade.setText(getString(R.string.grade_comments)
					+ getText(R.string.networkdata_no_null));
		} else {
			tv_grade.setText(getString(R.string.grade_comments)
					+ dataResource.getResource().getGrade());
			tv_grade.setVisibility(View.VISIBLE);
		}

		tv_filesize.setText(getString(R.string.cm_fileSize)
				+ dataResource.getResource().getFileSize());

		if (dataResource.getResource().getPublish().equals("null"))
		{
			tv_press.setVisibility(View.GONE);
			tv_press.setText(getString(R.string.publisher_comments)
					+ getText(R.string.networkdata_no_null));
		} else {
			tv_press.setText(getString(R.string.publisher_comments)
					+ dataResource.getResource().getPublish());
			tv_press.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载获取简介
	 */
	private void setSimpleIntroduce() {
		// Reads the introduction on a worker thread into the shared simpleIntroduce field, then
		// posts MESSAGE_LOAD_INTRODUCE so mUiHandler loads it into the WebView on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Falls back to NO_INTRODUCTION when the resource has no introduction object or
				// its text is null.
				simpleIntroduce = NO_INTRODUCTION;
				if (dataResource.getSimpleIntroduce() != null && dataResource.getSimpleIntroduce().getText() != null)
				{
					simpleIntroduce = dataResource.getSimpleIntroduce()
							.getText();
				}
				mUiHandler.sendEmptyMessage(MESSAGE_LOAD_INTRODUCE);
			}
		}).start();
	}

	/**
	 * 
	 * 加载评论内容
	 */
	private void setCommentData()
	{
		// A null list, set when the fetch returned nothing, shows the "unavailable" layout; an
		// empty but non-null list still goes through WEB_LOAD_SUCCESS, which shows the no-comments
		// view.
		if (commentListAndScore.getCommentContentList() == null)
		{
			// 发布消息，显示“暂该数据不可用”
			mWebUiHandler.sendEmptyMessage(WEB_TIMEOUT_MSG);

		} else {
			mWebUiHandler.sendEmptyMessage(WEB_LOAD_SUCCESS);
		}

	}

	/**
	 * Called after a successful upload; it reloads the list from page 1 so the new comment
	 * appears, and the wait dialog returns because isFirstLoad is reset.
	 */
	public void addNewComment() {
		// 重新获取评论列表，重新绘制评论列表
		if (isCommentExist == false)
		{
			// 显示信的评论
			tv_comment_list_no.setVisibility(View.GONE);
			isCommentExist = true;
		}
		// 清除原有评论
		list_CMCommentContent.clear();
		isFirstLoad = false;
		nowPage = 1;
		new LoadCommentContentList().execute(0, 0, nowPage, 0);
	}

	@SuppressLint("HandlerLeak")
	Handler mWebUiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			LayoutInflater laInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (what == WEB_TIMEOUT_MSG)
			{
				// Adds the "comments unavailable" view and disables the comment button, so the
				// user cannot open the dialog for this resource.
				View viewSingle = laInflater.inflate(
						R.layout.comment_comment_list_no, null);
				linearLayoutView.addView(viewSingle);
				commentButton.setEnabled(false);
				isCommentExist = false;

				ToastHintTool.showShortToast(mContext,
						R.string.comments_can_not_be_used);

				if (mCustomDialogWait != null) {
					mCustomDialogWait.dismiss();
					mCustomDialogWait.clear();
					mCustomDialogWait = null;
				}

			}

			else if (what == WEB_LOAD_SUCCESS)
			{
				if (mCustomDialogWait != null)
				{

					mCustomDialogWait.dismiss();
					mCustomDialogWait.clear();
					mCustomDialogWait = null;
				}
				List<CMCommentContent> cmCommentContentlist = cMCommentContentList;

				if (list_CMCommentContent == null)
				{
					tv_comment_list_no.setVisibility(View.VISIBLE);
					isCommentExist = false;
					return;
				}

				// The header shows the server total, while the rating below averages only the
				// comments loaded so far.
				int listSize = list_CMCommentContent.size();
				cm_ratingBarAlltext.setText(String.valueOf(totalRecord) + " "
						+ getString(R.string.cm_commentCount));

				if (listSize == 0) {
					tv_comment_list_no.setVisibility(View.VISIBLE);

					isCommentExist = false;
					return;
				}

				apt_Comment.setCommentList(list_CMCommentContent);
				// Only the first render attaches the adapter and computes the rating; later pages
				// just refresh the adapter with the grown list.
				if (!isFirstLoad)
				{
					xListView.setAdapter(apt_Comment);

					// 计算评分等相关数据
					float averageScore = 0;
					int commentCount = 0;

					for (int i = 0; i < listSize; i++)
					{
						averageScore = averageScore
								+ list_CMCommentContent.get(i).getUserScore();
						commentCount++;
					}
					// 将数据存入到对象中
					cm_ratingBarAll.setTag(averageScore);
					cm_ratingBarAlltext.setTag(String.valueOf(commentCount));

					averageScore = averageScore / commentCount;
					cm_ratingBarAll.setRating(averageScore);
				}
				// 需要把评论数据传递到adapter
				apt_Comment.notifyDataSetChanged();
				isCommentExist = true;
				isFirstLoad = true;
			}
			super.handleMessage(msg);
		}
	};

	// 更新UI
	@SuppressLint("HandlerLeak")
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MESSAGE_LOAD_INTRODUCE:
				// Loads the introduction text as HTML with an empty base URL.
				cm_simpleText.loadDataWithBaseURL("", simpleIntroduce,
						"text/html", "UTF-8", "");
				break;
			case MSG_COMMENTS_SUCCESSFUL:
				Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();

				addNewComment();

				if (mCustomDialogWait != null) {
					mCustomDialogWait.dismiss();
					mCustomDialogWait.clear();
					mCustomDialogWait = null;
				}
				// Shows one more than the count tag saved at first render; for a tag of "3" the
				// label reads 4 comments.
				cm_ratingBarAlltext.setText(String.valueOf(Integer
						.parseInt(cm_ratingBarAlltext.getTag().toString()) + 1)
						+ " "
						+ getString(R.string.cm_commentCount));
				break;

			case MSG_COMMENT_FAILURE:
				Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
				dismissCustomDialogWait();
				break;

			case MSG_COMMENT_FAILURE_TEXT_TOO_LONG:
				Toast.makeText(mContext, "评论失败，评论内容过长",
						Toast.LENGTH_SHORT).show();
				dismissCustomDialogWait();
				break;

			case MSG_COMMENT_FAILURE_CONTENT_ILLEGAL:
				Toast.makeText(mContext, "评论内容含有敏感词，请修改后再评论。",
						Toast.LENGTH_LONG).show();
				dismissCustomDialogWait();
				break;
			}
		}
	};

	private void dismissCustomDialogWait()
	{
		if (mCustomDialogWait != null)
		{
			mCustomDialogWait.dismiss();
			mCustomDialogWait.clear();
			mCustomDialogWait = null;
		}
	}

	private void dismisssActivity() {
		mDismissActivity = findViewById(R.id.background);
		// The root background view closes the activity when tapped.
		mDismissActivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	/******* 获取个人信息开始***********/
	private void setPersonalInfo() {
		personal_hashmap = new HashMap<String, String>();
		// Falls back to the empty map created above when PersonalInfo has no stored data or the
		// second read throws.
		if (PersonalInfo.getInfoContent(mContext) != null) {
			try {
				personal_hashmap = PersonalInfo.getInfoContent(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/******* 获取个人信息结束***********/

	private void setClickListener() {
		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 已下载完成才可评论
				if (getDownloadState() == DownloadManager.STATUS_SUCCESSFUL)
				{
					if (Utils.isNetworkAvailable(mContext)) {
						// 弹出对话框
						dialog.show();
						// Clears any text left from the previous use of the reused dialog; this
						// also triggers ITextWatcher and resets the MIN flag to false.
						cm_editTextComment.setText("");
					} else {
						mNetworkDialog = new NetworkDialog(mContext,
								R.style.CustomDialog);
						mNetworkDialog.show();
					}
				} else {
					ToastHintTool.showShortToast(mContext,
							R.string.cm_hintNotDownLoad);
				}

			}
		});

		commitButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				// Builds the comment from the resource id, today's date as yyyy-MM-dd, the user
				// name, the dialog rating and the text, before validation runs.
				cmCommnetContentTestData = new CMCommentContent();

				// 获取时间
				cmCommnetContentTestData.setResourceId(String.valueOf(id_2));
				Date date = new Date(); // 获取当前时间
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String text = format.format(date);
				cmCommnetContentTestData.setCommentTime(text);

				// Uses the "_id" entry as the user name when "user" is missing or empty, and
				// otherwise the "name" entry.
				String use = personal_hashmap.get("user");
				if (use == null || use.equals(""))
					cmCommnetContentTestData.setUserName(personal_hashmap
							.get("_id"));
				else
					cmCommnetContentTestData.setUserName(personal_hashmap
							.get("name"));
				cmCommnetContentTestData
						.setUserScore(cm_dialogUserScore.getRating());
				cmCommnetContentTestData.setCommentText(cm_editTextComment
						.getText().toString());

				// Text made only of spaces counts as empty; otherwise the MIN flag from
				// ITextWatcher must be true before anything is sent.
				if (cm_editTextComment.getText().toString().replace(" ", "")
						.equals(""))
				{
					ToastHintTool.showShortToast(mContext,
							R.string.cm_writeComment);
				}

				else if (COMMENTWORDCOUNTMIX != true) {
					ToastHintTool.showShortToast(mContext,
							R.string.cm_hintWordCountSoLittle);
				} else {

					if (COMMENTWORDCOUNTMIX == true
							&& COMMENTWORDCOUNTMAX == true) {
						COMMENTWORDCOUNTMIX = false;
						COMMENTWORDCOUNTMAX = false;
					}

					dialog.cancel();

					// 显示等待框
					mCustomDialogWait = new WaitDialog(CommentActivity.this,
							R.string.comments_uploading);
					mCustomDialogWait.show();

					// 统计代码
					DA.DAClick(CommentActivity.this, "资料评价",
							CommentActivity.this.getClass().getName(),
							"{\"content\":"
									+ JSONObject.quote(cm_editTextComment.getText().toString())
									+ "}", "");
					// 修改评论评分条显示的星数
					if (cm_ratingBarAll.getTag() == null) {
						cm_ratingBarAll.setTag("0.0f");
					}
					if (cm_ratingBarAlltext.getTag() == null) {
						cm_ratingBarAlltext.setTag("0");
					}

					// Shows the new average right away, before the upload result arrives; for
					// example a sum of 12.0 over "3" comments plus a score of 5 gives 17 / 4 =
					// 4.25.
					float averageScore = Float.parseFloat(cm_ratingBarAll
							.getTag().toString())
							+ cmCommnetContentTestData.getUserScore();
					cm_ratingBarAll.setRating(averageScore
							/ (Integer.parseInt(cm_ratingBarAlltext.getTag()
									.toString()) + 1));

					// The network call runs off the main thread; its status number is turned into
					// an MSG_ code and sent to mUiHandler, which shows the toast and dismisses the
					// wait dialog.
					new Thread(new Runnable() {
						@Override
						public void run() {
							int status = HttpPostDataStream.commitContent(
									cmCommnetContentTestData, moduleName,
									personal_hashmap.get("_id"), mContext);

							Message msg = new Message();
							switch (status)
							{
							case 2:
								msg.what = MSG_COMMENTS_SUCCESSFUL;
								mUiHandler.sendMessage(msg);
								break;
							case 5:
								msg.what = MSG_COMMENT_FAILURE_TEXT_TOO_LONG;
								mUiHandler.sendMessage(msg);
								break;
							case 6:
								msg.what = MSG_COMMENT_FAILURE_CONTENT_ILLEGAL;
								mUiHandler.sendMessage(msg);
								break;

							default:
								msg.what = MSG_COMMENT_FAILURE;
								mUiHandler.sendMessage(msg);
								break;
							}
						}
					}).start();

				}

			}
		});

		cm_buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		cm_dialogUserScore
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Maps the rating to a label in bands up to 1, 2, 3, 4 and 5 stars; for
						// example 2.5 falls in the band up to 3.
						if (rating <= 1) {
							cm_dialogUserTextMy.setText("(浪费时间)");
						} else if (rating <= 2) {
							cm_dialogUserTextMy.setText("(不置可否)");
						} else if (rating <= 3) {
							cm_dialogUserTextMy.setText("(马马虎虎)");
						} else if (rating <= 4) {
							cm_dialogUserTextMy.setText("(值得一看)");
						} else if (rating <= 5) {
							cm_dialogUserTextMy.setText("(强烈推荐)");
						}
						DA.DAClick(CommentActivity.this, "评论中为书本评分　星数：" + rating);
					}
				});
		/*** 下载 ***/
		cm_downButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadInfo mDownloadInfo = null;

				// Uses the tracked DownloadInfo when RefreshUIAsyncTask has one, otherwise builds
				// a fresh one from the intent data.
				if (cloneDownloadInfo != null) {
					mDownloadInfo = cloneDownloadInfo;
				} else {
					mDownloadInfo = initDownloadInfo();
				}
				switch (getDownloadState()) {
				case Constants.BookDownloadState.DownloadManager_STATUS_INIT:// 未下载
					// RefreshUIAsyncTask sets the INIT state during extraction too, so this flag
					// tells that case apart from "not downloaded".
					if (isCompressStatusDefaule) {
						System.out.println("=====解压状态，按钮不处理事件=====");
						break;
					}

					mDownloadCommond.addTask(mDownloadInfo);
					DA.DAClick(CommentActivity.this, "评论内添加下载");
					break;
				case DownloadManager.STATUS_SUCCESSFUL:// 下载完成
					// Clicks within 1500 ms of the last one are ignored, so the file is not opened
					// twice.
					if (Utils.isFastDoubleClick(1500)) {

						DebugTool.Loge(TAG, "操作过快");
					} else {
						// 判断该文件是否是解压文件
						if (isFileDecompressState(cloneDownloadInfo)) {
							if (BaseReserverUtils
									.getReserverValue(cloneDownloadInfo)
									.getCompressStatus() == FileExtractorUtils.COMPRESS_STATUS_DEFAULE) {
								DebugTool.Logd(TAG, "文件解压中不做任何处理");
							} else {
								open(fileSavePath, mDownloadInfo);

								DA.DAClick(CommentActivity.this, "评论内打开资料");
							}

						} else {
							open(fileSavePath, mDownloadInfo);
							DA.DAClick(CommentActivity.this, "评论内打开资料");
						}
					}
					break;
				}
			}
		});

		pbar_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress bar acts as a control: it starts, retries, resumes, pauses or opens
				// depending on the current state, or refreshes the resource when an update is
				// shown.
				int download_state = getDownloadState();
				DownloadInfo mDownloadInfoBak = mDownloadCommond
						.getDownloadInfoByResid(id_2);
				if (download_state == Constants.BookDownloadState.DownloadManager_STATUS_INIT) {
					DownloadInfo mDownloadInfo = initDownloadInfo();
					mDownloadCommond.addTask(mDownloadInfo);
				} else if (download_state == 16) {
					if (Utils.noNetworkClickHit(mContext)) {
						return;
					}
					mDownloadCommond.reloadDowninfo(mDownloadInfoBak);
				} else if (download_state == DownloadManager.STATUS_PAUSED) {
					if (Utils.noNetworkClickHit(mContext)) {
						return;
					}
					mDownloadCommond.resumeDownload(mDownloadInfoBak);
				} else if (download_state == DownloadManager.STATUS_PENDING
						|| download_state == DownloadManager.STATUS_RUNNING) {
					mDownloadCommond.pauseDownload(mDownloadInfoBak);

				} else if (download_state == DownloadManager.STATUS_SUCCESSFUL) {
					if (Utils.isFastDoubleClick(1500)) {

						DebugTool.Loge(TAG, "操作过快");
					} else {
						open(fileSavePath, mDownloadInfoBak);
					}

				} else if (download_state == Constants.BookDownloadState.DownloadManager_STATUS_UPDATE)// 更新
				{
					if (Utils.noNetworkClickHit(mContext)) {
						return;
					}
					// On update, the stored record is removed and the extracted folder is deleted
					// on a worker thread, then a new task is added from the intent data.
					mDownloadCommond.deleteDowninfo(mDownloadInfoBak);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Utils.deletefile(Utils
										.deleteFileExtension(mDownloadInfoBak
												.getSavePath()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

					mDownloadCommond.addTask(initDownloadInfo());
				} else if (download_state == Constants.BookDownloadState.DownloadManager_STATUS_INIT)
				{
					System.out.println("========解压状态按键不做处理======");
				}
			}
		});
	}

	/**
	 * Opens the file directly through openOpen when its extension is one of the listed video
	 * types, and returns whether it did.
	 */
	private boolean openVideo(String filePath, DownloadInfo info)
	{
		boolean isVideo = false;
		String suffix = info.getFileExtension();
		if ((!TextUtils.isEmpty(suffix) && suffix.equalsIgnoreCase("avi"))
				|| suffix.equalsIgnoreCase("mp4")
				|| suffix.equalsIgnoreCase("3gp")
				|| suffix.equalsIgnoreCase("rmvb")
				|| suffix.equalsIgnoreCase("rm")
				|| suffix.equalsIgnoreCase("wmv")
				|| suffix.equalsIgnoreCase("mov"))
		{
			openOpen(filePath, info);
			isVideo = true;
		}

		return isVideo;
	}

	/**
	 * Opens a local file, or offers a re-download through repeatDownLoad when it is missing.
	 */
	private void openOpen(String filePath, DownloadInfo info)
	{
		File file = new File(filePath);
		if (file != null && file.exists()) {

			OpenFileTool.openFile(mContext, filePath);
		} else {
			repeatDownLoad(info);
		}
	}

	/**
	 * Returns false only when a custom open-file action is configured, which passes the file on to
	 * openSync or openAction; otherwise it handles .dih, zip/rar and other files itself.
	 */
	private boolean openFromRes(String filePath, DownloadInfo info)
	{
		boolean bool = true;

		String action = ModuleParam.getInstance().getOpenFileAction();
		if (TextUtils.isEmpty(action))
		{
			String suffix = info.getFileExtension();
			if (!TextUtils.isEmpty(suffix) && suffix.equalsIgnoreCase("dih"))
			{
				openDIH(filePath, info);
			}

			else if (!isZip(filePath, info))
			{
				openOpen(filePath, info);
			}

		} else {
			bool = false;
		}

		return bool;
	}

	private Intent getDihIntent(File file)
	{
		Intent intent = new Intent("gardebex.intent.action.DIH");
		intent.setDataAndType(Uri.fromFile(file), "*/*");
		return intent;
	}

	private void openDIH(String filePath, DownloadInfo info) {
		File file = new File(filePath);
		if (file != null && file.exists()) {
			Intent intent = getDihIntent(file);
			this.mContext.startActivity(intent);
		} else {
			repeatDownLoad(info);
		}
	}

	/**
	 * For zip or rar it lists the extracted folder, the path without its extension, and shows a
	 * chooser; an empty or null list offers a re-download instead. It returns true whenever the
	 * extension is zip or rar.
	 */
	private boolean isZip(String filePath, DownloadInfo info)
	{
		if (info.getFileExtension().equals("zip")
				|| info.getFileExtension().equals("rar")) {

			System.out.println("###===filePath_ZIP" + filePath);
			Utils.FileList.clearFilelist();// 清空FileList的所有数据
			Utils.FileList.refreshFileList(Utils.deleteFileExtension(filePath));

			final List<String> fileList = Utils.FileList.getFilelist();
			if (fileList == null)
			{
				repeatDownLoad(info);
				return true;
			}

			if (fileList.size() == 0) {
				repeatDownLoad(info);
			} else {
				openSwf(fileList);
			}
			return true;

		}

		return false;
	}

	private void openSwf(final List<String> fileList)
	{
		final CompressedFilesDialog mCompressedFilesDialog = new CompressedFilesDialog(
				mContext, apt_CompressedFiles, fileList, R.style.CustomDialog);
		mCompressedFilesDialog.show();
		mCompressedFilesDialog.setListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Each chosen entry is checked for existence before opening, and the dialog closes
				// after any choice.
				String filePath = fileList.get(position);
				if (!TextUtils.isEmpty(filePath))
				{
					File file = new File(fileList.get(position));
					if (file != null && file.exists()) {
						OpenFileTool.openFile(mContext, fileList.get(position));
					} else {
						Toast.makeText(mContext, "文件不存在，请重新下载。",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					System.out.println("=====路径空== ");

					Toast.makeText(mContext, "文件不存在，请重新下载。",
							Toast.LENGTH_SHORT).show();
				}

				mCompressedFilesDialog.dismiss();
			}
		});

	}

	/**
	 * Handles zip/rar through the configured open-file action; it returns false for other
	 * extensions, so open() falls back to openAction.
	 */
	private boolean openSync(String filePath, DownloadInfo info)
	{

		Intent intent = new Intent(
				ModuleParam.getInstance().getOpenFileAction());
		intent.putExtra("open_file_from", "network_data");

		ArrayList<String> mPathString = new ArrayList<String>();
		// 判断文件后缀名是否是zip或者rar
		if (info.getFileExtension().equals("zip")
				|| info.getFileExtension().equals("rar")) {

			Utils.FileList.pathName = Utils.deleteFileExtension(filePath);
			Utils.FileList.clearFilelist();// 清空FileList的所有数据
			Utils.FileList.refreshFileList(Utils.deleteFileExtension(filePath));

			final List<String> fileList = Utils.FileList.getFilelist();
			if (fileList == null)
			{
				repeatDownLoad(info);
				return true;
			}

			if (fileList.size() == 0) {
				repeatDownLoad(info);
			} else
			{
				openZip(info, intent, mPathString, fileList);
			}
			return true;
		} else {

			return false;
		}
	}

	/**
	 * Fails with a toast when the list is null or empty, or when any listed file is missing.
	 */
	private static boolean checkFileIsExit(Context context, List<String> fileList)
	{
		if (fileList == null || fileList.isEmpty()) {
			Toast.makeText(context, "啊哦~您选择的资料被你抛弃或移动了，请重试打开。",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		for (String filePath : fileList) {
			if (!FileUtils.isFileExist(filePath)) {
				Toast.makeText(context, "啊哦~您选择的资料被你抛弃或移动了，请重试打开。",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		return true;
	}

	/**
	 * mPathString starts as the whole extracted list; each choice sends a list and an index to the
	 * configured action's activity.
	 */
	private void openZip(final DownloadInfo info, final Intent intent,
			final ArrayList<String> mPathString, final List<String> fileList) {
		final CompressedFilesDialog mCompressedFilesDialog = new CompressedFilesDialog(
				mContext, apt_CompressedFiles, fileList, R.style.CustomDialog);
		mCompressedFilesDialog.show();
		mPathString.addAll(fileList);
		mCompressedFilesDialog.setListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (!checkFileIsExit(CommentActivity.this, fileList))
				{
					mCompressedFilesDialog.dismiss();
					return;
				}

				// 得到选中项的文件路径
				String filePath = fileList.get(position);
				// Extension including the dot, or empty when the path has no dot.
				String fileEx = filePath.lastIndexOf(".") >= 0
						? filePath.substring(filePath.lastIndexOf(".")) : "";
				// 如果.ipa结尾
				if (".ipa".equals(fileEx))
				{
					// 找到压缩包文件的名字
					String fileName = filePath.substring(
							filePath.lastIndexOf("/"), filePath.lastIndexOf("."));
					// 取出报误内容(少层级目录)
					List<String> tmp = new ArrayList<String>();
					for (String fileN : fileList)
					{
						if (!fileN.contains(fileName))
						{
							tmp.add(fileN);
						}
					}

					// 进行移除
					for (String name : tmp)
					{
						mPathString.remove(name);
					}
					// 移除后判断
					if (mPathString.size() == 1
							&& mPathString.get(0).equals(filePath))
					{
						Toast.makeText(mContext, "缺少数据无法打开，请重新下载。",
								Toast.LENGTH_SHORT).show();
						repeatDownLoad(info);
						mCompressedFilesDialog.dismiss();
						return;
					}
					intent.putExtra("open_file_index", mPathString.indexOf(filePath));
				} else {
					// Non-.ipa choices open as a single-item list at index 0.
					mPathString.clear();
					mPathString.add(fileList.get(position));
					intent.putExtra("open_file_index", 0);
				}
				intent.putStringArrayListExtra("open_file_list", mPathString);
				mContext.startActivity(intent);
				mCompressedFilesDialog.dismiss();
			}
		});
	}

	/**
	 * Sends the single file to the configured action when it exists, otherwise offers a
	 * re-download; it always returns true.
	 */
	public boolean openAction(String filePath, DownloadInfo info)
	{
		Intent intent = new Intent(
				ModuleParam.getInstance().getOpenFileAction());
		intent.putExtra("open_file_from", "network_data");
		ArrayList<String> mPathString = new ArrayList<String>();
		File file = new File(filePath);
		if (file.exists()) {
			mPathString.add(filePath);
			intent.putExtra("open_file_index", 0);
			intent.putStringArrayListExtra("open_file_list", mPathString);
			mContext.startActivity(intent);
		} else {
			repeatDownLoad(info);
		}

		return true;
	}

	/**
	 * open file
	 * 
	 * @param filePath
	 *            文件路径
	 * @param info
	 *            下载信息
	 */
	public void open(String filePath, DownloadInfo info)
	{
		// Tries each opener in order and stops at the first that handles the file: video, then
		// built-in handling when no action is configured, then archives through the action, then a
		// single file through the action.
		if (!openVideo(filePath, info) && !openFromRes(filePath, info))
		{
			if (!openSync(filePath, info))
			{
				openAction(filePath, info);
			}
		}

	}

	private void repeatDownLoad(DownloadInfo mDownloadInfo)
	{
		// The dialog receives the stored record; its listener re-adds a task built from the intent
		// data.
		DownloadInfo mDownloadInfoBak = mDownloadCommond
				.getDownloadInfoByResid(mDownloadInfo.getResId());

		final RepeatDownLoadDialog repeatDownLoadDialog = new RepeatDownLoadDialog(
				mContext, R.style.CustomDialog, mDownloadInfoBak,
				mDownloadInfoBak, mDownloadCommond);
		repeatDownLoadDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDownloadCommond.addTask(initDownloadInfo());
			}
		});
		repeatDownLoadDialog.show();

	}

	/**
	 * Builds a new DownloadInfo from the intent fields and stores the cover path in its reserver
	 * JSON before returning it.
	 */
	private DownloadInfo initDownloadInfo() {
		DownloadInfo downInfo = new DownloadInfo(moduleName,
				ModuleParam.getInstance().getDefaultGradeType(), id_2,
				downloadUrl, title, Utils.changeStrToLong(fileSize), fileext,
				grade, subject, publisher, md5);
		setReserverValue(downInfo, pic);
		return downInfo;
	}

	/**
	 * 更新下载状态
	 */
	public void updateView() {
		DownloadInfo mDownloadInfo = mDownloadCommond.getDownloadInfoByResid(id_2);
		if (mDownloadInfo != null) {
			downloadState = mDownloadInfo.getState();
			fileSavePath = mDownloadInfo.getSavePath();
			fileExtension = mDownloadInfo.getFileExtension();
			cloneDownloadInfo = mDownloadInfo;
		} else if (cloneDownloadInfo != null) {
			cloneDownloadInfo = initDownloadInfo();
			cloneDownloadInfo.setState(Constants.BookDownloadState.DownloadManager_STATUS_INIT);
			downloadState = cloneDownloadInfo.getState();
		}
	}

	/**
	 * 是否为正在解压缩文件 ，判断文件时要用他来判断一下
	 * 
	 * @param mDownloadInfo
	 * @return
	 */
	private boolean isFileDecompressState(DownloadInfo mDownloadInfo) {
		boolean isDecompressState = false;
		if (mDownloadInfo != null
				&& (mDownloadInfo.getFileExtension().equals("zip") || mDownloadInfo
						.getFileExtension().equals("rar"))) {
			if (BaseReserverUtils.getReserverValue(mDownloadInfo) != null) {
				isDecompressState = true;
			}
		}
		return isDecompressState;
	}

	private void setDownloadBtnState(int state) {
		// Maps each state to one visual: a text-only button for INIT, UPDATE and SUCCESSFUL, or a
		// status label with progress bar for PENDING, RUNNING, PAUSED and failed.
		switch (state) {
		case Constants.BookDownloadState.DownloadManager_STATUS_INIT:// 未下载
			if (isCompressStatusDefaule == true) {
				setDownloadButtonDecompressing();
			} else {
				setDownloadButtonDefault();
			}

			break;
		case Constants.BookDownloadState.DownloadManager_STATUS_UPDATE:// 有更新
			setDownloadButtonUpdate();
			break;
		case DownloadManager.STATUS_PENDING:// 等待
			setDownloadButtonPending();
			break;
		case DownloadManager.STATUS_RUNNING:// 下载中
			setDownloadButtonRunning();
			break;
		case DownloadManager.STATUS_PAUSED:// 暂停
			setDownloadButtonPaused();
			break;
		case DownloadManager.STATUS_SUCCESSFUL:// 下载完成
			// A finished archive shows "extracting" or "failed" according to its reserver compress
			// status; every other finished download shows "open".
			if (cloneDownloadInfo != null) {
				// 除了按钮解压状态
				if (isFileDecompressState(cloneDownloadInfo)) {
					if (BaseReserverUtils.getReserverValue(cloneDownloadInfo)
							.getCompressStatus() == FileExtractorUtils.COMPRESS_STATUS_DEFAULE) {
						setDownloadButtonDecompressing();
					} else if (BaseReserverUtils
							.getReserverValue(cloneDownloadInfo)
							.getCompressStatus() == FileExtractorUtils.COMPRESS_STATUS_FAILURE
							|| BaseReserverUtils
									.getReserverValue(cloneDownloadInfo)
									.getCompressStatus() == FileExtractorUtils.COMPRESS_STATUS_EXCEPTION) {
						setDownloadButtonFailed();
					} else if (BaseReserverUtils
							.getReserverValue(cloneDownloadInfo)
							.getCompressStatus() == FileExtractorUtils.COMPRESS_STATUS_SUCCESS) {
						setDownloadButtonSuccessful();
					} else {
						setDownloadButtonSuccessful();
					}
				} else {
					setDownloadButtonSuccessful();
				}
			} else {
				setDownloadButtonSuccessful();
			}

			break;
		case 16:// 失败
			setDownloadButtonFailed();
			break;
		default:
			setDownloadButtonDefault();
			break;
		}
	}

	private void setDownloadButtonFailed() {
		cm_downButton.setText("");
		cm_downButton.setVisibility(View.GONE);

		tv_speed.setVisibility(View.VISIBLE);
		tv_speed.setText("失败");
		tv_speed.setTextColor(Color.parseColor("#ff6000"));
		pbar_download.setVisibility(View.VISIBLE);// 进度条

	}

	private void setDownloadButtonPaused() {

		cm_downButton.setText("");
		cm_downButton.setVisibility(View.GONE);

		tv_speed.setVisibility(View.VISIBLE);
		tv_speed.setText("继续");
		tv_speed.setTextColor(Color.parseColor("#279304"));
		pbar_download.setVisibility(View.VISIBLE);// 进度条
	}

	private void setDownloadButtonPending() {
		cm_downButton.setText("");
		cm_downButton.setVisibility(View.GONE);

		tv_speed.setVisibility(View.VISIBLE);
		tv_speed.setText("等待");
		tv_speed.setTextColor(Color.parseColor("#279304"));
		pbar_download.setVisibility(View.VISIBLE);// 进度条
	}

	private void setDownloadButtonSuccessful() {
		cm_downButton.setText("打开");
		cm_downButton.setBackgroundResource(R.drawable.networkdata_btn_selector);
		cm_downButton.setTextColor(Color.parseColor("#ff6000"));
		cm_downButton.setVisibility(View.VISIBLE);

		tv_speed.setVisibility(View.GONE);
		pbar_download.setVisibility(View.GONE);
	}

	private void setDownloadButtonRunning() {

		cm_downButton.setText("");
		cm_downButton.setVisibility(View.GONE);

		tv_speed.setVisibility(View.VISIBLE);
		tv_speed.setText(percent);
		tv_speed.setTextColor(Color.parseColor("#279304"));
		pbar_download.setVisibility(View.VISIBLE);// 进度条
	}

	private void setDownloadButtonDecompressing() {
		cm_downButton.setText("解压中");
		cm_downButton.setBackgroundResource(R.drawable.networkdata_btn_selector);
		cm_downButton.setTextColor(Color.parseColor("#ff6000"));
		cm_downButton.setVisibility(View.VISIBLE);

		tv_speed.setVisibility(View.GONE);
		pbar_download.setVisibility(View.GONE);
		System.out.println("======解压中====");
	}

	private void setDownloadButtonUpdate() {
		cm_downButton.setText("更新");
		cm_downButton.setBackgroundResource(R.drawable.networkdata_btn_selector);
		cm_downButton.setTextColor(Color.parseColor("#ff6000"));
		cm_downButton.setVisibility(View.VISIBLE);

		tv_speed.setVisibility(View.GONE);
		pbar_download.setVisibility(View.GONE);
	}

	private void setDownloadButtonDefault() {
		cm_downButton.setText("下载");
		cm_downButton.setBackgroundResource(R.drawable.networkdata_btn_selector);
		cm_downButton.setTextColor(Color.parseColor("#279304"));
		cm_downButton.setVisibility(View.VISIBLE);

		tv_speed.setVisibility(View.GONE);
		pbar_download.setVisibility(View.GONE);
	}

	private void setProgressBarValue() {
		// Updates only when a size is known, using int casts of the long sizes for max and
		// progress.
		if (cloneDownloadInfo != null
				&& (int) cloneDownloadInfo.getFileSize() > 0) {
			pbar_download.setIndeterminate(false);
			pbar_download.setMax((int) cloneDownloadInfo.getFileSize());
			pbar_download.setProgress((int) cloneDownloadInfo.getLoadedSize());
		}
	}

	private int getDownloadState() {
		return downloadState;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume, so no refresh runs while the activity is in the
		// background.
		getContentResolver().unregisterContentObserver(mDownloadObserver);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mDownloadObserver == null)
		{
			mDownloadObserver = new DownloadChangeObserver();
		}
		// Watches all downloads, including descendant URIs, and refreshes the button state once on
		// every resume as well.
		getContentResolver().registerContentObserver(
				Uri.parse("content://downloads/all_downloads"), true, mDownloadObserver);
		new RefreshUIAsyncTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/************************************************************************/
	/****************************** 上拉刷新开始 ******************************************/
	/************************************************************************/
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// 请求更多的评论(加载更多)
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (Utils.isNetworkAvailable(CommentActivity.this)) {
					DebugTool.Logd(TAG, "当前页 nowPage is " + nowPage);
					nowPage++;
					int totalPage = totalRecord / pageSize;
					if (totalRecord % pageSize != 0) {
						totalPage++;
					}
					if (nowPage - 1 < totalPage) {
						new LoadCommentContentList().execute(0, 0, nowPage, 0);
					} else {
						Toast.makeText(mContext, "没有更多评论了", Toast.LENGTH_SHORT)
								.show();
					}
					DebugTool.Logd(TAG, "当前页递增之后 nowPage is  " + nowPage);
				} else {
					NoNetWorkToast.show(CommentActivity.this, 530, 330, 320);

				}
				// Called on every path so the list footer leaves its loading state.
				onLoad();
			}
		}, 2000);
	}

	// -------------------------------------------------------------------------------------------------------------------
	/*** 下载数据变化监听 **/
	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver() {
			// The Handler is created on the thread that builds the observer, which is the main
			// thread in onResume, so onChange and the task launch run there.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange)
		{
			new RefreshUIAsyncTask().execute();
		}

	}

	// ********************************************
	/**
	 * 内容改变监听
	 * 
	 */
	private class ITextWatcher implements TextWatcher {
		CharSequence temp;

		boolean mChangeText;

		int editStart;
		int editEnd;

		@Override
		public void afterTextChanged(Editable s) {
			// Removes itself first, because setText below would call afterTextChanged again and
			// recurse.
			cm_editTextComment.removeTextChangedListener(mITextWatcher);
			editStart = cm_editTextComment.getSelectionStart();
			editEnd = cm_editTextComment.getSelectionEnd();

			// 先去掉监听器，否则会出现栈溢出
			mChangeText = false;

			// 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
			while (Utils.calculateLength(s.toString()) > MAX_COUNT) // 当输入字符个数超过限制的大小时，进行截断操作
			{
				COMMENTWORDCOUNTMAX = false;
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
				mChangeText = true;

				if (TOAST_FLAG == true) {
					ToastHintTool.showShortToast(mContext,
							R.string.cm_hintWordCountOverTop);
					TOAST_FLAG = false;
				}

			}

			// 回填到编辑框
			if (mChangeText) {
				// The cursor is restored to the adjusted position after the trimmed text is
				// written back.
				cm_editTextComment.setText(s);
				cm_editTextComment.setSelection(editStart);
			}

			if (s.length() >= MIX_COUNT) {
				COMMENTWORDCOUNTMIX = true;
			} else {
				COMMENTWORDCOUNTMIX = false;
			}

			if (s.length() < MAX_COUNT) {
				COMMENTWORDCOUNTMAX = true;
			}
			// 恢复监听器
			cm_editTextComment.addTextChangedListener(mITextWatcher);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}

	}

	// ********************************************

	/**
	 * 异步加载评论列表
	 * 
	 */
	class LoadCommentContentList extends
			AsyncTask<Integer, Void, BeanComment> {

		@Override
		protected void onPreExecute() {
			dismissWaitDialog();
			// The wait dialog appears only for the first page or after addNewComment; further
			// pages load without it.
			if (!isFirstLoad) {
				dlg_wait = new WaitDialog(mContext, R.string.data_loading);
				dlg_wait.show();
			}
		}

		@Override
		protected BeanComment doInBackground(Integer... params) {
			// The page number comes from params[2], and the request always asks for pageSize items
			// of type "resource".
			BeanComment beanComment = HttpGetDataStream.httpGetMethod(
					String.valueOf(id_2), String.valueOf(pageSize),
					String.valueOf(params[2]), "resource");
			return beanComment;
		}

		@Override
		protected void onPostExecute(BeanComment result) {

			commentListAndScore = new CMCommentListAndScore();
			if (result != null) {
				commentListAndScore.setCommentContentList(result
						.getResourceInformation());
				// The total score is fixed at 4.0 here; the displayed rating comes from the
				// average in mWebUiHandler.
				commentListAndScore.setTotalScore(4.0f);
				totalRecord = result.getTotalRecord();
				// Appends this page's comments to the list kept across pages; a null page list
				// adds nothing.
				for (int i = 0; result.getResourceInformation() != null
						&& i < result.getResourceInformation().size(); i++) {
					CMCommentContent mCMCommentContent = result
							.getResourceInformation().get(i);
					list_CMCommentContent.add(mCMCommentContent);
				}
				dismissWaitDialog();
				if (!isFirstLoad) {
					// Built only on the first load; later pages reuse the existing header,
					// introduction and dataResource.
					dataResource = (DataModelResource) DataModelFactory.factory(
							moduleName, id_2, CommentActivity.this, grade,
							subject, publisher, fileext, fileSize, title,
							content, pageSize, pageNo);
					// 显示标题
					setFaceAndType();
					// 显示简介
					setSimpleIntroduce();
				}
				// 显示评论内容
				setCommentData();
			} else {
				// A null result, which is a failed fetch, closes the whole activity after a
				// network toast.
				commentListAndScore.setCommentContentList(null);
				dismissWaitDialog();
				Toast.makeText(mContext, "哎呀！网络不给力！", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	// ********************************************

	/**
	 * 
	 * 刷新下载状态
	 * 
	 */
	class RefreshUIAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			updateView();

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{

			// Cleared each run and set again only when an archive's extraction is still in
			// progress.
			isCompressStatusDefaule = false;
			if (isFileDecompressState(cloneDownloadInfo))
			{
				if (BaseReserverUtils.getReserverValue(cloneDownloadInfo)
						.getCompressStatus() == FileExtractorUtils.COMPRESS_STATUS_DEFAULE) {
					// 解压文件的状态,按钮都显示为解压状态
					if (downloadState == DownloadManager.STATUS_SUCCESSFUL) {
						// A finished download whose archive is still extracting is shown as INIT
						// with the extracting flag, so the button reads "解压中" and ignores clicks.
						downloadState = Constants.BookDownloadState.DownloadManager_STATUS_INIT;
						isCompressStatusDefaule = true;
					}
				} else if (BaseReserverUtils.getReserverValue(cloneDownloadInfo)
						.getCompressStatus() == FileExtractorUtils.COMPRESS_STATUS_FAILURE
						|| BaseReserverUtils.getReserverValue(cloneDownloadInfo)
								.getCompressStatus() == FileExtractorUtils.COMPRESS_STATUS_EXCEPTION)
				{
					// 显示为失败状态
					if (downloadState == DownloadManager.STATUS_SUCCESSFUL) {
						// Failed or interrupted extraction is shown as the failed state 16, which
						// makes the progress-bar click reload the download.
						downloadState = 16;
					}
				} else if (BaseReserverUtils.getReserverValue(cloneDownloadInfo)
						.getCompressStatus() == FileExtractorUtils.COMPRESS_STATUS_SUCCESS)
				{
					// 解压文件的状态,按钮为打开
					downloadState = getDownloadState();

				} else {
					downloadState = getDownloadState();
				}
			}

			setDownloadBtnState(downloadState);
			setProgressBarValue();

			if (cloneDownloadInfo != null) {
				percent = Utils.getPercent(
						cloneDownloadInfo.getLoadedSize(),
						cloneDownloadInfo.getFileSize());
				// A finished download whose stored URL, once decoded, differs from the URL in the
				// intent is shown as needing an update.
				if (downloadState == DownloadManager.STATUS_SUCCESSFUL
						&& !downloadUrl.equals(DownloadManagerPro
								.decodeUTF_8(cloneDownloadInfo.getUrl()))) {
					downloadState = Constants.BookDownloadState.DownloadManager_STATUS_UPDATE;
				}
			}

			// 设置下载按钮状态
			setDownloadBtnState(downloadState);
			// 为进度条设置进度值
			setProgressBarValue();
			super.onPostExecute(result);

		}
	}

	/**
	 * 设置预览图所需信息
	 * 
	 * @param mDownloadInfo
	 *            下载信息
	 * @param picPath
	 *            图片的路径
	 */
	private void setReserverValue(DownloadInfo mDownloadInfo, String picPath)
	{
		// Keeps any existing reserver JSON fields, such as the compress status, and changes only
		// the picture path.
		String reserverStr = mDownloadInfo.getReserver();
		BaseReserver mBaseReserver;
		Gson gson = new Gson();
		if (reserverStr == null) {
			mBaseReserver = new BaseReserver();
			Log.d("Ace", "reserverStr == null");
		} else {
			Type mapType = new TypeToken<BaseReserver>() {
			}.getType();// 根据类型，转换返回原来的类
			mBaseReserver = gson.fromJson(reserverStr, mapType);
		}

		mBaseReserver.setPicPath(picPath);
		String gsonStr = gson.toJson(mBaseReserver);
		Log.d("Ace", "gsonStr " + gsonStr.toString());
		// 重新给 Reserver 值进行赋值
		mDownloadInfo.setReserver(gsonStr);
		Log.d("Ace", "mDownloadInfo.getResId() " + mDownloadInfo.getResId());
		// Writes the new reserver to the stored download record as well as to the object passed
		// in.
		mDownloadCommond.updateReserver(mDownloadInfo.getResId(), gsonStr);
		Log.d("Ace", "Reserver " + mBaseReserver.getCompressStatus());
		Log.d("Ace", "Reserver " + mBaseReserver.getPicPath());

	}
}
