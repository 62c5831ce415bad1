/*
 * Reads a book file described by FileViewInfo to expose its word-learning content. The menu tree
 * is built and filtered down to the top-level nodes whose subtree holds a node with extended
 * attribute LEARN_WORD_ATTREX. Each kept node then becomes a TiaUnitInfo carrying click-reading
 * offsets and the start and end pages of its word section. getUnitInfo and
 * getCurPageModuleInfoIndex lazily load mListNode before mTiaUnitInfos, because parsePointRead
 * yields an empty list while the tree is null. Module info comes from a DataManager over one
 * unit's byte range and is cached in mModuleInfos after the first request.
 */
package com.gardebex.dictation.data;

import com.gardebex.english.menu.FileViewInfo;
import com.gardebex.english.menu.SynTool;
import com.gardebex.english.menu.TreeNode;
import com.gardebex.soundbook.DataManager;
import com.gardebex.syncommon.jni.BasicDataInfo;
import com.gardebex.syncommon.jni.ClickReadingHeader;
import com.gardebex.syncommon.jni.ClickReadingInfo;
import com.gardebex.syncommon.jni.DataInfoHeader;
import com.gardebex.syncommon.jni.InfoHeader;
import com.gardebex.syncommon.jni.LibReader;
import com.gardebex.syncommon.jni.MenuContent;

import java.util.ArrayList;

public class EnglishDictationData {
	private String mFileName = null;
	private FileViewInfo fileViewInfo = null;//图书管理器
	private ArrayList<TreeNode> mListNode = null;//树形菜单
	/**
	 * One entry per filtered top-level node, with mUnitIndex 0, 1, 2… in tree order.
	 */
	private ArrayList<TiaUnitInfo> mTiaUnitInfos = null;//点读Unit信息
	/**
	 * Filled by getModuleInfo for whichever unit is passed first, then reused by every later call.
	 */
	private ArrayList<DataManager.ModuleInfo> mModuleInfos = null;//模块数组

	private static final int LEARN_WORD_ATTREX = 6;//学单词属性

	private DataManager mDataManager = null;
	private int mModuleTotal = 0;
	
	/**
	 * mFileName is the path given to every LibReader and DataManager read; a null _fileViewInfo
	 * fails here on getPathName.
	 */
	public EnglishDictationData(FileViewInfo _fileViewInfo)
	{
		fileViewInfo = _fileViewInfo;
		mFileName = fileViewInfo.getPathName();
	}

	/**
	 * 获取Unit信息
	 * @param unitIndex
	 * @return
	 */
	public TiaUnitInfo getUnitInfo(int unitIndex)
	{
		// The tree must exist before parsePointRead, which leaves mTiaUnitInfos empty when
		// mListNode is null.
		if(mListNode == null)
		{
			loadListNode();
		}

		if(mTiaUnitInfos == null)
		{
			parsePointRead();
		}

		// Linear search: index 2 is the third kept menu node, and an index outside the built range
		// returns null.
		for(TiaUnitInfo tiaUnitInfo : mTiaUnitInfos)
		{
			if(tiaUnitInfo.mUnitIndex == unitIndex)
			{
				return tiaUnitInfo;
			}
		}

		return null;
	}

	/**
	 * 获取模块数据
	 * @param tiaUnitInfo
	 */
	private void getModuleInfo(TiaUnitInfo tiaUnitInfo)
	{
		mModuleInfos = new ArrayList<>();
		// The DataManager covers [offset, offset + length), e.g. offset 1000 and length 500 gives
		// 1000 to 1500.
		mDataManager = new DataManager(mFileName, tiaUnitInfo.mTiaOffset, tiaUnitInfo.mTiaOffset + tiaUnitInfo.mTiaLength);
		mModuleTotal = mDataManager.getVocabularyModuleCount();
		for(int i = 0; i < mModuleTotal; i++)
		{
			// Module i is read from the path "dict\\module" + i + "\\moduleinfo", for i from 0 up
			// to the reported count.
			mModuleInfos.add(mDataManager.getModuleInfo("dict\\module" + i + "\\moduleinfo"));
		}
	}

