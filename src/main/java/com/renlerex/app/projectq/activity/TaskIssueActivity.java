/*
 * Publishes a project task from a form that collects chosen project members, a title, body text
 * and up to nine attached images. Members come back from ProjectMemberActivity through
 * onActivityResult; images come from the camera or from the gallery followed by a crop step, and
 * their file paths build up in drr, which backs the grid adapter. On submit the fields are
 * validated on the UI thread, then TaskSendThread uploads everything on a background thread and
 * posts the server's reply to a Handler that reads the JSON "Tag" code. After a successful send,
 * the form is cleared and the sent-task list opens.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.TaskIssueImgAdapter;
import com.renlerex.app.projectq.camera.FileUtils;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.IsSelectedProjectMember;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;
import com.renlerex.app.projectq.view.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布任务
 */
@SuppressLint("HandlerLeak")
public class TaskIssueActivity extends Activity implements View.OnClickListener {
    /**
     * Reused for the launch intent and then overwritten by each outgoing navigation intent.
     */
    private Intent intent = null;
    private ProjectOverviewInfo mOverviewInfo;
    /**
     * Parsed from the "userId" preference string in initializationData and sent as SendUserID.
     */
    private long mUserID;
    private int mProjectID;

    private Context mContext = this;

    private MyGridView mGrid;
    private EditText mProjectMemberEdit;
    private EditText mTaskThemeEdit;
    private EditText mTaskTextEdit;
    private ScrollView mScroll;
    private TaskIssueImgAdapter adapter;

    /**
     * Request/result pair for the member picker: onActivityResult only reads member arrays when
     * requestCode is 1 and resultCode is 2, and neither value clashes with the image codes 10, 11
     * and 12.
     */
    private int mRequestCode = 1;
    private final int mResultCode = 2;

    private List<IsSelectedProjectMember> mIsSelectedProMember = new ArrayList<IsSelectedProjectMember>();

    private static final String TAG = "TaskIssueActivity";

    private static final int TAKE_PICTURE = 10;
    private Dialog build;
    // 指定Activity标志
    private static final int RESULT_LOAD_IMAGE = 11;
    private static final int CUT_PHOTO_REQUEST_CODE = 12;

    /**
     * Progress dialog created per submission; the handler closes it when the upload reply arrives.
     */
    private BufferDialog dialog;
    private Thread thread;
    /**
     * Rebuilt on every submit tap, so TaskSendThread always posts to the handler made by the
     * latest submitData call.
     */
    private Handler handler;

    // 根据sdcard的状态设定是否可以使用照相机
    String sdcardState = Environment.getExternalStorageState();
    // 调用相机时拍摄的图片保存的路径
    String sdcardPathDir = Environment.getExternalStorageDirectory().getPath()
            + "/mImage/";
    /**
     * Output path for the pending camera shot, set before the camera starts and appended to drr
     * only when TAKE_PICTURE returns RESULT_OK.
     */
    private String path = "";
    private Uri photoUri;

