/*
 * Mutable holder grouping a file, its view info, node list and an index that starts at -1.
 */
package com.gardebex.english.menu;

import java.util.ArrayList;

public class SynData {
	public SynFile mSynFile = null;	
	public FileViewInfo mFileViewInfo=null;
	public ArrayList<TreeNode> mTreeNodeList=null;
	public int mReverseIndex=-1;
}