	/**
	 * 获取当前页码所在的模块下标
	 * @param tiaUnitInfo
	 * @return
	 */
	public int getCurPageModuleInfoIndex(TiaUnitInfo tiaUnitInfo)
	{
		int curPageIndex = tiaUnitInfo.mLearnWordStartPage;
		int index = 0;
		if(mListNode == null)
		{
			loadListNode();
		}

		if(mTiaUnitInfos == null)
		{
			parsePointRead();
		}

		if(mModuleInfos == null)
		{
			getModuleInfo(tiaUnitInfo);
		}

		// Keeps the highest index whose lPageStart is not above the unit's start page; with starts
		// 1, 10, 20 and page 15 the result is 1, and a page before every start yields 0.
		for(int i = 0; i < mModuleInfos.size(); i++)
		{
			if(curPageIndex >= mModuleInfos.get(i).lPageStart)
			{
				index = i;
			}
		}

		return index;
	}

	public boolean hasTiaMenu()
	{
		InfoHeader infoHeader = fileViewInfo.getInfoHeader();
		// True only when both the click-reading address and its length are positive.
		if(infoHeader.getUlClickReadingAddr() > 0 && infoHeader.getUlClickReadingLen() > 0)
			return true;
		else
			return false;
	}
	
	public byte[] getBookVoice()
	{
		byte[] voiceData = null;
		// A voice ID of 0 or below means no book voice, so null is returned without reading.
		int voiceID = fileViewInfo.getInfoHeader().getUlBookVoiceID();
		if(voiceID > 0){
			LibReader libReader = new LibReader();
			voiceData = libReader.getDataByTypeAndIDEx(mFileName, 25, voiceID, 0);
		}
		return voiceData;
	}
	
	public byte[] getBookCover(int coverStyle)
	{
		byte[] imageData = null;
		byte[] coverData = fileViewInfo.getLibReader().getBookCover(mFileName, 1, 0, coverStyle);
		if(coverData != null)
		{
			// A 4-byte integer at offset 4 gives the image length; that many bytes are copied from
			// offset 16. A missing cover or a non-positive length returns null.
			int sizeHeight=SynTool.GetIntFromByteArray(coverData, 4, 4);
			imageData=null;
			if(sizeHeight>0)
			{
				imageData = new byte[sizeHeight];
				System.arraycopy(coverData, 16, imageData, 0, sizeHeight);
			}
		}
		return imageData;
	}
	
	/**
	 * 根据合理的MenuContent返回对应标题的声音数据
	 * @param menuCon 
	 * @return
	 */
	public byte[] getUnitVoice(MenuContent menuCon)
	{
		byte[] voiceData = null;
		
		if(menuCon != null)
		{
			int voiceID = menuCon.getAudioId();
			// Unlike getBookVoice, an audio ID of 0 is still read here.
			if(voiceID >= 0)
			{
				LibReader libReader = new LibReader();
				voiceData = libReader.getDataByTypeAndIDEx(mFileName, 25, voiceID, 0);
			}
		}
		return voiceData;
	}

	/**
	 * 获取目录树
	 * @return
     */
	public ArrayList<TreeNode> getMenuTreeNode()
	{
		if(mListNode == null)
		{
			loadListNode();
		}
		return mListNode;
	}

	/**
	 * 加载目录树
	 */
	private void loadListNode()
	{
		if(fileViewInfo == null
				|| fileViewInfo.getPackHeader() == null
				|| fileViewInfo.getInfoHeader() == null
				|| fileViewInfo.getMenuHeader() == null){
				if(mListNode != null){
					mListNode.clear();
				}
		}
		// getTreeNodes(null) builds the root-level nodes for menu attribute 1, and the filtering
		// step then replaces them.
		MenuTree mt = new MenuTree(fileViewInfo);
		mt.setMenuAttr(1);
		mListNode = mt.getTreeNodes(null);

		/*筛选出带有学单词属性的目录*/
		mListNode = ScreeningTiaMenu(fileViewInfo, mListNode);
	}

