/*
 * Runs a screen where the user enters a knowledge entry with title, source, original address and
 * an abstract of at most 1000 characters, attaches up to nine photos and uploads it all on a
 * background thread. Photo file paths collect in drr, and the grid adapter is rebuilt from it
 * after every camera or gallery result. A camera capture adds its precomputed path. A gallery pick
 * is decoded and re-saved as a PNG under FileUtils.SDPATH, and that path is added. Submitting
 * validates the fields, checks the network, shows a progress dialog and starts the upload thread,
 * which hands the server reply to a main-thread handler that reads its "Tag" value.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.TaskIssueImgAdapter;
import com.renlerex.app.projectq.camera.FileUtils;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;
import com.renlerex.app.projectq.view.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称:增加新知识
 */

@SuppressLint(value = {"SimpleDateFormat", "HandlerLeak"})
public class AccretionKnowledgeActivity extends Activity implements View.OnClickListener
{

    private Context mContext = this;
    private EditText mTitle, mDataSource, mAbstract, mAddress;
    // Taken from the "info" intent extra; the upload thread reads its project and company IDs.
    private ProjectOverviewInfo overviewInfo;
    private MyGridView mGrid;
    private TaskIssueImgAdapter adapter;
    // Parsed as an int from the "userId" shared preference, then widened to long.
    private long mUserID;
    private Handler handler;
    private BufferDialog dialog;
    private Thread thread;
    private Intent intent = null;
    private Dialog build;
    private Uri photoUri;
    private static final int TAKE_PICTURE = 10;
    private static final int RESULT_LOAD_IMAGE = 11;
    private static final int CUT_PHOTO_REQUEST_CODE = 12;

    private static final String TAG = "AccretionKnowledgeActivity";

    // Local file paths of attached photos, in the order added; the grid shows them and the upload
    // sends this same list.
    public List<String> drr = new ArrayList<String>();

    // Read once when the activity object is built; cameraGainPicture uses this value, while the
    // grid click re-reads the current state.
    String sdcardState = Environment.getExternalStorageState();
    String sdcardPathDir = Environment.getExternalStorageDirectory().getPath() + "/mImage/";

