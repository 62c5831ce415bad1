/*
 * Builds TreeNode objects for a menu read from one file through LibReader. getTreeNodes reads the
 * root menu block once and caches the result; for each top-level entry it makes a node and calls
 * createTree, which recurses depth-first into every child block whose attribute
 * SynMenuAttr.IsMenuAttr accepts. getChildNodes instead reads just one level under a given node,
 * on every call. Every node's title bytes come from the file's data offset, plus the header's
 * title base, plus the entry's own title offset. Because results are cached, setMenuAttr has to be
 * called before the first getTreeNodes to change how the tree is stored.
 */
package com.gardebex.english.menu;

import android.os.Handler;

import com.gardebex.syncommon.jni.LibReader;
import com.gardebex.syncommon.jni.MenuContent;
import com.gardebex.syncommon.jni.MenuHeader;

import java.util.ArrayList;

public class DataProvider
{
	/**
	 * Filled by the first getTreeNodes call and returned as is afterwards; when menuAttr is
	 * nonzero it also receives every descendant added by createTree.
	 */
	private ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
	private LibReader libReader = null;
	private MenuHeader menuHeader = null;
	private String filePath = null;
	/**
	 * Zero keeps treeNodes to top-level nodes only; any other value makes createTree also add each
	 * descendant to treeNodes and expand each directory node.
	 */
	private int menuAttr = 0;

	public DataProvider(String filePath, MenuHeader menuHeader,
			LibReader libReader)
	{
		super();
		this.filePath = filePath;
		this.menuHeader = menuHeader;
		this.libReader = libReader;
	}

	public ArrayList<TreeNode> getTreeNodes(Handler handler)
	{
		// If the root block yields no nodes the list stays empty, so the file is read again on the
		// next call.
		if (treeNodes.size() == 0)
		{
			ArrayList<MenuContent> menuList = libReader.getMenuContentEx(
					filePath,
					menuHeader.getRootAddr(),
					menuHeader.getMenuRootLenth(),
					libReader.getDataOffset(filePath));
			// Starts at index 1, so the first entry of each block read is never turned into a
			// node; the other loops do the same.
			for (int i = 1; i < menuList.size(); i++)
			{
				MenuContent menuCont = menuList.get(i);
				// Entries with attribute 132 are dropped here together with their whole subtree.
				if(menuCont.getAttribute() == 132)
				{
					continue;
				}
				byte[] title = libReader.getMenuTitle(
						filePath,
						libReader.getDataOffset(filePath)
								+ menuHeader.getMenuTitleAddr()
								+ menuCont.getTitleOffsetAddr(),
								menuCont.getTitleLenth(), 0);
				TreeNode rootNode = new TreeNode(title, handler, 1);
				rootNode.setHasParent(false);
				rootNode.setLevel(0);
				rootNode.setMenuContent(menuCont);
				treeNodes.add(rootNode);
				// 以此节点为根节点，遍历每一个兄弟节点
				createTree(rootNode, menuCont);// 实际上，这里生成的就是一个森林
			}
		}
		return treeNodes;
	}

	/**
	 * Returns an empty list when the parent's attribute is not a menu attribute. Children get the
	 * parent's handler and a level one deeper, and they are not linked to the parent.
	 */
	public ArrayList<TreeNode> getChildNodes(TreeNode parentNode)
	{
		MenuContent menuItem = parentNode.getMenuContent();
		ArrayList<TreeNode> childNodes = new ArrayList<TreeNode>();
		int attr = menuItem.getAttribute();
		if (SynMenuAttr.IsMenuAttr(attr))
		{
			// The child block sits at the header's root address plus the entry's data offset and
			// spans the entry's data length.
			ArrayList<MenuContent> menuList = libReader.getMenuContentEx(
					filePath,
					menuHeader.getRootAddr() + menuItem.getDataOffset(),
					menuItem.getDataLenth(), libReader.getDataOffset(filePath));
			for (int i = 1; i < menuList.size(); i++)
			{
				MenuContent menuCont = menuList.get(i);
				if(menuCont.getAttribute() == 132)
				{
					continue;
				}
				byte[] title = libReader.getMenuTitle(
						filePath,
						libReader.getDataOffset(filePath)
								+ menuHeader.getMenuTitleAddr()
								+ menuCont.getTitleOffsetAddr(),
								menuCont.getTitleLenth(), 0);
				TreeNode tree = new TreeNode(title, parentNode.getHandler(), 1);
				tree.setHasParent(true);
				tree.setLevel(parentNode.getLevel() + 1);
				tree.setMenuContent(menuCont);

				childNodes.add(tree);
			}
		}
		return childNodes;
	}

	public void setMenuAttr(int menuAttr)
	{
		this.menuAttr = menuAttr;
	}

	/**
	 * Marks parentNode as a directory and attaches every child node. Unlike getChildNodes, it
	 * keeps children of any attribute, including 132, and then recurses into each child before
	 * moving on to the next one.
	 */
	private void createTree(TreeNode parentNode, MenuContent menuItem)
	{
		int attr = menuItem.getAttribute();
		if (SynMenuAttr.IsMenuAttr(attr))
		{
			parentNode.setIsDirectory(true);
			// 遍历所有子节点
			ArrayList<MenuContent> menuList = libReader.getMenuContentEx(
					filePath,
					menuHeader.getRootAddr() + menuItem.getDataOffset(),
					menuItem.getDataLenth(), libReader.getDataOffset(filePath));
			for (int i = 1; i < menuList.size(); i++)
			{
				MenuContent menuCont = menuList.get(i);
				// attr now holds the child's attribute, which decides the show flag below.
				attr = menuCont.getAttribute();

				byte[] title = libReader.getMenuTitle(
						filePath,
						libReader.getDataOffset(filePath)
								+ menuHeader.getMenuTitleAddr()
								+ menuCont.getTitleOffsetAddr(),
								menuCont.getTitleLenth(), 0);
				TreeNode subNode = new TreeNode(title, parentNode.getHandler(),
						1);// 子节点
				subNode.setHasParent(true);
				subNode.setLevel(parentNode.getLevel() + 1);
				subNode.setMenuContent(menuCont);

				parentNode.addChild(subNode);
				if (menuAttr != 0)
				{
					if (SynMenuAttr.IsRootMenuAttr(attr))
					{
						subNode.setmIsNeedShow(true);// 索引要添加的根节点
					}
					else
					{
						subNode.setmIsNeedShow(false);// 其他节点先作为后台数据保留
					}
					// Additions come in depth-first order, so in the flat list each node directly
					// follows its parent or an earlier sibling's subtree.
					treeNodes.add(subNode);
				}
				createTree(subNode, menuCont);
			}
			if (menuAttr != 0)
			{
				// Done only after all children are attached, so an expanded node always has its
				// subtree in place.
				parentNode.setExpanded(true);
			}
		}
	}
}
