/*
 * A node of the menu tree that TreeListAdapter shows. It holds its children, its level, display
 * and content flags, a dictation score and the MenuContent it came from. The title is given either
 * as a string or as raw bytes, and getTitle decodes the bytes as GBK on first call and caches the
 * result. When attr is 1, it first filters out control blocks through SynTool.
 */
package com.gardebex.english.menu;

import android.os.Handler;

import com.gardebex.syncommon.jni.MenuContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class TreeNode {

	/**
	 * addChild keeps hasChild in step with this list, but setChildNodes replaces the list without
	 * touching hasChild.
	 */
	private ArrayList<TreeNode> childNodes = new ArrayList<TreeNode>();
	private int level; // 父节点的level等于当前节点的level-1
	private boolean mIsNeedShow = true; // 节点是否需要展示
	private boolean mHasContent = true; // 节点是否有听写内容
	private String audioPath;
	private String fileLink;
	private int type;
	private int dictationScore = 0;// 当前节点听写成绩
	private boolean dictationed = false;
	private int attr = 0; // 为1时标题需要过滤控制字
	private byte[] title = null; // 标题原始字节
	private String titleStr = null;// 标题字符串
	private boolean hasParent = false;
	private boolean hasChild = false;
	private boolean isDirectory = false;		//是否是目录
	private MenuContent menuContent;
	private boolean isOnlyIntroduce = false;
	private boolean expanded = false;

	private Handler handler;

	/**
	 * Every other constructor calls this one first.
	 */
	public TreeNode() {
		mHasContent = true;
	}

	public TreeNode(String title) {
		this();
		this.titleStr = title;
	}

	public TreeNode(String title, Handler handler) {
		this();
		this.titleStr = title;
		this.handler = handler;
	}

	public TreeNode(byte[] title, Handler handler, int attr) {
		this();
		this.attr = attr;
		this.title = title;
		this.handler = handler;

	}

	public String getTitle() {
		
		// Decodes only once: after a non-null result, setTitleByte no longer changes what is
		// returned until setTitleStr replaces the cached string. With neither a string nor bytes,
		// the result is null.
		if(titleStr == null && title != null){
			
			byte[] data = null;
			int byteCount = 0;
			// attr 1 passes the bytes through CvFilterCtlWord, which drops control blocks and
			// leading spaces, into a buffer of the same length. Other values decode every byte as
			// is.
			if (attr == 1) {
				data = new byte[title.length];
				byteCount = SynTool.CvFilterCtlWord(title, data, title.length);
			}else{
				data = title;
				byteCount = title.length;
			}
			
			// If GBK is unsupported, titleStr stays null and the next call tries again.
			try {
				titleStr = new String(data, 0, byteCount, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		
		}
		
		return titleStr;
	}

	public byte[] getTitleByte() {
		return title;
	}

	public void setTitleByte(byte[] title) {
		this.title = title;
	}

	public boolean getHasParent() {
		return hasParent;
	}

	public void setHasParent(boolean hasParent) {
		this.hasParent = hasParent;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler h) {
		this.handler = h;
	}

	public boolean getHasChild() {

		return hasChild;
	}

	public void setHasChild(boolean hasChild) {

		this.hasChild = hasChild;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public ArrayList<TreeNode> getChildNodes() {
		return childNodes;
	}

	public void setChildNodes(ArrayList<TreeNode> lsit) {
		this.childNodes = lsit;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isOnlyIntroduce() {
		return isOnlyIntroduce;
	}

	public void setOnlyIntroduce(boolean b) {
		isOnlyIntroduce = b;

	}

	public void setIsDirectory(boolean isDir) {
		
		isDirectory = isDir;
	}
	public boolean getIsDirectory() {
		
		return isDirectory;
	}

	public void addChild(TreeNode childNode) {

		// Marks the node as a parent for getHasChild as soon as the first child is added.
		hasChild = true;
		childNodes.add(childNode);

	}

	public void setMenuContent(MenuContent menuContent) {

		this.menuContent = menuContent;

	}

	public MenuContent getMenuContent() {

		return menuContent;

	}

	/**
	 * Decided by the MenuContent attribute through SynMenuAttr, not by childNodes or hasChild;
	 * false when no MenuContent is set.
	 */
	public boolean isHaveChildNodes() {
		boolean retVal = false;
		if (menuContent != null) {
			int attr = menuContent.getAttribute();
			if (SynMenuAttr.IsMenuAttr(attr)) {
				retVal = true;
			}
		}
		return retVal;
	}

	public boolean ismIsNeedShow() {
		return mIsNeedShow;
	}

	public void setmIsNeedShow(boolean mIsNeedShow) {
		this.mIsNeedShow = mIsNeedShow;
	}

	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

	public String getmAudioPath() {
		return audioPath;
	}

	public void setmAudioPath(String mAudioPath) {
		this.audioPath = mAudioPath;
	}

	public int getmType() {
		return type;
	}

	public void setmType(int mType) {
		this.type = mType;
	}

	public String getmFileLink() {
		return fileLink;
	}

	public void setmFileLink(String mFileLink) {
		this.fileLink = mFileLink;
	}

	public boolean ismHasContent() {
		return mHasContent;
	}

	public void setmHasContent(boolean mHasContent) {
		this.mHasContent = mHasContent;
	}

	public int getDictationScore() {
		return dictationScore;
	}

	public void setDictationScore(int dictationScore) {
		this.dictationScore = dictationScore;
	}

	public boolean isDictationed() {
		return dictationed;
	}

	public void setDictationed(boolean dictationed) {
		this.dictationed = dictationed;
	}

}
