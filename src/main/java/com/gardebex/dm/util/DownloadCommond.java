/*
 * Wraps the download manager service so that downloads can be added, queried, paused, resumed,
 * restarted and removed. Each row is keyed both by the download id the manager assigns and by a
 * resource id stored with it. addTask picks a storage root and grade folder, builds a request that
 * carries the resource's metadata, enqueues it, and writes the chosen path and returned id back
 * into the DownloadInfo. Each query method builds a Query, turns every cursor row into a
 * DownloadInfo through initOneDownloadInfo, and closes the cursor in a finally block. The update,
 * restart and reserve methods first look the row up by resource id or download id.
 */
package com.gardebex.dm.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.gardebex.dm.bean.DownloadInfo;

import java.io.File;
import java.util.ArrayList;

public class DownloadCommond
{

    private DownloadManager mLoadManager;         //--下载管理器

    private Context mContext;

    private DownloadCommond mLoadCommond;        //--CRUD操作处理类

    private static final String TAG = " DownloadCommond --> ";

    /**
     * 错误码
     */
    public static final String ERROR_FULL = "哎呀，空间不足,下载不了啦！  整理下文件吧...";     //--内存空间不足
    /**------------------------------------------------数据库操作前缀------------------------------------------**/
    public static final String BASE_URI = "content://downloads/all_downloads";

    /**
     *---------------------------------------------------年级标识--------------------------------------------------
     */
    /**
     * --------------分别代表：小学、初中、小/中通用  ---------------
     */
    public final static int JUNIOR_GRADE = 1;

    public final static int MIDDLE_GRADE = 2;


    /**
     * Gets the download service from the given context and turns on setAccessAllDownloads before
     * any query runs; the context is also kept for the Toast shown by addTask.
     */
    public DownloadCommond(Context context)
    {
        mContext = context;
        mLoadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mLoadManager.setAccessAllDownloads(true);

    }

    public DownloadManager getLoadManager()
    {
        return mLoadManager;
    }

    /**
     * Builds a new instance for the given context on every call, stores it in mLoadCommond and
     * returns it; the receiving object's own manager is left as it was.
     */
    public DownloadCommond getInstance(Context context)
    {
        mLoadCommond = new DownloadCommond(context);
        return mLoadCommond;
    }


    /**
     * 判断是否出错，MD5不对，返回true
     *
     * @param id
     * @return
     */
    public boolean isMD5Error(long id)
    {
        boolean res = false;

        // A negative id or a missing manager yields false without asking the manager.
        if (id >= 0 && mLoadManager != null)
        {
            Log.d(TAG, "isMD5Error id ==== " + id + "  reallystatus ==== " + mLoadManager.getReallyStatus(id));
            // getReallyStatus is read twice, once for the log and once here; only an exact match
            // with this fixed code returns true.
            if (470 == mLoadManager.getReallyStatus(id))    //--MD5校验错误的状态码
            {
                res = true;
            }
        }

        return res;
    }


