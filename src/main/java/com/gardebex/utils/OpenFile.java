/*
 * Decides how to open a downloaded resource and offers a re-download when the local file is
 * missing. The entry method tries handlers in a fixed order (video, DIH, the partner action set in
 * ModuleParam, then generic opening), and the first handler that claims the file ends the search.
 * Zip and rar archives are not opened directly: the shared static Utils.FileList is cleared and
 * refreshed from the archive's save path, and its entries are shown in a selection dialog. Files
 * open either by a broadcast through OpenFileTool or by starting an activity with a custom action.
 * A missing file leads to the re-download dialog, whose click queues a DownloadInfo rebuilt from
 * the BookInfo.
 */
package com.gardebex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.vallenix.comment.adapter.CompressedFilesAdapter;
import com.vallenix.hint.CompressedFilesDialog;
import com.vallenix.hint.RepeatDownLoadDialog;
import com.gardebex.dm.bean.BaseReserver;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.global.ModuleParam;
import com.gardebex.networkdata.R;
import com.gardebex.pojo.BookInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开文件组件
 *
 * 1.判断文件是否存在
 *
 * 2.判断文件是否是视频文件
 *
 * 3.判断文件是否可以点读
 *
 * 4.判断是否输入合作方设置
 *
 * 5.判断文件是否为压缩文件，并根据各种情况决定打开方式
 */
public class OpenFile {

    /**
     * 打开文件组件
     *
     * @param context 上下文
     *
     * @param downComm 下载操作组件
     *
     * @param bookInfo 图书信息
     *
     * @param downInfo 下载信息
     *
     * @return true：能打开此文件，false:无法打开此文件
     */
    public static boolean openFile(Context context, DownloadCommond downComm, BookInfo bookInfo,
                                   DownloadInfo downInfo) {
        // open stays false only on the two early returns. Every path that reaches a handler
        // returns true, even when that handler ended by showing the re-download dialog.
        boolean open = false;
        if (bookInfo == null) {
            System.out.println("=========打开的文件 bookInfo == null===========");
            return open;
        } else {
            // With no record or no save path there is nothing local to open, so the re-download
            // dialog is offered at once; downInfo may be null when it is passed on.
            if (downInfo == null || TextUtils.isEmpty(downInfo.getSavePath())) {
                System.out.println("=========打开的文件 downInfo == null===========");
                repeatDownLoad(context, downComm, bookInfo, downInfo);
                return open;
            } else {
                //判断视频文件
                if (openVideo(context, downComm, bookInfo, downInfo)) {
                    open = true;
                } else if (openDIH(context, downComm, bookInfo, downInfo)) {
                    open = true;
                } else if (openAction(context, downComm, bookInfo, downInfo)) {
                    open = true;
                } else {
                    // openRes always returns true, so this branch settles every remaining case.
                    openRes(context, downComm, bookInfo, downInfo);
                    open = true;
                }
            }
        }

        return open;
    }

    /**
     *
     * 打开一般资源
     *
     * @param context 上下文
     *
     * @param downComm 下载操作组件
     *
     * @param bookInfo 图书信息
     *
     * @param downInfo 下载信息
     *
     * @return 总是返回true
     *
     */
    private static boolean openRes(Context context, DownloadCommond downComm, BookInfo bookInfo,
                                   DownloadInfo downInfo) {
        //判断压缩包
        if (isZipOrRar(downInfo)) {
            String savePath = downInfo.getSavePath();
            // Utils.FileList is shared static state, so it is cleared and refreshed immediately
            // before being read. It then lists only the path that Utils.deleteFileExtension
            // derives from this save path.
            Utils.FileList.clearFilelist();
            Utils.FileList.refreshFileList(Utils.deleteFileExtension(savePath));
            List<String> mFileList = Utils.FileList.getFilelist();
            // An empty listing is handled the same way as a missing download.
            if (mFileList == null || mFileList.size() == 0) {
                repeatDownLoad(context, downComm, bookInfo, downInfo);
                return true;
            } else {
                openSwf(context, downComm, bookInfo, mFileList, downInfo);
                return true;
            }
        } else {
            openOpen(context, downComm, bookInfo, downInfo);
            return true;
        }
    }

    /**
     * 调用打开文件器打开文件
     */
    private static void openOpen(Context context, DownloadCommond downComm, BookInfo bookInfo,
                                 DownloadInfo downInfo) {
        String savePath = downInfo.getSavePath();
        // Existence is checked first, so the broadcast is only sent for a path that is present.
        if (FileUtils.isFileExist(savePath)) {
            OpenFileTool.openFile(context, savePath);
        } else {
            repeatDownLoad(context, downComm, bookInfo, downInfo);
        }
    }