	private boolean isLearnWordMenuAttr(int menuAttr)
    {
        return menuAttr == LEARN_WORD_ATTREX;
    }

	/**
	 * 筛选点读目录树
	 * @param fView
	 * @param tree
	 * @return
	 */
	private ArrayList<TreeNode> ScreeningTiaMenu(FileViewInfo fView, ArrayList<TreeNode> tree)
	{
		ArrayList<TreeNode> listLib = null;
        // Null or empty input gives null rather than an empty list.
        if(tree == null || tree.size() == 0){
			return null;
		}else{
			listLib = new ArrayList<>();
		}

		for(TreeNode node : tree)
		{
			// Only top-level nodes are kept, each with its whole subtree, if the node or any
			// descendant matches.
			if(hasLearnWordAttr(fView, node))
			{
				listLib.add(node);
			}
		}

		return listLib;
	}

	/**
	 * 判断该目录是否带有学单词属性
	 * @param fView
	 * @param node
	 * @return
     */
	private boolean hasLearnWordAttr(FileViewInfo fView, TreeNode node)
	{
		// Depth-first search that stops at the first match. Children are fetched through MenuTree
		// and stored on the node, so the shared tree grows as it is searched.
		MenuContent menuContent = node.getMenuContent();
		if(isLearnWordMenuAttr(menuContent.getAttributeEx())){
			return true;
		}else{
			if(!node.getHasChild()){//子节点是否已申请出来
				MenuTree mt = new MenuTree(fView);
				node.setChildNodes(mt.getChildNodes(menuContent, null, node.getLevel()));
			}

			// 递归遍历查找
			ArrayList<TreeNode> childNodes = node.getChildNodes();
			for(TreeNode node1 : childNodes){
				if(hasLearnWordAttr(fView, node1)){
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Reads the click-reading header once. Every unit gets the same offset (info-header address
	 * plus the header's relative address) and the same length, so only the pages differ. A unit
	 * without a matching node keeps the default pages.
	 */
	private void parsePointRead() {
		mTiaUnitInfos = new ArrayList<>();
		if (mListNode == null) {
			return;
		}
		LibReader libreader = fileViewInfo.getLibReader();
		InfoHeader infoheader = fileViewInfo.getInfoHeader();
		ClickReadingHeader clickHeader = libreader.getClickReadingHeader(mFileName, infoheader.getUlClickReadingAddr(), infoheader.getUlClickReadingLen());
		int unitIndex = 0;
		for (TreeNode treeNode : mListNode) {
			TiaUnitInfo tiaUnitInfo = new TiaUnitInfo();
			tiaUnitInfo.mTiaOffset = infoheader.getUlClickReadingAddr() + clickHeader.ulClickReadingAddr;
			tiaUnitInfo.mTiaLength = clickHeader.ulClickReadingLen;
			tiaUnitInfo.mUnitIndex = unitIndex++;

			// Returns the first match, checking a node before its children, and loads children
			// lazily just as hasLearnWordAttr does.
			TreeNode curNode = searchTreeNode(treeNode, LEARN_WORD_ATTREX);
			if(curNode != null)
			{
				ArrayList<BasicDataInfo> basicDataInfos = getBasicDataInfos(infoheader, libreader, curNode.getMenuContent());
				setUnitInfo(tiaUnitInfo, basicDataInfos);
			}

			mTiaUnitInfos.add(tiaUnitInfo);
		}
	}

	private void setUnitInfo(TiaUnitInfo tiaUnitInfo, ArrayList<BasicDataInfo> basicDataInfos)
	{
		// Only the first BasicDataInfo of type 32 is used, and the pages stay untouched when none
		// is found.
		BasicDataInfo curBasic = getCurBasicDataInfo(basicDataInfos);
		if(curBasic != null)
		{
			LibReader libreader = fileViewInfo.getLibReader();
			InfoHeader infoheader = fileViewInfo.getInfoHeader();
			ClickReadingHeader clickheader = libreader.getClickReadingHeader(mFileName, infoheader.getUlClickReadingAddr(), infoheader.getUlClickReadingLen());
			ClickReadingInfo clickReadingInfo = getClickReadingInfo(libreader, infoheader, clickheader, curBasic);
			tiaUnitInfo.mLearnWordStartPage = clickReadingInfo.ulStartPage;
			tiaUnitInfo.mLearnWordEndPage = clickReadingInfo.ulEndPage;
		}
	}

	private ClickReadingInfo getClickReadingInfo(LibReader libreader, InfoHeader infoheader, ClickReadingHeader clickheader, BasicDataInfo curBasic) {
		ClickReadingInfo clickReadingInfo = null;
		if(curBasic == null){
			return clickReadingInfo;
		}
		DataInfoHeader tmpDataInfoheader = fileViewInfo.getDataInfoHeader();
		int addr = 0;
		// Content base is content-data address plus data-info address; with 100, 20 and a block
		// address 5 the read starts at 125 and spans getSize() bytes.
		int StartAddr = infoheader.getUlContentDataAddr() + tmpDataInfoheader.getDataInfoAddr();
		byte[] mContentData = libreader.getContentData(mFileName, StartAddr+curBasic.getAddress(), curBasic.getSize());
		// The link ID taken from that block selects the record read from the click-reading word
		// table.
		addr = SynTool.getLinkId(mContentData);

		int startAddr = infoheader.getUlClickReadingAddr() + clickheader.ulClickReadingWordAddr;
		clickReadingInfo = libreader.getClickReadingData(mFileName, startAddr, addr);
		return clickReadingInfo;
	}

	private BasicDataInfo getCurBasicDataInfo(ArrayList<BasicDataInfo> basicDataInfos)
	{
		if(basicDataInfos != null)
		{
			for(int i = 0; i < basicDataInfos.size(); i++)
			{
				if(32 == basicDataInfos.get(i).getType())
				{
					return basicDataInfos.get(i);
				}
			}
		}
		return null;
	}

	private ArrayList<BasicDataInfo> getBasicDataInfos(InfoHeader infoheader, LibReader libreader, MenuContent menuContent)
	{
		DataInfoHeader tmpDataInfoheader = fileViewInfo.getDataInfoHeader();
		// Same base as getClickReadingInfo, shifted by the menu's own data offset and read for its
		// data length.
		int StartAddr = infoheader.getUlContentDataAddr() + tmpDataInfoheader.getDataInfoAddr();
		int addr = StartAddr + menuContent.getDataOffset();
		int len = menuContent.getDataLenth();
		ArrayList<BasicDataInfo> paBasicDataInfos = libreader.getBasicDataInfo(mFileName, addr, len);

		return paBasicDataInfos;
	}

	private TreeNode searchTreeNode(TreeNode treeNode, int attr)
	{
		MenuContent menuContent = treeNode.getMenuContent();
		if(attr == menuContent.getAttributeEx())
		{
			return treeNode;
		}
		else
		{
			if(!treeNode.getHasChild()) {//子节点是否已申请出来
				MenuTree mt = new MenuTree(fileViewInfo);
				treeNode.setChildNodes(mt.getChildNodes(treeNode.getMenuContent(), null, treeNode.getLevel()));
			}

			// 递归遍历查找
			ArrayList<TreeNode> childNodes = treeNode.getChildNodes();
			for(TreeNode node : childNodes){
				TreeNode curNode = searchTreeNode(node, attr);
				if(curNode != null)
				{
					return curNode;
				}
			}
		}
		return null;
	}
}
