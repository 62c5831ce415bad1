/*
 * Lists file path strings in a list view, one text row per path, showing the result of
 * Utils.getFilePath for each entry. setList both stores the list and fetches the layout inflater
 * from the context, so it has to run before any row is built. When a listener is set, each
 * non-null row gets its own click handler that forwards the click to that listener with the row
 * position, instead of relying on the list view's own item click handling.
 */
package com.vallenix.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardebex.networkdata.R;
import com.gardebex.utils.DebugTool;
import com.gardebex.utils.Utils;

import java.util.List;

/**
 * 简要介绍<br>
 * 与压缩文档相关的适配器
 */

public class CompressedFilesAdapter extends BaseAdapter {
    private static final String TAG = "CompressedFilesAdapter";
    private AdapterView.OnItemClickListener mListener;
    private Context mContext;
    private List<String> list_CompressedFiles;
    private LayoutInflater mInflater;
    private class BaseObjectHolder {
        LinearLayout llyt_compress_files;
        TextView name;// 名称
    }

    public CompressedFilesAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 本适配器多用做用户展示包含文件文件路径的<br>
     * 适用于下载数据等地方
     *
     * @param list 包含文件路径信息的列表
     */
    public void setList(List<String> list) {
        // The inflater is fetched here rather than in the constructor, so getView can only build
        // rows once this method has run.
        list_CompressedFiles = list;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing until setList is called.
        return list_CompressedFiles != null ? list_CompressedFiles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list_CompressedFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseObjectHolder holder = null;
        if (convertView == null) {// 如果已经有视图给了，就不再创建了
            convertView = mInflater.inflate(
                    R.layout.comment_item_compress_files, null);
            holder = new BaseObjectHolder();
            holder.llyt_compress_files = (LinearLayout) convertView
                    .findViewById(R.id.llyt_compress_files);
            holder.name = (TextView) convertView
                    .findViewById(R.id.listitemText);
            convertView.setTag(holder);
        } else {
            // A recycled row brings back its holder and also keeps the click handler from the
            // entry it showed before.
            holder = (BaseObjectHolder) convertView.getTag();
        }

        String info = list_CompressedFiles.get(position);
        // A null entry keeps the recycled row's old text and click handler.
        if (info != null) {
            holder.name.setText(Utils.getFilePath(info));
            // The listener is checked when a row is drawn, so one set later only reaches rows
            // drawn after that.
            if (mListener != null) {
                convertView.setOnClickListener(new ItemOnClick(info, position));
            }
        }
        return convertView;
    }

    /**
     * 实现一个内部类，进行文字的监听操作
     */
    private class ItemOnClick implements View.OnClickListener {
        String info;
        int position;

        public ItemOnClick(String info, int position) {
            this.info = info;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            DebugTool.Logd(TAG, "打开文件的存储地址: " + info.toString());
            // The listener receives null as the parent and 0 as the id, so it can rely only on the
            // clicked view and the position.
            if (mListener != null)
                mListener.onItemClick(null, v, position, 0);
        }
    }

    public AdapterView.OnItemClickListener getListener() {
        return mListener;
    }

    public void setListener(AdapterView.OnItemClickListener mListener) {
        this.mListener = mListener;
    }

}
