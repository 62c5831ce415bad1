/*
 * Dialog listing file names in a ListView. onCreate builds a fresh CompressedFilesAdapter, fills
 * it with the list given to the constructor, and forwards item clicks to whatever listener
 * setListener installed.
 */
package com.vallenix.hint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallenix.comment.adapter.CompressedFilesAdapter;
import com.gardebex.networkdata.R;

import java.util.List;

public class CompressedFilesDialog extends Dialog {
	private Context mContext;
	private ListView lv_compressed_files;
	private CompressedFilesAdapter apt_CompressedFiles;
	private AdapterView.OnItemClickListener mListener;
	List<String> fileList;
	
	public CompressedFilesDialog(Context context, CompressedFilesAdapter apt_CompressedFiles, List<String> fileList, int theme) {
		super(context, theme);
		mContext = context;
		this.fileList = fileList;
		this.apt_CompressedFiles = apt_CompressedFiles;
	}
	
	
	
	public AdapterView.OnItemClickListener getListener() {
		return mListener;
	}



	public void setListener(AdapterView.OnItemClickListener mListener) {
		this.mListener = mListener;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment_dlg_compressed_files);
		// A new adapter is made on each onCreate, replacing the one passed to the constructor.
		// Setting up that constructor instance beforehand therefore has no effect on what is
		// shown.
		apt_CompressedFiles = new CompressedFilesAdapter(mContext);
		lv_compressed_files = (ListView) findViewById(R.id.lv_compressed_files);
		apt_CompressedFiles.setList(fileList);
		if (apt_CompressedFiles!=null) {
			lv_compressed_files.setAdapter(apt_CompressedFiles);
		}
		apt_CompressedFiles.notifyDataSetChanged();
		// 设置列表项的点击事件
		lv_compressed_files
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clicks are ignored while no listener is set. The field is read on each
						// click, so the listener can be swapped while the dialog is showing.
						if (mListener != null) {
							mListener.onItemClick(parent, view, position, id);
						}
					}
				});
	}
}
