/*
 * Adds integer subject, weight, term and vesion fields, all 0 by default, to DownloadBookInfo.
 */
package com.gardebex.english.config;

import com.gardebex.bookshelf.DownloadBookInfo;

public class SynBookInfo extends DownloadBookInfo {
	public int subject = 0;
	public int weight = 0;
	public int term = 0;
	public int vesion = 0;
}
