/*
 * Holds one resource's descriptive fields and its comments. Constructors copy the given id, filter
 * and paging values and then call loadLocalData, which packs them into a resource description and
 * an introduction text. loadNetData fetches a page of comments on a background thread using the
 * id, page size and page number, and publishes the result in commentListAndScore, which callers
 * read through the getter; until that thread finishes the getter returns null or the earlier
 * value. An AsyncTask class does the same fetch while showing a wait dialog.
 */
package com.vallenix.comment.model;

import android.content.Context;
import android.os.AsyncTask;

import com.vallenix.comment.pojo.BeanComment;
import com.vallenix.comment.pojo.CMCommentListAndScore;
import com.vallenix.comment.pojo.CMSimpleIntroduce;
import com.vallenix.comment.pojo.TypeResource;
import com.vallenix.commonfunctions.HttpGetDataStream;
import com.vallenix.hint.WaitDialog;
import com.gardebex.networkdata.R;

/**
 * 简要介绍<br>
 * 数据模板或说成资源数据模板
 */
public class DataModelResource implements DataModel {
    /**
     * 标识资源的ID号
     **/
    private int resourceId;
    /**
     * 关于一个资源的信息
     **/
    private TypeResource resource;
    /**
     * 关于一个资源的评论的信息，包括评分和评论
     **/
    private volatile CMCommentListAndScore commentListAndScore;
    /**
     * 单个文档或单个页面的评论的简介
     **/
    private CMSimpleIntroduce simpleIntroduce;
    /**
     * 上下文
     **/
    private Context mContext;
    private BeanComment mBeanComment;
    /**
     * Wait dialog opened by the AsyncTask while it loads; null whenever no dialog is open.
     */
    WaitDialog dlg_wait;

    private String grade;    // 年级/应用文类型
    private String subject;    // 学科/分类
    private String publish;    // 出版社
    private String fileext;    // 文件格式
    private String fileSize;    // 文件大小
    private String title;    // 文件标题
    private String content;    // 文件内容简介
    private int pageSize;//页容量
    private int pageNo;//当前页数

    /**
     * With this constructor the context, filter fields and paging stay unset, so the description
     * carries null strings and both page values are 0.
     */
    public DataModelResource(int id) {
        this.resourceId = id;
        loadLocalData();
    }

    public DataModelResource(int id, Context mcontext) {
        this.setContext(mcontext);
        this.resourceId = id;
        loadLocalData();
    }

    public DataModelResource(int id, Context mcontext, String grade,
                             String subject, String publish, String fileext, String fileSize,
                             String title, String content, int pageSize, int pageNo) {
        this.setContext(mcontext);
        this.resourceId = id;
        this.grade = grade;
        this.subject = subject;
        this.publish = publish;
        this.fileext = fileext;
        this.fileSize = fileSize;
        this.title = title;
        this.content = content;

        this.pageSize = pageSize;
        this.pageNo = pageNo;
        loadLocalData();
    }

    @Override
    public void loadLocalData() {
        // A new description is built on every call, replacing anything set through setResource.
        resource = new TypeResource();
        resource.setGrade(this.grade);
        resource.setSubject(this.subject);
        resource.setPublish(this.publish);
        resource.setFileSize(this.fileSize);
        resource.setTitle(this.title);
        resource.setFileext(this.fileext);

        simpleIntroduce = new CMSimpleIntroduce();
        simpleIntroduce.setText(this.content);

    }

    @Override
    public void loadNetData() {
        // The try covers only creating and starting the thread; exceptions thrown inside run() do
        // not reach this catch.
        try {
            // 启动线程，解析数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; a null result from the fetch becomes a null comment
                    // list rather than an exception.
                    mBeanComment = HttpGetDataStream.httpGetMethod(
                            String.valueOf(resourceId), String.valueOf(pageSize),
                            String.valueOf(pageNo), "resource");
                    CMCommentListAndScore listAndScore = new CMCommentListAndScore();
                    listAndScore.setCommentContentList(mBeanComment == null ? null : mBeanComment.getResourceInformation());
                    // The total score is fixed at 4.0 here, not taken from the response.
                    listAndScore.setTotalScore(4.0F);
                    // The finished object is published with one assignment to the volatile field,
                    // so a reader on another thread sees either the old value or the complete new
                    // one.
                    commentListAndScore = listAndScore;
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses and clears any open wait dialog, then drops the reference, so a second call does
     * nothing.
     */
    private void dismissWaitDialog() {
        if (dlg_wait != null) {
            dlg_wait.dismiss();
            dlg_wait.clear();
            dlg_wait = null;
        }
    }

    class LoadCommentContentList extends AsyncTask<Void, Void, BeanComment> {

        @Override
        protected BeanComment doInBackground(Void... arg0) {
            return HttpGetDataStream.httpGetMethod(
                    String.valueOf(resourceId), String.valueOf(pageSize),
                    String.valueOf(pageNo), "resource");
        }

        @Override
        protected void onPostExecute(BeanComment result) {
            // Runs on the UI thread; a null result yields a holder with a null list and no total
            // score set, whereas loadNetData sets 4.0 in both cases.
            commentListAndScore = new CMCommentListAndScore();
            if (result != null) {
                commentListAndScore.setCommentContentList(result.getResourceInformation());
                commentListAndScore.setTotalScore(4.0F);

            } else {
                commentListAndScore.setCommentContentList(null);
            }
            dismissWaitDialog();
        }

        @Override
        protected void onPreExecute() {
            // Any dialog left from an earlier run is closed before a new one is shown, so at most
            // one is open; mContext must have been set through a constructor or setContext.
            dismissWaitDialog();
            dlg_wait = new WaitDialog(mContext, R.string.data_loading);
            dlg_wait.show();
        }
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public TypeResource getResource() {
        return resource;
    }

    public void setResource(TypeResource resource) {
        this.resource = resource;
    }

    public CMCommentListAndScore getCommentListAndScore() {
        return commentListAndScore;
    }

    public void setCommentListAndScore(CMCommentListAndScore commentListAndScore) {
        this.commentListAndScore = commentListAndScore;
    }

    public CMSimpleIntroduce getSimpleIntroduce() {
        return simpleIntroduce;
    }

    public void setSimpleIntroduce(CMSimpleIntroduce simpleIntroduce) {
        this.simpleIntroduce = simpleIntroduce;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

}