    /**
     * 打开SWF文件
     */
    private static void openSwf(final Context context, DownloadCommond downComm, BookInfo bookInfo,
                                final List<String> fileList, final DownloadInfo hasDownloadInfo) {
        CompressedFilesAdapter apt_CompressedFiles = new CompressedFilesAdapter(context);
        final CompressedFilesDialog mCompressedFilesDialog = new CompressedFilesDialog(context, apt_CompressedFiles,
                fileList, R.style.CustomDialog);
        mCompressedFilesDialog.show();
        mCompressedFilesDialog.setListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes fileList, the same list that was given to the dialog.
                String filePath = fileList.get(position);
                if (!TextUtils.isEmpty(filePath)) {
                    // An empty entry and a missing file both get the same toast, and the dialog is
                    // dismissed after every click.
                    if (FileUtils.isFileExist(filePath)) {
                        OpenFileTool.openFile(context, fileList.get(position));
                    } else {
                        Toast.makeText(context, "啊哦~您选择的资料被你抛弃或移动了，请重新下载吧！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "啊哦~您选择的资料被你抛弃或移动了，请重新下载吧！", Toast.LENGTH_SHORT).show();
                }
                mCompressedFilesDialog.dismiss();
            }
        });
    }

    /**
     * 打开DIH文件
     *
     * @return true：打开DIH文件，false:不是一个DIH文件
     */
    private static boolean openDIH(Context context, DownloadCommond downComm, BookInfo info, DownloadInfo hasDownloadInfo) {
        String suffix = hasDownloadInfo.getFileExtension();
        // The match ignores case, so "DIH" matches too.
        if (!TextUtils.isEmpty(suffix) && suffix.equalsIgnoreCase("dih")) {
            String filePath = hasDownloadInfo.getSavePath();
            if (FileUtils.isFileExist(filePath)) {
                Intent intent = new Intent("gardebex.intent.action.DIH");
                intent.setDataAndType(Uri.fromFile(new File(filePath)), "*/*");
                context.startActivity(intent);
            } else {
                repeatDownLoad(context, downComm, info, hasDownloadInfo);
            }
            // Returns true even when the file was missing, so the dispatcher does not try any
            // other handler.
            return true;
        } else {
            return false;
        }
    }

    /**
     * 合作厂商设置打开文件
     *
     * @return true 合作方行为被执行;false 合作方行为不被执行
     */
    private static boolean openAction(Context context, DownloadCommond downComm, BookInfo info, DownloadInfo hasDownloadInfo) {
        //判断合作方行为
        String openAction = ModuleParam.getInstance().getOpenFileAction();
        // A null or empty configured action means there is no partner, so openFile falls through
        // to openRes.
        if (TextUtils.isEmpty(openAction)) {
            return false;
        }
        if (isZipOrRar(hasDownloadInfo)) {
            openZipOrRarAction(context, downComm, info, hasDownloadInfo);
        } else {
            openNoZipOrRarAction(context, downComm, info, hasDownloadInfo);
        }
        // Returns true whichever branch ran, including when a re-download dialog was shown.
        return true;
    }

    /**
     * 用合作方的方法打开非压缩文件
     */
    private static void openNoZipOrRarAction(Context context, DownloadCommond downComm, BookInfo info,
                                             DownloadInfo hasDownloadInfo) {
        String openAction = ModuleParam.getInstance().getOpenFileAction();
        String filePath = hasDownloadInfo.getSavePath();
        if (FileUtils.isFileExist(filePath)) {
            ArrayList<String> mPathString = new ArrayList<String>();
            // Extras contract: open_file_from marks the source as network data, open_file_list
            // carries the paths, and open_file_index selects one of them. Here it is a one-element
            // list with index 0.
            Intent intent = new Intent(openAction);
            //文件来源为网络资源
            intent.putExtra("open_file_from", "network_data");
            mPathString.add(filePath);
            intent.putExtra("open_file_index", 0);
            intent.putStringArrayListExtra("open_file_list", mPathString);
            // setFlags replaces any existing flags with FLAG_ACTIVITY_CLEAR_TOP alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            repeatDownLoad(context, downComm, info, hasDownloadInfo);
        }
    }

    /**
     * 用合作方的方法打开压缩文件
     */
    private static void openZipOrRarAction(Context context, DownloadCommond downComm, BookInfo info,
                                           DownloadInfo hasDownloadInfo) {
        String savePath = hasDownloadInfo.getSavePath();
        Intent intent = new Intent(ModuleParam.getInstance().getOpenFileAction());
        //文件来源为网络资源
        intent.putExtra("open_file_from", "network_data");
        ArrayList<String> mPathString = new ArrayList<String>();
        // Unlike openRes, this path also stores the derived path in Utils.FileList.pathName before
        // refreshing.
        Utils.FileList.pathName = Utils.deleteFileExtension(savePath);
        Utils.FileList.clearFilelist();
        Utils.FileList.refreshFileList(Utils.deleteFileExtension(savePath));
        List<String> mFileList = Utils.FileList.getFilelist();
        if (mFileList == null || mFileList.size() == 0) {
            repeatDownLoad(context, downComm, info, hasDownloadInfo);
            return;
        } else {
            // The intent and the still-empty mPathString are handed on and only filled once the
            // user picks an entry.
            openZip(context, info, downComm, hasDownloadInfo, intent, mPathString, mFileList);
        }
    }

    /**
     * 打开ZIP文件
     */
    private static void openZip(final Context context, final BookInfo info, final DownloadCommond downComm,
                                final DownloadInfo hasDownloadInfo, final Intent intent,
                                final ArrayList<String> mPathString, final List<String> fileList) {

        CompressedFilesAdapter apt_CompressedFiles = new CompressedFilesAdapter(context);
        final CompressedFilesDialog mCompressedFilesDialog = new CompressedFilesDialog(context, apt_CompressedFiles,
                fileList, R.style.CustomDialog);
        mCompressedFilesDialog.show();
        // mPathString receives all entries when the dialog opens, and the click handler edits it
        // in place. The dialog dismisses after each click, so those edits are used once.
        mPathString.addAll(fileList);
        mCompressedFilesDialog.setListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every entry must exist, not just the selected one, because the partner may
                // receive the whole list.
                if (!checkFileIsExit(context, fileList)) {
                    mCompressedFilesDialog.dismiss();
                    return;
                }
                String filePath = fileList.get(position);
                // The extension includes the dot and is compared case-sensitively, so ".IPA" takes
                // the single-file branch.
                String fileEx = filePath.lastIndexOf(".") >= 0 ? filePath.substring(filePath.lastIndexOf(".")) : "";
                if (".ipa".equals(fileEx)) {
                    // 只保留与所选文件同名的相关文件
                    String fileName = filePath.substring(filePath.lastIndexOf("/"), filePath.lastIndexOf("."));
                    List<String> tmp = new ArrayList<String>();
                    for (String fileN : fileList) {
                        if (!fileN.contains(fileName)) {
                            tmp.add(fileN);
                        }
                    }
                    // Entries are removed by value from mPathString only; fileList is left
                    // unchanged for the dialog.
                    for (String name : tmp) {
                        mPathString.remove(name);
                    }
                    // A selected .ipa with no companion entries cannot be opened, so the user is
                    // told and offered a re-download.
                    if (mPathString.size() == 1 && mPathString.get(0).equals(filePath)) {
                        Toast.makeText(context, "缺少数据无法打开，请重新下载。", Toast.LENGTH_SHORT).show();
                        repeatDownLoad(context, downComm, info, hasDownloadInfo);
                        mCompressedFilesDialog.dismiss();
                        return;
                    }
                    // The index is the selection's position among the related files that remain.
                    intent.putExtra("open_file_index", mPathString.indexOf(filePath));
                } else {
                    // Any other file type is sent alone, at index 0.
                    mPathString.clear();
                    mPathString.add(fileList.get(position));
                    intent.putExtra("open_file_index", 0);
                }
                intent.putStringArrayListExtra("open_file_list", mPathString);
                context.startActivity(intent);
                mCompressedFilesDialog.dismiss();
            }
        });
    }

    /**
     * 检查压缩包内文件是否存在
     */
    private static boolean checkFileIsExit(Context context, List<String> fileList) {
        // A null or empty list fails with the same toast as a missing entry.
        if (fileList == null || fileList.isEmpty()) {
            Toast.makeText(context, "啊哦~您选择的资料被你抛弃或移动了，请重试打开。", Toast.LENGTH_SHORT).show();
            return false;
        }
        for (String filePath : fileList) {
            // Stops at the first missing file, so at most one toast is shown.
            if (!FileUtils.isFileExist(filePath)) {
                Toast.makeText(context, "啊哦~您选择的资料被你抛弃或移动了，请重试打开。", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 重新下载文件
     */
    private static void repeatDownLoad(Context context, final DownloadCommond downComm, final BookInfo bookInfo,
                                       DownloadInfo hasDownloadInfo) {
        // The dialog receives the old DownloadInfo, which may be null when called from openFile. A
        // new task is queued only when the dialog's click listener fires.
        RepeatDownLoadDialog repeatDownLoadDialog = new RepeatDownLoadDialog(context, R.style.CustomDialog,
                hasDownloadInfo, null, downComm);
        repeatDownLoadDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is a new DownloadInfo built from bookInfo, not the old record.
                downComm.addTask(initDownloadInfo(bookInfo, downComm));
            }

        });
        repeatDownLoadDialog.show();
    }

    /**
     * 是否压缩文件
     */
    private static boolean isZipOrRar(DownloadInfo hasDownloadInfo) {
        // Compares exact lowercase strings, unlike the case-insensitive video and DIH checks, so
        // "ZIP" is not treated as an archive.
        return "zip".equals(hasDownloadInfo.getFileExtension()) || "rar".equals(hasDownloadInfo.getFileExtension());
    }

    /**
     * Claims the file when its extension is one of seven video types, ignoring case, and hands it
     * to openOpen. Returns true even if the file was missing and a re-download was offered
     * instead.
     */
    private static boolean openVideo(Context context, DownloadCommond downComm, BookInfo bookInfo, DownloadInfo hasDownloadInfo) {
        String suffix = hasDownloadInfo.getFileExtension();
        if (!TextUtils.isEmpty(suffix) && (suffix.equalsIgnoreCase("avi") || suffix.equalsIgnoreCase("mp4")
                || suffix.equalsIgnoreCase("3gp") || suffix.equalsIgnoreCase("rmvb") || suffix.equalsIgnoreCase("rm")
                || suffix.equalsIgnoreCase("wmv") || suffix.equalsIgnoreCase("mov"))) {
            openOpen(context, downComm, bookInfo, hasDownloadInfo);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重新下载时需要的数据
     */
    private static DownloadInfo initDownloadInfo(BookInfo mBookInfo, DownloadCommond downComm) {
        int id = mBookInfo.getId();
        String url = mBookInfo.getFilePath();
        String moduleName = mBookInfo.getModuleName();
        // The size string is converted with Utils.changeStrToLong, and the title is passed through
        // Utils.replaceHtml before it becomes the file name.
        long fileSize = Utils.changeStrToLong(mBookInfo.getFileSize());
        String fileExten = mBookInfo.getFileExt();
        String grade = mBookInfo.getGrade();
        String subject = mBookInfo.getSubject();
        String pubsher = mBookInfo.getPublisher();
        String fileName = Utils.replaceHtml(mBookInfo.getTitle());// 解析html标签;
        String md5 = mBookInfo.getMd5();

        // The grade type is the module's default from ModuleParam rather than a value taken from
        // the book.
        DownloadInfo downInfo = new DownloadInfo(moduleName, ModuleParam.getInstance().getDefaultGradeType(), id, url,
                fileName, fileSize, fileExten, grade, subject, pubsher, md5);
        // The picture path is stored in the reserver before the caller queues the task.
        setReserverValue(downComm, downInfo, mBookInfo.getPic());
        return downInfo;
    }

    /**
     * 设置保留字段的值，以作为视频缩略图地址
     */
    private static void setReserverValue(DownloadCommond downComm, DownloadInfo mDownloadInfo, String picPath) {
        // The reserver holds a BaseReserver as JSON. A null value starts a new object; otherwise
        // the existing JSON is parsed so its other fields carry over and only picPath is replaced.
        String reserverStr = mDownloadInfo.getReserver();
        Gson gson = new Gson();
        BaseReserver mBaseReserver = null;
        if (reserverStr == null) {
            mBaseReserver = new BaseReserver();
            Log.d("Ace", "reserverStr == null");
        } else {
            Type mapType = new TypeToken<BaseReserver>() {}.getType();
            mBaseReserver = gson.fromJson(reserverStr, mapType);
        }
        mBaseReserver.setPicPath(picPath);
        String gsonStr = gson.toJson(mBaseReserver);
        // The JSON is written both to the object and through downComm under its resId, so the
        // stored copy matches the one about to be queued.
        mDownloadInfo.setReserver(gsonStr);
        downComm.updateReserver(mDownloadInfo.getResId(), gsonStr);
    }
}