   /**
     * -------入参：loadinfo(包含整个资源的下载信息) ―----
     * <p>
     * 添加完资源之后，需要通过此方法，设置下载路径
     *
     * @param downInfo
     * @return true:添加成功
     */
    public boolean addTask(DownloadInfo downInfo)
    {
        boolean retVal = false;

        // If any row already carries this resource id, nothing is enqueued and false is returned,
        // so calling addTask twice for one resource adds it only once.
        if(isResourceAdded(downInfo.getResId()))  //--  判断是否已经添加
        {
            return retVal;
        }


        //-------------根据中小学分类-------------------------------------
        String middleString;
        // Any middle flag other than JUNIOR_GRADE or MIDDLE_GRADE, including 0, falls through to
        // the shared folder name.
        if (JUNIOR_GRADE == downInfo.getMiddleFlag())     //--小学
        {
            middleString = "小学";
        } else if (MIDDLE_GRADE == downInfo.getMiddleFlag())  //--中学
        {
            middleString = "中学";
        } else   //--小/中
        {
            middleString = "中小学通用";
        }

        //----------根据各个磁盘的空闲空间大小，自动选择磁盘-------------------------------
        String savaPath = null;
        String middlePathString = null;
           /*
                        1 ---- 内存卡 ：SDCARD_PATH
                        2 ---- 磁盘B ：DISK_B_PATH

                     */

        if (SDCardFileUtils.isSDCardExsist())  //--是否存在内存卡
        {
            boolean isSpaceAva = SDCardFileUtils.isAvaiableSpace(SDCardFileUtils.SDCARD_PATH + File.separator, MIN_SPACE);
            if (isSpaceAva)
            {
                middlePathString = SDCardFileUtils.SDCARD_PATH
                        + File.separator + middleString;
                savaPath = SDCardFileUtils.SDCARD_PATH
                        + File.separator + middleString
                        + File.separator + downInfo.getModulename();
            } else
            {
                savaPath = null;
            }
        }

        // Reached when there is no card or the card lacked space; the same grade and module layout
        // is then built under DISK_B_PATH.
        if (savaPath == null)
        {
            boolean isSpaceAva = SDCardFileUtils.isAvaiableSpace(SDCardFileUtils.DISK_B_PATH + File.separator, MIN_SPACE);
            if (isSpaceAva)
            {
                middlePathString = SDCardFileUtils.DISK_B_PATH
                        + File.separator + middleString;
                savaPath = SDCardFileUtils.DISK_B_PATH
                        + File.separator + middleString
                        + File.separator + downInfo.getModulename();
            } else
            {
                savaPath = null;
            }
        }

        // Both roots failed the space check, so the user sees ERROR_FULL and false is returned
        // before any folder is created or any request is built.
        if (savaPath == null || savaPath.isEmpty())    //--磁盘空间不足
        {
            System.out.println(TAG + "addTask false 磁盘空间不足！！！！");
            Toast.makeText(mContext, ERROR_FULL, Toast.LENGTH_LONG).show();

            return retVal;
        }

        // The grade folder and the module folder under it are created when missing, so the
        // destination exists before the request names it.
        if (!SDCardFileUtils.isFileExist(middlePathString))
        {
            File file = new File(middlePathString);
            file.mkdirs();
        }
        if (!SDCardFileUtils.isFileExist(savaPath))
        {
            File file = new File(savaPath);
            file.mkdirs();
        }


        // The chosen folder is written into the caller's object before enqueueing, so it stays set
        // even when a later step returns false.
        downInfo.setSavePath(savaPath);

        String url = downInfo.getUrl();

        // The log line below prints the value after DownloadManagerPro.encodeUTF_8 has been
        // applied, which is also what Uri.parse receives.
        url =  DownloadManagerPro.encodeUTF_8(url);
        Log.d(TAG, "url before encodeUTF-8 " + url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        String fileName = null;

        // The name is the base name, a dot and the extension, so lesson and zip give lesson.zip;
        // with a null extension fileName stays null for both the destination and the title.
        if(downInfo.getFileExtension() != null)
        {
            fileName = downInfo.getFileName() + "." + downInfo.getFileExtension();
        }
        try
        {
            // An IllegalStateException here ends the task with false, after savePath has already
            // been set on downInfo.
            request.setDestinationDownloadPath(savaPath, fileName);
        }catch(IllegalStateException e)
        {
            System.out.println(TAG+ "setDestinationDownloadPath error ");
            e.printStackTrace();
            return false;
        }

        request.setTitle(fileName);

        // The request shows a notification while running and after it completes, stays out of the
        // downloads UI, and may only use Wi-Fi.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setVisibleInDownloadsUi(false);

        //------- 只在WLAN模式下进行下载----------------------------
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setMimeType("application/cn.trinea.download.file");                //---默认格式
        // The later setPriority call with downInfo's priority replaces this default of 1.
        request.setPriority(1);    //---默认级别
        //-----------------------添加关联信息----------------------------
        request.setMiddleFlag(downInfo.getMiddleFlag());     //--中小学
        request.setModuleName(downInfo.getModulename());    //--科目
        request.setResID(downInfo.getResId());               //--资源ID
        request.setPriority(downInfo.getPriority());          //--级别
        request.setResGrade(downInfo.getGrade());
        request.setResSubject(downInfo.getSubject());
        request.setResPublisher(downInfo.getPublisher());
        request.setFileExtension(downInfo.getFileExtension());
        // Stored so that initOneDownloadInfo can fall back to it while the manager reports -1
        // total bytes.
        request.setFileSize((int) downInfo.getFileSize());          //--添加文件大小检测
        request.setResMD5(downInfo.getMD5());

        request.setReserve(downInfo.getReserver());

        request.setNoIntergrity(true);


        // A negative row id counts as failure and leaves DLId unchanged; otherwise the id is
        // written into downInfo, and later pause, resume and delete calls use it.
        long ret = mLoadManager.enqueue(request);
        if(ret < 0)
        {
            retVal = false;
            System.out.println(TAG + " addTask false 数据库返回失败！");
        }
        else
        {
            //-------------保存至数据库中---------------------------------------
            downInfo.setDLId(ret);
            retVal = true;

        }

        return retVal;
    }


    /**
     * 判断资源是否已经添加
     *
     * @param resId
     *            资源ID
     * @return true：已经存在
     */

    public boolean isResourceAdded(int resId)
    {
        boolean retVal = false;
        Cursor cursor = null;
        // Any exception is printed and leaves the result false, so a failing query reads as not
        // added; finally closes the cursor in every case.
        try
        {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByResID(new int[]{resId});

            cursor = mLoadManager.query(query);

            if (cursor != null && cursor.getCount() > 0)
            {
                System.out.println(TAG + " ---> 已经添加过了！");
                retVal = true;
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return retVal;
    }


    /**
     * Returns the last row whose resource id matches, because each loop pass overwrites downInfo;
     * if two rows share an id, the one read second wins. Returns null on no match, a null cursor
     * or an exception.
     */
    public DownloadInfo getDownloadInfoByResid(int id)
    {
        Cursor cursor = null;
        DownloadInfo downInfo = null;
        try{
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByResID(new int[]{id});
            cursor = mLoadManager.query(query);
            if(cursor == null)
            {
                System.out.println( TAG + " null == cursor ");
                return null;
            }
            // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
            // and null is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                downInfo = initOneDownloadInfo(cursor);
                cursor.moveToNext();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return downInfo;
    }

    /**
     * Same pattern as getDownloadInfoByResid, but filtered on the manager's download id; returns
     * null on no match, a null cursor or an exception.
     */
    public DownloadInfo getDownloadInfoByDownloadId(long dlId)
    {
        Cursor cursor = null;
        DownloadInfo downInfo = null;
        try{
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(dlId);
            cursor = mLoadManager.query(query);
            if(cursor == null)
            {
                System.out.println( TAG + " null == cursor ");
                return null;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                downInfo = initOneDownloadInfo(cursor);
                cursor.moveToNext();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return downInfo;
    }

    /**
     * 根据【状态】获取资源信息列表
     *
     * @param middleFalg
     *            中小学标识：   1小学   2中学
     *
     * @param type
     *            查询类型:  0-全部   1-正在下载  2-完成
     * @return 对应资源列表
     */
    public ArrayList<DownloadInfo> getDownloadInfoByMiddleFlag(int middleFalg, int type)
    {

        // A null module name drops the module filter, so every module under the given grade flag
        // is listed.
        ArrayList<DownloadInfo> downList = getDownloadListByModule(null, middleFalg, type);

        return downList;

    }

    /**
     * 根据【状态】获取资源信息列表
     *
     * @param moduleName
     *            科目id
     * @param middleFlag
     *            中小学标识： 1小学 2中学
     * @param type
     *            查询类型 0-全部   1-正在下载  2-完成
     * @return 对应资源列表
     *
     */
    public ArrayList<DownloadInfo> getDownloadList(String moduleName, int middleFlag, int type)
    {
        ArrayList<DownloadInfo> downList;
        // Plain delegate to the three-argument getDownloadListByModule, so it can return null when
        // the query yields no cursor.
        downList = getDownloadListByModule(moduleName, middleFlag, type);

        return downList;
    }

    /**
     * ---------更新所有下载资源的下载信息---------
     *
     * @param dlList
     */
    public void updateDownloadList(ArrayList<DownloadInfo> dlList)
    {

        // Each element is refreshed in place; a null list does nothing, and an exception from one
        // element stops the rest.
        if (dlList != null)
        {
            int size = dlList.size();

            for (int i = 0; i < size; i++)
            {
                DownloadInfo loadinfo = dlList.get(i);
                updateOneLoadinfo(loadinfo);

            }
        }

    }

    /**
     *
     * 更新指定id的下载信息
     *
     * @param loadinfo
     */
    public void updateOneLoadinfo(DownloadInfo loadinfo)
    {

        // Only DLId of the passed object is used for the lookup; all other fields are then
        // overwritten from the row.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(loadinfo.getDLId());

        Cursor c = null;
        try
        {
            c = mLoadManager.query(query);

            // When no row matches the id, loadinfo is left untouched.
            if (c != null && c.moveToFirst())
            {
                DownloadInfo srcDowninfo = initOneDownloadInfo(c);
                cloneDownloadInfo(loadinfo, srcDowninfo);
                // This method has no catch, so a null or non-numeric current_speed makes parseInt
                // throw NumberFormatException to the caller; finally still closes the cursor.
                String speed = c.getString(c.getColumnIndex("current_speed"));

                speed = DownloadManagerPro.getSpeedString(Integer.parseInt(speed));
                loadinfo.setSpeed(speed);
            }
        } finally
        {
            if (c != null)
            {
                c.close();
            }
        }

    }

    /**
     * 拷贝信息
     *
     * @param downInfo
     * @param srcDowninfo
     */
    public void cloneDownloadInfo(DownloadInfo downInfo, DownloadInfo srcDowninfo)
    {

        // Copies each field that initOneDownloadInfo sets from the source into the target; a null
        // source leaves the target unchanged.
        if (srcDowninfo != null)
        {
            downInfo.setDLId(srcDowninfo.getDLId());
            downInfo.setResId(srcDowninfo.getResId());
            downInfo.setModulename(srcDowninfo.getModulename());
            downInfo.setMiddleFlag(srcDowninfo.getMiddleFlag());
            downInfo.setPriority(srcDowninfo.getPriority());
            downInfo.setUrl(srcDowninfo.getUrl());
            downInfo.setFileName(srcDowninfo.getFileName());
            downInfo.setFileExtension(srcDowninfo.getFileExtension());
            downInfo.setGrade(srcDowninfo.getGrade());
            downInfo.setSubject(srcDowninfo.getSubject());
            downInfo.setPublisher(srcDowninfo.getPublisher());
            downInfo.setSavePath(srcDowninfo.getSavePath());
            downInfo.setSpeed(srcDowninfo.getSpeed());
            downInfo.setState(srcDowninfo.getState());
            downInfo.setLoadedSize(srcDowninfo.getLoadedSize());
            downInfo.setNeedtime(srcDowninfo.getNeedtime());
            downInfo.setFileSize(srcDowninfo.getFileSize());

            downInfo.setReserver(srcDowninfo.getReserver());
        }
    }

    /**
     * 是否正在下载
     *
     * @param downloadManagerStatus
     * @return true:正在下载
     */
    public static boolean isDownloading(int downloadManagerStatus)
    {
        // Besides running, paused and pending, the raw status 16 also counts as downloading here.
        return downloadManagerStatus == DownloadManager.STATUS_RUNNING
                || downloadManagerStatus == DownloadManager.STATUS_PAUSED
                || downloadManagerStatus == DownloadManager.STATUS_PENDING
                || downloadManagerStatus == 16;
    }

    /**
     * 继续下载一个已暂停的资源
     *
     * @param loadinfo
     */
    public void resumeDownload(DownloadInfo loadinfo)
    {
        // The manager is given a one-element id array, so the object must already carry an id from
        // addTask or a query.
        mLoadManager.resumeDownload(new long[]{loadinfo.getDLId()});

    }

    /**
     * 暂停一个正在下载的资源
     *
     * @param loadinfo
     */
    public void pauseDownload(DownloadInfo loadinfo)
    {
        mLoadManager.pauseDownload(new long[]{loadinfo.getDLId()});

    }

    /**
     * 根据查询状态，和中小学标识，获取下载列表
     *
     * @param moduleName --模块名
     *            可以为null
     * @param middleFlag
     * @param type
     *            0全部，1正在下载，2完成
     * @return ArrayList<DownloadInfo>
     */
    public ArrayList<DownloadInfo> getDownloadListByModule(String moduleName, int middleFlag, int type)
    {
        Cursor cursor = null;
        ArrayList<DownloadInfo> downList = new ArrayList<DownloadInfo>();
        DownloadInfo downData;
        try
        {
            DownloadManager.Query query = new DownloadManager.Query();
            // The grade flag is always applied; the module and status filters are added only when
            // given.
            query.setFilterByMiddleFlag(middleFlag);  //--根据中小学筛选
            if (moduleName != null)
            {
                query.setFilterByModuleName(new String[]{moduleName});
            }
            //----------根据状态筛选--------------------------
            if (type != LOAD_ALL)
            {
                // LOAD_ALL, or any type value other than these three, adds no status filter.
                // LOAD_LOADING uses the custom status -9, and LOAD_LOADED uses the successful
                // status.
                if (type == LOAD_LOADING)
                {
                    query.setFilterByStatus(-9);      //--筛选未完成的下载--
                } else if (type == LOAD_LOADED)
                {

                    query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);   //--筛选下载成功
                }
            }


            cursor = mLoadManager.query(query);

            // A null cursor returns null rather than an empty list, so callers must handle both;
            // an exception returns whatever rows were read before it.
            if(cursor == null)
            {

                System.out.println( TAG + " null == cursor ");
                return null;
            }

            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {

                downData = initOneDownloadInfo(cursor);
                downList.add(downData);

                cursor.moveToNext();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return downList;
    }

    /**
     * Values for the type argument of getDownloadListByModule and the methods that delegate to it.
     */
    public static final int LOAD_ALL = 0;      //--全部资源
    public static final int LOAD_LOADING = 1;  //--未下载完成
    public static final int LOAD_LOADED = 2;

    /**
     * 根据中小学标识和模块名，获取下载列表
     *
     * @param moduleName --模块名
     *            可以为null
     * @param middleFlag
     * @return ArrayList<DownloadInfo>
     */
    public ArrayList<DownloadInfo> getDownloadListByModule(String moduleName, int middleFlag)
    {
        // Same as the three-argument version with no status filter, which matches passing
        // LOAD_ALL.
        Cursor cursor = null;
        ArrayList<DownloadInfo> downList = new ArrayList<DownloadInfo>();
        DownloadInfo downData;
        try
        {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByMiddleFlag(middleFlag);
            if (moduleName != null)
            {
                query.setFilterByModuleName(new String[]{moduleName});
            }

            cursor = mLoadManager.query(query);

            if(cursor == null)
            {

                System.out.println( TAG + " null == cursor ");
                return null;
            }

            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {

                downData = initOneDownloadInfo(cursor);
                downList.add(downData);

                cursor.moveToNext();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return downList;
    }

    /**
     * 根据cursor获取一条下载信息
     *
     * @param cursor
     * @return 下载信息
     */
    private DownloadInfo initOneDownloadInfo(Cursor cursor)
    {
        DownloadInfo downInfo = new DownloadInfo();

        long dlID = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        downInfo.setDLId(dlID);

        int resID = cursor.getInt(cursor.getColumnIndex("res_id"));
        downInfo.setResId(resID);

        String moduleName = cursor.getString(cursor.getColumnIndex("module_name"));
        downInfo.setModulename(moduleName);

        int middleFlag = cursor.getInt(cursor.getColumnIndex("middle_flag"));
        downInfo.setMiddleFlag(middleFlag);

        /* 优先级 */
        int priority = cursor.getInt(cursor.getColumnIndex("priority"));
        downInfo.setPriority(priority);

        String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
        downInfo.setUrl(url);

        String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
        downInfo.setFileName(filename);

        long filesize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        if(-1 == filesize)   //--总大小还未知时为-1，改用添加任务时记录的文件大小
        {
            filesize = cursor.getLong(cursor.getColumnIndex("file_size"));
        }

        downInfo.setFileSize(filesize);

        String fileExtension = cursor.getString(cursor.getColumnIndex("fill_extension"));
        downInfo.setFileExtension(fileExtension);

        String grade = cursor.getString(cursor.getColumnIndex("res_grade"));
        downInfo.setGrade(grade);
        String subject = cursor.getString(cursor.getColumnIndex("res_subject"));
        downInfo.setSubject(subject);
        String publisher = cursor.getString(cursor.getColumnIndex("res_publisher"));
        downInfo.setPublisher(publisher);

        // This is the manager's local file name for the download, not the folder addTask stored.
        // After a query savePath therefore ends with the file name, and DownloadCompleteUtils
        // checks its suffix.
        String savePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        downInfo.setSavePath(savePath);

        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        downInfo.setState(status);

        long loadedSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_SO_FAR));
        downInfo.setLoadedSize(loadedSize);

        //------------  Need Time  ----------
        String speed = cursor.getString(cursor.getColumnIndex("current_speed"));
        // A null or non-numeric speed throws here; the list methods catch it and stop reading
        // further rows.
        int speedInt = Integer.parseInt(speed);

        speed = DownloadManagerPro.getSpeedString(speedInt);
        downInfo.setSpeed(speed);

        // Remaining time is (total - loaded) / speed in whole units: total 1,000,000, loaded
        // 400,000 and speed 20,000 give 30. A zero speed, or a result of 0 or less, shows the
        // waiting text instead.
        if(speedInt != 0)
        {
            long needtime = (filesize - loadedSize) / speedInt;    //--预估剩余时间
            if(needtime > 0)
            {
                String needTimeString = DownloadManagerPro.TimeFormat(needtime);
                downInfo.setNeedtime(needTimeString);
            }else
            {
                downInfo.setNeedtime("耐心等待");
            }
        }else
        {
            downInfo.setNeedtime("耐心等待");
        }

        String reserver = cursor.getString(cursor.getColumnIndex("reserve"));
        downInfo.setReserver(reserver);

        return downInfo;

    }

    /**
     * 更新下载表的reserve字段
     *
     * @param resId
     * @param reserver
     */
    public void updateReserver(int resId, String reserver)
    {
        // Resolves the resource id to a download id first; with no matching row nothing is
        // updated.
        DownloadInfo downInfo = getDownloadInfoByResid(resId);
        if (downInfo != null)
        {
            mLoadManager.updateReserve(downInfo.getDLId(), reserver);
        }
    }

    /**
     * 重新下载
     *
     * @param downInfo
     */
    public void reloadDowninfo(DownloadInfo downInfo)
    {
        // Only the argument's resource id is used, and the restart targets the download id found
        // in the row rather than the one stored in downInfo.
        DownloadInfo tmpInfo = getDownloadInfoByResid(downInfo.getResId());
        if (tmpInfo != null)
        {
            mLoadManager.restartDownload(tmpInfo.getDLId());
        }
    }

    /**
     * 删除指定的下载
     *
     * @param downList
     *            可变参数
     * @return
     */
    public int deleteDowninfo(DownloadInfo... downList)
    {
        // Null or empty input returns 0 without calling the manager; otherwise the count from
        // remove for the collected ids is returned.
        if (downList == null || downList.length == 0)
        {
            return 0;
        }
        int size = downList.length;
        long ids[] = new long[size];

        for (int i = 0; i < size; i++)
        {
            ids[i] = downList[i].getDLId();
        }

        return mLoadManager.remove(ids);
    }

    /**
     * 最小的空间大小
     */
    private static final int MIN_SPACE = 10;

}
