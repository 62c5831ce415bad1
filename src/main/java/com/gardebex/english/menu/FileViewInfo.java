/*
 * Ties one file path to its own LibReader and reads each header of that file only on first
 * request, caching it in a field. The pack, info and menu headers are read at the file's data
 * offset. The data-info and attention headers are found by adding an address field of the info
 * header to that offset, so they force the info header to be read first. It also carries a tree
 * node and a parent node that callers set, and it builds FileSerials on demand from itself.
 */
package com.gardebex.english.menu;

import com.gardebex.syncommon.jni.AttentionHeader;
import com.gardebex.syncommon.jni.DataInfoHeader;
import com.gardebex.syncommon.jni.InfoHeader;
import com.gardebex.syncommon.jni.LibReader;
import com.gardebex.syncommon.jni.MenuHeader;
import com.gardebex.syncommon.jni.PackHeader;

public class FileViewInfo
{
	private String mPathName = null;
	private PackHeader mPackHeader = null;
	private InfoHeader mInfoHeader = null;
	private MenuHeader mMenuHeader = null;
	private DataInfoHeader mDataInfoHeader = null;
	private AttentionHeader mAttentionHeader = null;
	private FileSerials mFileSerials = null;
	private LibReader mLibReader = null;
	private TreeNode mTreeNode = null;
	private TreeNode mParentNode = null;		

	public FileViewInfo(String pathName)
	{
		mPathName = pathName;
		// Each FileViewInfo gets its own reader, which all header reads below go through.
		mLibReader = new LibReader();
	}
	
	public String getPathName()
	{
		return mPathName;
	}

	public LibReader getLibReader()
	{
		return mLibReader;
	}

	public TreeNode getTreeNode()
	{
		return mTreeNode;
	}

	public void setTreeNode(TreeNode node)
	{
		mTreeNode = node;
	}

	public TreeNode getParentNode()
	{
		return mParentNode;
	}

	public void setParentNode(TreeNode parentNode)
	{
		this.mParentNode = parentNode;
	}

	public PackHeader getPackHeader()
	{
		// A null result is not remembered, so a failed read is attempted again on the next call;
		// the other header getters behave the same way.
		if (null == mPackHeader)
		{
			mPackHeader = mLibReader.getPackHeaderEx(mPathName,
					mLibReader.getDataOffset(mPathName));
		}
		return mPackHeader;
	}

	public InfoHeader getInfoHeader()
	{
		if (null == mInfoHeader)
		{
			mInfoHeader = mLibReader.getInfoHeaderEx(mPathName,
					mLibReader.getDataOffset(mPathName));
		}
		return mInfoHeader;
	}

	public MenuHeader getMenuHeader()
	{
		if (null == mMenuHeader)
		{
			mMenuHeader = mLibReader.getMenuHeaderEx(mPathName,
					mLibReader.getDataOffset(mPathName));
		}
		return mMenuHeader;
	}

	public DataInfoHeader getDataInfoHeader()
	{
		if (null == mDataInfoHeader)
		{
			// Located at the data offset plus the info header's content-data address.
			mDataInfoHeader = mLibReader.getDataInfoHeader(
					mPathName,
					mLibReader.getDataOffset(mPathName)
							+ getInfoHeader().getUlContentDataAddr());
		}
		return mDataInfoHeader;
	}

	public AttentionHeader getAttentionHeader()
	{
		if (null == mAttentionHeader)
		{
			// Located at the data offset plus the info header's block-attention address.
			mAttentionHeader = mLibReader.getAttentionHeader(
					mPathName,
					mLibReader.getDataOffset(mPathName)
							+ getInfoHeader().getUlBlockAttenAddr());
		}
		return mAttentionHeader;
	}

	public FileSerials getFileSerials()
	{
		if (null == mFileSerials)
		{
			// Building FileSerials reads the menu, data-info, info and attention headers through
			// this object.
			mFileSerials = new FileSerials(this);
		}
		return mFileSerials;
	}
}
