/*
 * Runs an in-app update: the constructor derives the download URL and local file path from a
 * VersionInfo, checkUpdateInfo shows a prompt, and choosing download opens a progress dialog and
 * starts a worker thread that streams the APK to external storage. The worker posts progress and
 * completion through a Handler that moves the bar and then starts the system installer. The worker
 * and the UI thread share progress, interceptFlag and the two dialogs. The object must be
 * constructed on a thread with a Looper, usually the UI thread, because the Handler binds to the
 * constructing thread.
 */
package com.renlerex.app.projectq.utils;

import com.renlerex.app.projectq.constant.ConstantFlag;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.prop.VersionInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class UpdateVersion {
    private static final String TAG = "UpdateVersion";

    private Context mContext;

    /* 更新信息 */
    private String updateMsg = "这不是最新版本的应用";
    /* 下载保存路径 */
    private static final String savePath = Environment
            .getExternalStorageDirectory().getPath() + "/update";
    private VersionInfo verInfo;
    /* 新版本的下载地址 */
    private String url;
    /* 下载包的路径 */
    private String downPath ;
    /* 保存文件的文件路径 */
    private static String saveFileName;
     /* 进度条与通知ui刷新的handler和msg常量 */
    private ProgressBar mProgress;
     private static final int DOWN_UPDATE = 1;
     private static final int DOWN_OVER = 2;
     /**
      * Percentage written by the download thread and read by the Handler when DOWN_UPDATE arrives.
      */
     private int progress; // 当前进度 
     private Thread downLoadThread; // 下载线程 
     /**
      * Set by the cancel button on the UI thread and polled by the download thread after every
      * chunk; volatile makes the write visible there.
      */
     private volatile boolean interceptFlag = false;// 用户取消下载




    /**
     * url must contain a slash: e.g. "/apk/app.apk" gives index 4, apkName "/app.apk" with the
     * slash kept, and saveFileName savePath + "/app.apk"; without a slash index is -1 and
     * substring throws. saveFileName is static, so every instance shares the value set by the
     * latest one.
     */
    public UpdateVersion (Context context,VersionInfo verInfo){
        this.mContext = context;
        this.verInfo = verInfo;
        this.url = verInfo.url;
        this.downPath=ConstantFlag.WEB_URL+url;
        String webName = url;
        int index = webName.lastIndexOf("/", webName.length());
        String apkName = webName.substring(index, webName.length());
        this.saveFileName =  savePath + apkName;
    }
    /**
     * 提示用户有新版本
     */
    public void checkUpdateInfo(){
        Log.e("", "downPath = " + downPath);
        Log.e("", "saveFileName = " + saveFileName);
        showNoticeDialog();
    }
    
    /**
     * 显示软件更新对话框
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件版本更新");
        builder.setMessage(updateMsg);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // noticeDialog is assigned before show, so it is set by the time either button
                // runs.
                noticeDialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                noticeDialog.dismiss();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }
    /**
     * 
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件版本更新");
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.update_app_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downloadDialog.dismiss();
                interceptFlag = true;
            }
        });
        downloadDialog = builder.create();
        downloadDialog.show();
        // Started after the dialog is shown, so mProgress is already set when the first
        // DOWN_UPDATE is handled.
        downloadApk();
    }
     private Runnable mdownApkRunnable = new Runnable() {  
        public void run() {
            //如果存在SD卡，则将下载的文件保存到SD卡中
            String sdpath = Environment.getExternalStorageState();
            boolean sdCardExist = sdpath.equals(Environment.MEDIA_MOUNTED);
            try {
                if(sdCardExist){
                    Log.e(TAG, "downPath = " + downPath);
                    // Percent escapes are decoded first, so %20 in the stored path becomes a space
                    // before the URL is built.
                    String downUrlEncode = URLDecoder.decode(downPath,"UTF-8"); 
                    URL url = new URL(downUrlEncode);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Identity encoding asks the server not to compress, so the reported length
                    // matches the bytes read and the count == length check can end the loop.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();  
                    // -1 when the server sends no length.
                    int length = conn.getContentLength(); 
                    Log.e(TAG, "文件大小:" + length);
                    InputStream is = conn.getInputStream();
                    File file = null ;
                   try{
                        file = new File(savePath);  
                        if(!file.exists()){
                            file.mkdir();
                        }
                    }catch (Exception e) {
                    }
                   
                    try{
                        file = new File(saveFileName);  
                    }catch (Exception e) {
                    }
                   
                    // append false overwrites any earlier file of the same name.
                    FileOutputStream fos = new FileOutputStream(file,false);
                    BufferedInputStream bis = new BufferedInputStream(is); 
                    byte[] buf = new byte[1024];
                    int count = 0;
                    while(true){
                        int numread = bis.read(buf);
                        // End of stream; only with an unknown length does this count as
                        // completion.
                        if (numread == -1) {
                             // 服务器没给文件长度时，读完即下载完成
                             if (length < 0) {
                                 downloadDialog.dismiss();
                                 mHandler.sendEmptyMessage(DOWN_OVER);
                             }
                             break;
                         }
                         fos.write(buf, 0, numread);
                         count += numread;
                        // Float division keeps fractions: 256000 of 1024000 bytes gives 0.25 * 100
                        // = 25, where integer division would give 0 until the end.
                        progress = (int) (((float) count / length) * 100);
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                        if(count == length){
                            downloadDialog.dismiss();
                            mHandler.sendEmptyMessage(DOWN_OVER);
                            break;
                        }
                        // 用户已取消下载
                        if (interceptFlag) {
                            // Cancel is noticed only after the current chunk is written, so up to
                            // 1024 more bytes land and the partial file stays on disk.
                            break;
                        }
                    }
                    bis.close();
                    fos.close();
                    is.close();
                   
                }
            } catch (MalformedURLException e) {            
                e.printStackTrace();
            } catch(IOException e){
                
            }
            
        }
    };
    /**
     * 下载apk
     */
    private void downloadApk() {
        // Each call starts a new thread running the same Runnable.
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
       
    }

    /**
     * 安装apk
     */
    private void installApk() {
        File apkfile = new File(saveFileName);
        if (!apkfile.exists()) {
             return;            
        } 

         Intent i = new Intent(Intent.ACTION_VIEW);  
         // A file URI with the APK MIME type hands the package to the system installer.
         i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");  
         mContext.startActivity(i); 
    }
    /**
     * 进度条与通知ui刷新的handler
     */
    private Handler mHandler = new Handler() {        
        // Runs on the constructing thread's Looper, so the ProgressBar and the install intent are
        // handled there and not on the download thread.
        public void handleMessage(Message msg) {
            switch (msg.what) { 
            case DOWN_UPDATE: 
                   mProgress.setProgress(progress); 
                   break; 
            case DOWN_OVER: 
                   installApk();
                   break; 
            default:  
                   break; 
          } 
        }
    };
    private Dialog noticeDialog;
    private Dialog downloadDialog;
}
