/*
 * Callback interface whose two methods each receive an int, one a position.
 */
package com.gardebex.onlinedownload.personal.view;

public interface AreaPopComeback {
	public void setItemToText(int position);
	public void setQuNumberToPop(int dis_num);
}
