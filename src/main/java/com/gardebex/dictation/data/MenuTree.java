/*
 * Builds a tree of TreeNode objects from the menu records that LibReader reads out of the file at
 * filePath. Record data offsets are added to the header's root address, and title offsets to its
 * title address. getTreeNodes reads the top-level records once, caches them in treeNodes, and
 * recurses through createTree to attach every menu-type record's children. When menuAttr is
 * nonzero, each descendant is also appended to that same flat list and parents are marked
 * expanded, so setMenuAttr must be called before the first getTreeNodes. getChildNodes reads one
 * level on demand, and getAppointTreeNode walks down already-built children by index.
 */
package com.gardebex.dictation.data;

import android.os.Handler;
import android.util.Log;

import com.gardebex.english.menu.FileViewInfo;
import com.gardebex.english.menu.SynMenuAttr;
import com.gardebex.english.menu.TreeNode;
import com.gardebex.syncommon.jni.LibReader;
import com.gardebex.syncommon.jni.MenuContent;
import com.gardebex.syncommon.jni.MenuHeader;

import java.util.ArrayList;

/**
 * 从目录文件中读取菜单数据，构建TreeNode节点树
 */
public class MenuTree {

	private static String TAG = "DataProvider";
	private LibReader libReader;
	private MenuHeader menuHeader;
	private String filePath;

	/**
	 * Result returned by getTreeNodes; it is filled only while empty, so later calls return the
	 * same list even if menuAttr has changed since.
	 */
	private ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
	
	/**
	 * Zero keeps treeNodes to top-level nodes only; nonzero also flattens all descendants into it
	 * and expands parents.
	 */
	private int menuAttr = 0;

	public MenuTree(String filePath, MenuHeader menuHeader, LibReader libReader) {
		this.filePath = filePath;
		this.menuHeader = menuHeader;
		this.libReader = libReader;
	}
	public MenuTree(FileViewInfo fileViewInfo){
		this(fileViewInfo.getPathName(),fileViewInfo.getMenuHeader(), fileViewInfo.getLibReader());
	}

	/*
	 * 递归创建菜单类型节点的子节点
	 */
	private void createTree(TreeNode node, MenuContent menuContent) {
		// Only non-root menu records get children here; root-menu and data records stay leaves,
		// which the empty branches below leave as is.
		int attr = menuContent.getAttribute();
		if (SynMenuAttr.IsMenuAttr(attr) && !SynMenuAttr.IsRootMenuAttr(attr)) {
			node.setIsDirectory(true); // 可以展开
			int offset = menuHeader.getRootAddr() + menuContent.getDataOffset();
			ArrayList<MenuContent> mMenuContArray = libReader.getMenuContentEx(
					filePath, offset, menuContent.getDataLenth(), 0);
			// Index 0 of each block read is not turned into a node, matching the skip in
			// getTreeNodes.
			for (int i = 1; i < mMenuContArray.size(); i++) {
				MenuContent menuCont = mMenuContArray.get(i);
				if (menuCont.getAttribute() == 132) { // 跳过属性为132的节点
					continue;
				}
				byte[] titleData = libReader.getMenuTitle(filePath,
						menuHeader.getMenuTitleAddr()
								+ menuCont.getTitleOffsetAddr(),
						menuCont.getTitleLenth(), 0);
				TreeNode childNode = new TreeNode(titleData, node.getHandler(),
						1);
				childNode.setHasParent(true);
				childNode.setLevel(node.getLevel() + 1);
				childNode.setMenuContent(menuCont);
				node.addChild(childNode);
				// Appending before the recursive call puts each child ahead of its own subtree, so
				// the flat list is in depth-first pre-order.
				if(menuAttr != 0){
					treeNodes.add(childNode);
				}
				// Each recursion level adds 1 to the node level, so depth follows the nesting of
				// menu blocks in the file.
				createTree(childNode, menuCont);
			}
			if(menuAttr != 0){
				// 展开方案
				node.setExpanded(true); // 展开节点
			}
		} else if (SynMenuAttr.IsRootMenuAttr(attr)) { // 根节点类型

		} else if ((SynMenuAttr.IsDataAttr(attr))) { // 内容类型

		}
	}