    // File path of the pending camera capture, set before the camera starts and added to drr when
    // it returns OK.
    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accretion_knowledge);
        // Data is loaded before the views, and the adapter and click listener are attached only
        // after mGrid has been found.
        initializationData();
        initializationView();
        setAdapter();
        gridEvent();
    }

    private void initializationData()
    {
        mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext,
                "userId"));
        intent = getIntent();
        if (intent != null)
        {
            overviewInfo = (ProjectOverviewInfo) intent.getSerializableExtra("info");
        }
    }

    private void initializationView()
    {
        // 返回
        findViewById(R.id.pro_back).setOnClickListener(this);
        // 标题
        ((TextView) findViewById(R.id.pro_title)).setText(R.string.add_new_knowledge);
        // 知识标题
        mTitle = (EditText) findViewById(R.id.edit_1);
        // 知识来源
        mDataSource = (EditText) findViewById(R.id.edit_2);
        // 原文地址
        mAddress = (EditText) findViewById(R.id.edit_4);
        // 知识摘要
        mAbstract = (EditText) findViewById(R.id.edit_3);
        // 照片
        mGrid = (MyGridView) findViewById(R.id.mygridview);
        // 提交
        findViewById(R.id.submit).setOnClickListener(this);
    }

    private void setAdapter()
    {
        if (drr.size() >= 0)
        {
            // A new adapter is built on each call, so calling this after a result refreshes the
            // grid with the current contents of drr.
            adapter = new TaskIssueImgAdapter(mContext, drr);
            mGrid.setAdapter(adapter);
        }
    }

    private void gridEvent()
    {
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only a tap at index drr.size(), one past the last photo, opens the picker; for
                // example, with 2 photos only position 2 reacts, and taps on existing photos do
                // nothing.
                if (position == drr.size())
                {
                    String sdcardState = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(sdcardState))
                    {
                        // 添加照片
                        buildDialogForPic();
                    } else
                    {
                        CommonAPI.getInstance(mContext).showToast(mContext, "sdcard已拔出，不能选择照片");
                    }
                }
            }
        });
    }

    // 添加照片的dialog
    protected void buildDialogForPic()
    {
        // Kept in a field so the three button listeners below can dismiss it.
        build = new Dialog(mContext, R.style.room_dialog);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_photo_style_dialog, null);
        // 拍照
        view.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                build.dismiss();
                cameraGainPicture();
            }
        });
        // 图库
        view.findViewById(R.id.photo_album).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                build.dismiss();
                photoAlbumGainPicture();
            }
        });
        // 取消
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                build.dismiss();
            }
        });

        build.setContentView(view);
        Window dialogWindow = build.getWindow();
        // The dialog is anchored at the bottom of the screen and stretched to the full display
        // width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = d.getWidth();
        dialogWindow.setAttributes(p);
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        build.setCanceledOnTouchOutside(true);
        build.show();
    }

    protected void cameraGainPicture()
    {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        // If storage was not mounted when the activity was created, file stays null and no camera
        // is launched, with no message.
        if (Environment.MEDIA_MOUNTED.equals(sdcardState))
        {
            File dir = new File(sdcardPathDir);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            // The name is the current time in milliseconds, so each capture gets a separate file
            // in sdcardPathDir.
            file = new File(sdcardPathDir + System.currentTimeMillis() + ".png");
        }

        if (file != null)
        {
            // The path is kept here because onActivityResult takes the saved file's location from
            // this field, not from the returned intent.
            path = file.getPath();
            photoUri = Uri.fromFile(file);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        }
    }

    protected void photoAlbumGainPicture()
    {// 选择相册
        // The gallery returns a content URI, which startPhotoSave decodes and copies to a local
        // file.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);// 调用相册
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches rebuild the adapter even when the result was cancelled or the cap was
        // reached.
        switch (requestCode)
        {
            case TAKE_PICTURE:// 拍照
                // Cap of 9 photos; a capture beyond that is still saved to disk by the camera but
                // not added to the list.
                if (drr.size() < 9)
                {
                    if (resultCode == RESULT_OK)
                    {
                        drr.add(path);
                    }
                }
                setAdapter();
                break;
            case RESULT_LOAD_IMAGE:// 选择照片
                // Applies the same nine-photo cap as the camera branch and also needs a non-null
                // result intent.
                if (drr.size() < 9 && resultCode == RESULT_OK && data != null)
                {
                    Uri uri = data.getData();
                    if (uri != null)
                    {
                        startPhotoSave(uri);
                    }
                }
                setAdapter();
                break;
            default:
                break;
        }
    }

    private void startPhotoSave(Uri uri)
    {
        try
        {
            // Names have one-second resolution, so two saves within the same second get the same
            // file name.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
            String address = sDateFormat.format(new Date());
            ContentResolver cr = getContentResolver();
            // Decodes the whole picked image into memory through the content resolver.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
            if (bitmap != null)
            {
                String status = CommonAPI.getInstance(mContext).savePhoto2SDCard(FileUtils.SDPATH, address + ".png",
                        bitmap);
                // The path is added only when savePhoto2SDCard returns "ok"; any exception in this
                // block leaves drr unchanged, and no message is shown.
                if (status.equals("ok"))
                {
                    drr.add(FileUtils.SDPATH + address + ".png");
                }
            }
        } catch (Exception e)
        {

        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.pro_back:// 返回
                finish();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                break;
            case R.id.submit:// 提交
                submitKnowledgeSource();
                break;
            default:
                break;
        }
    }

    private void submitKnowledgeSource()
    {
        // The fields are checked in the order title, source, address, abstract, and the first
        // empty one shows its toast and stops; trimming means text made only of whitespace counts
        // as empty.
        if (mTitle == null || mTitle.getText() == null || mTitle.getText().toString().trim().equals(""))
        {
            CommonAPI.getInstance(mContext).showToast(mContext, "请添加知识标题");
            return;
        }
        if (mDataSource == null || mDataSource.getText() == null || mDataSource.getText().toString().trim().equals(""))
        {
            CommonAPI.getInstance(mContext).showToast(mContext, "请添加知识来源信息");
            return;
        }
        if (mAddress == null || mAddress.getText() == null || mAddress.getText().toString().trim().equals(""))
        {
            CommonAPI.getInstance(mContext).showToast(mContext, "请添加原文地址");
            return;
        }
        if (mAbstract == null || mAbstract.getText() == null || mAbstract.getText().toString().trim().equals(""))
        {
            CommonAPI.getInstance(mContext).showToast(mContext, "请添加不大于1000字的知识摘要信息");
            return;
        }
        // Limits the trimmed abstract length: 1000 characters passes, and 1001 or more shows the
        // same toast as an empty abstract.
        if (mAbstract != null && mAbstract.getText() != null && !mAbstract.getText().toString().trim().equals(""))
        {
            if (mAbstract.getText().toString().trim().length() >= 1001)
            {
                CommonAPI.getInstance(mContext).showToast(mContext, "请添加不大于1000字的知识摘要信息");
                return;
            }
        }

        startSubmitKnowledge();
    }

    private void startSubmitKnowledge()
    {
        boolean b = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
        // Created on the main thread, so handleMessage runs there, where the toasts and finish()
        // are called.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                String s = msg.getData().getString("msg");
                // The progress dialog is closed before parsing, whatever the reply is.
                dialog.closeProgressDialog();
                int tag = 0;
                try
                {
                    JSONObject object = new JSONObject(s);
                    tag = object.getInt("Tag");
                    // Tag 1 closes the screen and Tag -1 shows an error; any other value only
                    // closes the dialog and leaves the form as it is.
                    if (tag == 1)
                    {
                        CommonAPI.getInstance(null).showToast(mContext, "新知识已上传至服务器");
                        finish();
                        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                    } else if (tag == -1)
                    {
                        CommonAPI.getInstance(null).showToast(mContext, "服务器数据读取异常");
                    }
                } catch (JSONException e)
                {
                    CommonAPI.getInstance(null).showToast(mContext, "服务器数据解析异常");
                }
            }
        };
        if (b)
        {
            dialog = new BufferDialog(mContext);
            dialog.onCreateProgressDialog("正在提交新知识...");
            dialog.showProgressDialog();
            // The upload thread reads the handler field when it finishes; the handler is assigned
            // above, before start().
            thread = new Thread(new SubmitKnowledgeLibsThread());
            thread.start();
        } else
        {
            CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
        }

    }

    public class SubmitKnowledgeLibsThread implements Runnable
    {
        @Override
        public void run()
        {
            // Field values are read when the thread runs, not when submit was pressed.
            String mSource = mDataSource.getText().toString().trim();
            String mTit = mTitle.getText().toString().trim();
            String mUR = mAddress.getText().toString().trim();
            String mCont = mAbstract.getText().toString().trim();
            long mUID = mUserID;
            int mPro = overviewInfo.mProjectID;
            int mcom = overviewInfo.mCompanyID;
            // The same drr instance is passed, not a copy.
            List<String> list = drr;
            // The form values go as name/value pairs, with KnowledgeBaseID fixed at "0", followed
            // by the photo paths and "KnowledgeBase"; the returned string is forwarded unchanged
            // under the "msg" key.
            String returnStr = NetworkManage.getInstance().upload8PImg2Server("KnowledgeBaseID", 0 + "", "Source",
                    mSource, "Title", mTit, "URL", mUR, "Content", mCont, "UserID", mUID + "", "ProjectID", mPro
                             + "", "CompanyID", mcom + "", list, "KnowledgeBase");
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("msg", returnStr);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // interrupt() only sets the thread's interrupt flag; the upload stops early only if the
        // code running it responds to that flag.
        if (thread != null && thread.isAlive())
        {
            thread.interrupt();
        }
    }

}
