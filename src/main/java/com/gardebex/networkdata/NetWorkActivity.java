/*
 * Launches the download screens for fixed test data. Each public click method starts one activity
 * with module name, title and grade type extras, keyed by the same strings that GJCDataActivity
 * defines.
 */
package com.gardebex.networkdata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class NetWorkActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.networddata_activity_demo);
    }

    /**
     * The title gets ".zip" appended, so "[人教版]七年级英语下册" is sent as "[人教版]七年级英语下册.zip"; grade_type
     * is always 1.
     */
    private void downLoadVideo(Class clazz, String moudleName, String title)
    {
        Intent intent = new Intent(this, clazz);

        intent.putExtra("moduel_name", moudleName);

        intent.putExtra("title", title.concat(".zip"));

        intent.putExtra("grade_type", 1);

        startActivity(intent);
    }

    public void onVideoClick(View v)
    {
        downLoadVideo(SeniorVideoDownLoadActivity.class, "学科同步",
                "[人教版]七年级英语下册");

    }

    public void onTestClick(View v)
    {
        downLoadVideo(VideoDownLoadActivity.class, "同步英语",
                "[译林牛津版]三年级英语下册");
    }

    public void onPagerClick(View v)
    {
        downLoadVideo(PagerDownLoadActivity.class, "学科同步",
                "[译林牛津版]七年级英语下册");
    }

    /**
     * Sends no title, but adds issynchronized as true.
     */
    public void onGenClick(View v)
    {
        Intent intent = new Intent(this, DownLoadActivity.class);
        intent.putExtra("moduel_name", "我的动漫");
        intent.putExtra("issynchronized", true);
        intent.putExtra("grade_type", 1);

        startActivity(intent);
    }
}