	/**
	 * 取得所有根节点，并为每个根节点创建子树
	 */
	public ArrayList<TreeNode> getTreeNodes(Handler handler) {
		// A read that yields no nodes leaves the list empty, so the file is read again on the next
		// call.
		if (treeNodes.size() == 0) {
			ArrayList<MenuContent> mMenuContArray = libReader
					.getMenuContentEx(filePath, menuHeader.getRootAddr(),
							menuHeader.getMenuRootLenth(), 0);
			for (int i = 1; i < mMenuContArray.size(); i++) { // 跳过根节点
				MenuContent menuCont = mMenuContArray.get(i);
				if(menuCont.getAttribute() == 132){ // 跳过属性为132的节点
					continue;
				}
				byte[] titleData = libReader.getMenuTitle(filePath,
						menuHeader.getMenuTitleAddr()
								+ menuCont.getTitleOffsetAddr(),
						menuCont.getTitleLenth(), 0);
				TreeNode node = new TreeNode(titleData, handler,
						1);
				node.setHasParent(false);
				node.setLevel(0);
				node.setMenuContent(menuCont);
				treeNodes.add(node);
				createTree(node, menuCont);
			}
		}
		return treeNodes;
	}

	/**
	 * Reads one level only, neither recursing nor attaching the nodes to a parent; unlike
	 * createTree it also accepts root-menu records, and non-menu records give an empty list.
	 */
	public ArrayList<TreeNode> getChildNodes(MenuContent menuCont, Handler handler, int lev){
		ArrayList<TreeNode> tempTreeNodes = new ArrayList<TreeNode>();
		int attr = menuCont.getAttribute();
		if (SynMenuAttr.IsMenuAttr(attr)) {
			int offset = menuHeader.getRootAddr() + menuCont.getDataOffset();
			ArrayList<MenuContent> mMenuContArray = libReader.getMenuContentEx(
					filePath, offset, menuCont.getDataLenth(), 0);
			for (int i = 1; i < mMenuContArray.size(); i++) {
				MenuContent menuContent = mMenuContArray.get(i);
				if (menuContent.getAttribute() == 132) { // 跳过属性为132的节点
					continue;
				}
				byte[] titleData = libReader.getMenuTitle(filePath,
						menuHeader.getMenuTitleAddr()
								+ menuContent.getTitleOffsetAddr(),
						menuContent.getTitleLenth(), 0);
				TreeNode childNode = new TreeNode(titleData, handler,
						1);
				childNode.setHasParent(true);
				childNode.setLevel(lev + 1);
				childNode.setMenuContent(menuContent);
				tempTreeNodes.add(childNode);
			}
		}
		return tempTreeNodes;
	}
	public ArrayList<TreeNode> getChildNodes(TreeNode node) {
		return getChildNodes(node.getMenuContent(), node.getHandler(), node.getLevel());
	}
	/**
	 * Replaces each node's children with one freshly read level; nodes with no children keep
	 * whatever they had.
	 */
	public void getNodesChild(ArrayList<TreeNode> treeNodes) {
		
		for (TreeNode treeNode : treeNodes) {
			ArrayList<TreeNode> childNodes = getChildNodes(treeNode);
			if (childNodes != null && childNodes.size() > 0) {
				treeNode.setChildNodes(childNodes);
			}
		}
	}
	/*
	 * 非0时创建树的过程中展开节点
	 */
	public void setMenuAttr(int menuAttr) {
		this.menuAttr = menuAttr;
		
	}
	public int getMenuAttr() {
		return menuAttr;
	}
	// 解析目录数据 得到TreeNode节点
	public static TreeNode getAppointTreeNode(ArrayList<TreeNode> treeNodes,
			byte[] menuClass) {
		// Each byte of menuClass is an index for one level, and -1 ends the path; for example {2,
		// 0, -1} takes top-level node 2, then its child 0, then stops.
		TreeNode treeNode = null;

		ArrayList<TreeNode> tempTreeNodes = treeNodes;
		if(tempTreeNodes == null || tempTreeNodes.size() <= 0){
			Log.v(TAG, " nodeList empty");
			return null;
		}
		
		for (int i = 0; i < menuClass.length; i++) {
			int index = menuClass[i];
			Log.v("getAppointTreeNode", "i = " + i + " menuClass[i] " + menuClass[i]);
			if (index != -1 && tempTreeNodes != null) {
				if(index < tempTreeNodes.size()){
					treeNode = tempTreeNodes.get(index);
					if(treeNode != null){
						// A null child list makes the next step break, leaving treeNode as the
						// deepest node reached.
						tempTreeNodes = treeNode.getChildNodes();
					}else{
						break;
					}
				}else{
					Log.v(TAG, " 大于数组大小了~~~");
					break;
				}
			} else { // -1 or null
				break;
			}
		}

		// Even a partial walk returns its last node, but only if that node is of root-menu type;
		// otherwise the result is null.
		if (treeNode != null
				&& !SynMenuAttr.IsRootMenuAttr(treeNode.getMenuContent()
						.getAttribute())) { // 类型判断
			Log.v(TAG, " error, not root menu !");
			treeNode = null;
		}
		return treeNode;
	}

}