    /**
     * Image file paths in selection order; the grid shows them and the upload sends them, and the
     * result handlers stop appending once it holds 9 entries.
     */
    public List<String> drr = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_issue);
        // Data must load first because later steps read mOverviewInfo, and the adapter must exist
        // before the grid click listener compares positions against drr.
        initializationData();
        initializationView();
        settingsAdapter();
        gridEvent();
    }

    // 接收由其它Activity传递过来的Project组信息
    private void initializationData() {
        intent = this.getIntent();
        if (null != intent) {
            mOverviewInfo = (ProjectOverviewInfo) intent
                    .getSerializableExtra("info");
            // The stored id is parsed as an int and widened to long, so a missing or non-numeric
            // value throws here during onCreate.
            mUserID = Integer.parseInt(CommonAPI.getInstance(mContext)
                    .getSharePreferenceContentStr(mContext, "userId"));
            mProjectID = mOverviewInfo.mProjectID;
        }
    }

    // 屏幕布局初始化
    private void initializationView() {
        View view = findViewById(R.id.pro_back);
        view.setOnClickListener(this);
        TextView text = (TextView) findViewById(R.id.pro_title);
        text.setText(R.string.rask);
        text = (TextView) findViewById(R.id.more);
        text.setVisibility(View.VISIBLE);
        text.setText(R.string.already_send_task);
        text.setOnClickListener(this);
        mScroll = (ScrollView) findViewById(R.id.scrollview);
        mScroll.setVerticalScrollBarEnabled(false);

        mProjectMemberEdit = (EditText) findViewById(R.id.edit_1);
        mProjectMemberEdit.setOnClickListener(this);

        mTaskThemeEdit = (EditText) findViewById(R.id.edit_2);

        mTaskTextEdit = (EditText) findViewById(R.id.edit_3);

        mGrid = (MyGridView) findViewById(R.id.mygridview);

        view = findViewById(R.id.submit);
        view.setOnClickListener(this);
    }

    // 为网格信息填充数据
    private void settingsAdapter() {
        // The size check passes for every list, so each call builds a fresh TaskIssueImgAdapter
        // over drr; this is how the grid refreshes after drr changes.
        if (drr.size() >= 0) {
            adapter = new TaskIssueImgAdapter(mContext, drr);
            mGrid.setAdapter(adapter);
        }
    }

    // 对网格设置点击侦听器
    private void gridEvent() {
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                // Only a tap on the position just past the last image path opens the picture
                // source dialog; taps on existing images do nothing. With 3 paths, only position 3
                // reacts.
                if (position == drr.size()) {
                    String sdcardState = Environment.getExternalStorageState();
                    // "mounted" is the value of Environment.MEDIA_MOUNTED, so the picker opens
                    // only while external storage is writable.
                    if ("mounted".equals(sdcardState)) {
                        buildDialogForPic();
                    } else {
                        CommonAPI
                                .getInstance(mContext)
                                .showToast(mContext,
                                        "sdcard已拔出，不能选择照片");
                    }
                }
            }
        });
    }

    // 建立弹出窗口
    protected void buildDialogForPic() {
        // A bottom-anchored chooser with camera, album and cancel actions; each action dismisses
        // the dialog before it starts anything else.
        build = new Dialog(mContext,

                R.style.room_dialog);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(

                R.layout.item_photo_style_dialog, null);
        // 设置照相事件
        (view.findViewById(R.id.camera)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        build.dismiss();
                        cameraGainPicture();
                    }
                });
        // 设置图库事件
        (view.findViewById(R.id.photo_album)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        build.dismiss();
                        photoAlbumGainPicture();
                    }
                });
        // 设置取消事件
        (view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        build.dismiss();
                    }
                });
        build.setContentView(view);
        Window window = build.getWindow();
        window.setGravity(Gravity.BOTTOM);
        Display d = this.getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams params = window
                .getAttributes();
        // Stretches the dialog to the full display width so it spans the bottom edge.
        params.width = d.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        build.setCanceledOnTouchOutside(true);
        build.show();
    }

    // 从图库获取图片
    protected void photoAlbumGainPicture() {
        // The gallery result returns as RESULT_LOAD_IMAGE and then goes through the crop step
        // rather than being added directly.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RESULT_LOAD_IMAGE);
    }

    // 采用照像来获取图片
    protected void cameraGainPicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        // If storage was not mounted when the activity was created, file stays null and no camera
        // is launched.
        if ("mounted".equals(sdcardState)) {
            File sdcardDir = new File(sdcardPathDir);
            // 当mImage文件是不存在的情况下，创建多层路径文件
            if (!sdcardDir.exists()) {
                sdcardDir.mkdirs();
            }
            // Names the shot by the current millisecond time, so two quick captures get different
            // files.
            file = new File(sdcardPathDir + System.currentTimeMillis() + ".png");
        }
        if (null != file) {
            path = file.getPath();
            photoUri = Uri.fromFile(file);
            // The camera writes the full image to this file URI, so the result intent carries no
            // data and TAKE_PICTURE relies on the stored path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, TAKE_PICTURE);
        }
    }

    // 处理返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        // Member picker result: the ID and name arrays are parallel, so index i of each describes
        // one member.
        if (requestCode == mRequestCode && resultCode == mResultCode) {
            mIsSelectedProMember.clear();
            long[] arrayUserID = data.getLongArrayExtra("memberU");
            String[] arrayUserName = data.getStringArrayExtra("memberN");
            // ID和名字数量一致时，生成已选成员列表
            if (arrayUserID.length == arrayUserName.length) {
                for (int i = 0; i < arrayUserID.length; i++) {
                    IsSelectedProjectMember member = new IsSelectedProjectMember(
                            arrayUserID[i], arrayUserName[i]);
                    mIsSelectedProMember.add(member);
                }

                // Joins the names with commas for display. For example, names {"A","B"} become
                // "A,B", and a single name gets no comma.
                StringBuffer bu = new StringBuffer();
                for (int i = 0; i < mIsSelectedProMember.size(); i++) {
                    bu.append(mIsSelectedProMember.get(i).userName);
                    if (i < mIsSelectedProMember.size() - 1) {
                        bu.append(",");
                    }
                }
                mProjectMemberEdit.setText(bu.toString().trim());
            }
        }

        // Every result also passes through this switch; the member request code 1 matches no case
        // and falls to default.
        switch (requestCode) {
        // 如果拍照且成功，那么当前路径下的照片数目不能超过9张
        case TAKE_PICTURE:
            // Caps the picture list at 9 entries; a cancelled camera leaves drr unchanged and the
            // reserved path is never added.
            if (drr.size() < 9 && resultCode == RESULT_OK) {
                drr.add(path);
                settingsAdapter();
            }
            break;
        // 裁切照片
        case RESULT_LOAD_IMAGE:
            // Only the gallery URI is checked here; the path is added in startPhotoZoom once the
            // crop activity has started.
            if (drr.size() < 9 && resultCode == RESULT_OK && data != null) {
                uri = data.getData();
                if (null != uri) {
                    startPhotoZoom(uri);
                }
            }
            break;
        // Success just refreshes the grid, because the crop path was already appended; on cancel,
        // the last entry, which is that crop path, is removed.
        case CUT_PHOTO_REQUEST_CODE:
            if (resultCode == RESULT_OK && data != null) {
                settingsAdapter();
            } else {
                if (null != drr && drr.size() > 0) {
                    int position = drr.size() - 1;
                    drr.remove(position);
                }
            }
            break;
        default:
            break;
        }
    }

    /*
     * 截取图片,并保存到sd卡中
     */
    private void startPhotoZoom(Uri uri) {
        try {
            // The timestamp has one-second resolution and gives both the crop output file name and
            // the path stored in drr, which share the same base name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
            String fileName = dateFormat.format(new java.util.Date());
            if (!FileUtils.isFileExist("")) {
                FileUtils.createSDDir("");
            }


            String resultPath = "file:///sdcard/formats/" + fileName + ".png";
            Uri imageUri = Uri.parse(resultPath);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");

            // Asks the crop activity for a 480 by 480 PNG written to imageUri instead of returned
            // as bitmap data, since return-data is false.
            intent.putExtra("outputX", 480);
            intent.putExtra("outputY", 480);
            intent.putExtra("output", imageUri);
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.PNG.toString());
            intent.putExtra("noFaceDetection", false);

            intent.putExtra("return-data", false);

            startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
            // The crop target path is added to drr once the crop has started; CUT_PHOTO_REQUEST_CODE
            // removes the last entry again when the crop is cancelled or returns no data.
            drr.add(FileUtils.SDPATH + fileName + ".png");// 保存到sd卡中
        } catch (Exception e) {
        }
    }

    // 监听器事件总揽
    @Override
    public void onClick(View v) {
        // Routes every click registered in initializationView: back, the sent-task list, member
        // picking and submit.
        switch (v.getId()) {
        // 后退按钮
        case R.id.pro_back:
            finish();
            overridePendingTransition(R.anim.back_left_in,
                    R.anim.back_right_out);
            break;
        // 显示已发送的任务
        case R.id.more:
            enterSendTaskList();
            break;
        // 自由选择项目成员按钮
        case R.id.edit_1:
            intent = new Intent();
            intent.setClass(mContext, ProjectMemberActivity.class);
            // 传递项目ID
            int projectID = mOverviewInfo.mProjectID;
            // The project id travels as a String extra, built by string concatenation.
            intent.putExtra("projectID", "" + projectID);
            startActivityForResult(intent, mRequestCode);
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
            break;
        // 提交
        case R.id.submit:
            // The network is checked before validation; with no connection, only the toast appears
            // and no handler is built.
            boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
            if (net) {
                submitData();
            } else {
                CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
            }
            break;
        }
    }

    // 进入已发送任务界面
    private void enterSendTaskList() {
        // The overview info is passed on so the list screen can load tasks for the same project.
        intent = new Intent();
        intent.setClass(mContext, AlreadySendTaskActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("info", mOverviewInfo);
        intent.putExtras(b);
        startActivity(intent);

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // Clearing runs after the new activity starts, so the form is empty when the user returns
        // here.
        clearContainer();
    }

    // 清除容器数据
    private void clearContainer() {
        // Empties the images, members and all three text fields, then rebinds the grid to the now
        // empty drr.
        drr.clear();
        mIsSelectedProMember.clear();
        mTaskThemeEdit.setText(null);
        mTaskTextEdit.setText(null);
        mProjectMemberEdit.setText(null);
        settingsAdapter();
    }

    /*
     * 提交表单信息，字段包括UserIDS,SendUserID,ProjectID,CompanyID,Title,Comment及图片。
     * UserIDS表示此任务的所有参与人员用逗号隔开，SendUserID表示当前用户。
     */
    private void submitData() {
        // The handler is built before the upload thread starts, and it is also rebuilt when
        // validation fails.
        handlerMsg();
        // Checks run in order and the first failure shows one toast: members, then a non-blank
        // title, then a non-blank body, then the length limits. The limits count untrimmed text,
        // while the trimmed text is what gets sent.
        if (mIsSelectedProMember == null || mIsSelectedProMember.size() <= 0) {
            CommonAPI.getInstance(mContext).showToast(mContext, "请添加项目成员");

        } else {
            if (mTaskThemeEdit == null || mTaskThemeEdit.getText() == null
                    || mTaskThemeEdit.getText().toString().trim().equals("")) {
                CommonAPI.getInstance(mContext).showToast(mContext, "请添加任务主题");
            } else if (mTaskTextEdit == null || mTaskTextEdit.getText() == null
                    || mTaskTextEdit.getText().toString().trim().equals("")) {
                CommonAPI.getInstance(mContext).showToast(mContext, "请添加任务内容");
            } else if (mTaskThemeEdit.getText().length() > 50) {
                CommonAPI.getInstance(mContext)
                        .showToast(mContext, "提交失败，主题不得超过50字");
            } else if (mTaskTextEdit.getText().length() > 1000) {
                CommonAPI.getInstance(mContext)
                        .showToast(mContext, "提交失败，正文不得超过1000字");

            } else {
                // Joins member ids with commas for UserIDS. For example, ids 5 and 9 give "5,9".
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < mIsSelectedProMember.size(); i++) {
                    sb.append(mIsSelectedProMember.get(i).userID);
                    if (i < mIsSelectedProMember.size() - 1) {
                        sb.append(",");
                    }
                }
                String userIDs = sb.toString();// 保留所有的参与人员
                long sendUserID = mUserID;// 发送者
                int projectID = mProjectID;// 项目ID
                int companyID = mOverviewInfo.mCompanyID;
                String title = mTaskThemeEdit.getText().toString().trim();
                String comment = mTaskTextEdit.getText().toString().trim();

                // The thread receives the drr list object itself, not a separate list.
                List<String> ImgUri = drr;

                // 创建上传进度等待条
                dialog = new BufferDialog(mContext);
                dialog.onCreateProgressDialog("正在提交任务");
                // The dialog stays up until handleMessage closes it when the upload reply arrives.
                dialog.showProgressDialog();

                thread = new Thread(new TaskSendThread(userIDs, sendUserID,
                        projectID, companyID, title, comment, ImgUri));
                thread.start();
            }
        }
    }

    /**
     * Carries the form values to a background thread so the blocking upload does not run on the UI
     * thread.
     */
    public class TaskSendThread implements Runnable {
        private String userIDs;
        private long userID;
        private int projectID;
        private int companyID;
        private String title;
        private String comment;
        private List<String> uri;

        public TaskSendThread(String userIDs, long userID, int projectID,
                int companyID, String title, String comment, List<String> uri) {
            super();
            this.userIDs = userIDs;
            this.userID = userID;
            this.projectID = projectID;
            this.companyID = companyID;
            this.title = title;
            this.comment = comment;
            this.uri = uri;
        }

        @Override
        public void run() {
            // Sends the six named text fields, the image path list and the action name in one
            // upload, and returns the server's reply as a string.
            String back = NetworkManage
                    .getInstance()
                    .upload6PImg2Server("UserIDS", userIDs, "SendUserID",
                            userID + "", "ProjectID", projectID + "",
                            "CompanyID", companyID + "", "Title", title,
                            "Comment", comment, uri,
                            "ProjectReleaseTask");

            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("msg", back);
            msg.setData(b);
            // The reply string goes under key "msg"; the handler was built on the UI thread, so
            // handleMessage runs there.
            handler.sendMessage(msg);
            return;
        }
    }

    // 注册监听并处理
    private void handlerMsg() {
        // The no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread from onClick.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String backValues = msg.getData().getString("msg");
                // The progress dialog closes before parsing, so it is dismissed even when the
                // reply is not valid JSON.
                dialog.closeProgressDialog();
                try {
                    JSONObject json = new JSONObject(backValues);
                    int tag = json.getInt("Tag");
                    // Tag 1 means success and leads to the sent-task list, which also clears the
                    // form. Tags -1, -2 and -3 each show their own message, and any other tag
                    // shows nothing.
                    if (tag == 1) {
                        CommonAPI.getInstance(mContext).showToast(mContext,
                                "任务发送成功");
                        enterSendTaskList();
                    } else if (tag == -1) {
                        CommonAPI.getInstance(mContext).showToast(mContext,
                                "服务器数据异常");
                    } else if (tag == -2) {
                        CommonAPI.getInstance(mContext).showToast(mContext,
                                "请重新选择项目成员");
                    } else if (tag == -3) {
                        CommonAPI.getInstance(mContext).showToast(mContext,
                                "图片文件保存失败,请再试一次");
                    }
                } catch (JSONException e) {
                    CommonAPI.getInstance(mContext).showToast(mContext,
                            "服务器数据异常");
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts an upload thread that is still running when the activity is destroyed.
        if (null != thread && thread.isAlive()) {
            thread.interrupt();
        }
    }

}
