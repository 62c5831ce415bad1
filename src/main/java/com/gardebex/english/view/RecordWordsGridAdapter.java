/*
 * Fills a grid with one cell per DictationInfo, showing the word's number, English and Chinese
 * text, the user's handwriting image and a result marker. getView reuses recycled cells through a
 * GridHolder kept as the view tag and stores the active holder in mGridHolder. showContent and
 * setWriteResult then write through that field, so they act only on the cell getView just
 * prepared.
 */
package com.gardebex.english.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.dictation.R;
import com.gardebex.dictation.data.DictationInfo;

import java.util.ArrayList;

public class RecordWordsGridAdapter extends BaseAdapter {
    
    /**
     * Holder of the cell currently being filled; it changes on every getView call.
     */
    private GridHolder mGridHolder = null;
    private LayoutInflater mLayoutInflater = null;
    private ArrayList<DictationInfo> mDictationInfoList = null;
    
    public RecordWordsGridAdapter(Context context,ArrayList<DictationInfo> dictationInfoList){
        
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDictationInfoList = dictationInfoList;
    }

    @Override
    public int getCount() {
        // The list is used directly, so it must be non-null.
        return mDictationInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDictationInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        if(convertView == null){
            
            mGridHolder = new GridHolder();
            convertView = mLayoutInflater.inflate(R.layout.view_log_word_item_layout, null);
            mGridHolder.mLogItemLayout = (RelativeLayout) convertView.findViewById(R.id.logItemLayoutId);
            mGridHolder.mWordIndexTxt = (TextView)convertView.findViewById(R.id.logindexTxtId);
            mGridHolder.mWordEnTxt = (TextView)convertView.findViewById(R.id.wordEnTxtId);
            mGridHolder.mWordChTxt = (TextView)convertView.findViewById(R.id.wordChTxtId);
            mGridHolder.mUserWriteImg = (ImageView) convertView.findViewById(R.id.userWordImgId);
            mGridHolder.mWriteResultImg = (ImageView)convertView.findViewById(R.id.writeResultImgId);
            convertView.setTag(mGridHolder);
        }else{
            mGridHolder = (GridHolder) convertView.getTag();
        }
        
        showContent(mDictationInfoList.get(position));
        return convertView;
    }
    
    class GridHolder{
        
        RelativeLayout mLogItemLayout = null;
        TextView mWordIndexTxt = null;
        TextView mWordEnTxt = null;
        TextView mWordChTxt = null;
        ImageView mUserWriteImg = null;
        ImageView mWriteResultImg = null;
    }
    
    /**
     * 填充内容
     */
    private void showContent(DictationInfo dictationInfo){
        
        // The stored index starts at 0, so index 0 is shown as "1".
        mGridHolder.mWordIndexTxt.setText((dictationInfo.getmWordIndex() + 1) + "");
        mGridHolder.mWordEnTxt.setText(dictationInfo.getmWordsEn());
        mGridHolder.mWordChTxt.setText(dictationInfo.getmWordsCh());
        
        // A recycled cell may still carry the previous word's image and marker, so both branches
        // set them. With a bitmap, the image becomes the background and the marker follows the
        // stored result. Without one, the background is cleared with resource 0 and the unknown
        // marker is shown.
        if(dictationInfo.getmWriteBitmap() != null){
            Drawable drawable = new BitmapDrawable(dictationInfo.getmWriteBitmap());
            mGridHolder.mUserWriteImg.setBackgroundDrawable(drawable);
            setWriteResult(dictationInfo.getmWriteResult());
        }
        else{
            mGridHolder.mUserWriteImg.setBackgroundResource(0);
            mGridHolder.mWriteResultImg.setBackgroundResource(R.drawable.log_unknown);
        }
        
    }
    
    /**
     * 设置识别结果
     */
    private void setWriteResult(int writeResult){
        
        // Values other than 0, 1 and 2 leave the marker background as it was, which on a recycled
        // cell is the previous word's marker.
        switch(writeResult){
        case 0: /* 未做 */
            mGridHolder.mWriteResultImg.setBackgroundResource(R.drawable.log_unknown);
            break;
        case 1: /* 正确 */
            mGridHolder.mWriteResultImg.setBackgroundResource(R.drawable.log_right);
            break;
        case 2: /* 错误 */
            mGridHolder.mWriteResultImg.setBackgroundResource(R.drawable.log_wrong);
            break;
        }
    }
}
