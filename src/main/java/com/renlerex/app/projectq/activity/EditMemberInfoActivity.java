/*
 * Lets an editor change one project member's post and ten permission switches, then submit them.
 * onCreate runs initData first, because initUI reads the member from mChildMemberData. initData
 * parses the IDs and the member from the Intent and, when the network is up, fetches the project's
 * post list on a worker thread. initUI fills the name and role fields and sets each switch from
 * the member's current permission value. Clicks pass through clickEvent: switches flip slots in
 * mSignSwitch, the role field opens a chooser over the fetched posts, and confirm sums the
 * permission encodings and posts them through MyThread. The handler, thread and dialog fields are
 * shared by both requests and are replaced when a submit starts.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.MemberOverviewInfo;
import com.renlerex.app.projectq.prop.PostEntityInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑成员信息
 */
public class EditMemberInfoActivity extends Activity implements
        View.OnClickListener, ConstantFlag {
    /**
     * Log tag shared by printLog calls and by MyThread's log line.
     */
    private static final String TAG = "EditMemberInfoActivity";
    private Context mContext = EditMemberInfoActivity.this;// 上下文//
    private TextView confirm;// 确认修改//
    private EditText mRole;// 角色输入框//
    private TextView mStandTeamRecord;// 班组日工作签到//
    private EditText mName;// 名称输入框//
    private TextView mRaskNotice;// 技术交底通知//
    private TextView mKnowledgeLibraryFile;// 知识库文件//
    private TextView mScreenageFile;// 安全文件//
    private TextView mAttendance;// 考勤记录//
    private ScrollView mScroll;// 视图//
    private ImageView mRaskNoticeSwitch;// 获取技术交底通知查看权限//
    private TextView mShallRecord;
    private ImageView mShallRecordSwitch;// 添加移除成员权限//
    private ImageView mImageAttendanceSwitch;// 考勤查看权限//
    /**
     * ID of the user doing the edit, taken from the "userID" extra and sent as the operator in
     * MyThread; it is not the edited member's ID.
     */
    private long mUserID;// 用户编号//
    /**
     * Project ID from the "projectID" extra; used both for the post list request and for the
     * submit.
     */
    private int mProjectID;// 项目编号//
    /**
     * Holds exactly one element after initData, the member being edited; every starting value in
     * initUI and the IDs sent on submit are read from element 0.
     */
    private List<MemberOverviewInfo> mChildMemberData = new ArrayList<MemberOverviewInfo>();
    /**
     * Each slot holds 0 for off and 1 for on. Slots are fixed by clickEvent: 0 announcement, 1
     * technical notice, 2 attendance, 3 cash account, 4 add or remove members, 5 point review, 6
     * team daily work, 7 safety files, 8 knowledge library, 9 contractor unit. initUI sets each
     * slot from the rights the member already has.
     */
    private int[] mSignSwitch = new int[10];// 保存权限的字段//
    private ImageView mPointRecordSwitch;// 交点复核查看权限//
    private TextView mPointRecord;// 交点复核记录 //
    private ImageView mStandTeamRecordSwitch;// 班组日工作查看权限//
    private ImageView mCashAccountSwitch;// 现金账查看权限//
    private TextView mCashAccount;// 现金帐//
    private ImageView mScreenageFileSwitch;
    private ImageView mKnowledgeLibrarySwitch;
    private ImageView mApplyContractorUnitSwitch;
    private TextView mApplyContractorUnit;
    private ImageView mAnnouncementSwitch;
    private TextView mAnnouncement;
    /**
     * Whichever request is newest owns this field: handlerMessagePost sets it for the post list,
     * and dealWithResultEvent replaces it before starting MyThread.
     */
    private Handler handler;// 处理线程返回结果//
    /**
     * Posts returned by the PostList request, in server order; againCreateRole relies on this
     * order to map a chosen index back to a post number.
     */
    private List<PostEntityInfo> mPostEntityData = new ArrayList<PostEntityInfo>();
    /**
     * Post number sent on submit; starts as the member's current post and changes only when a role
     * is picked in the chooser.
     */
    private String mPostNo;// 职位//
    /**
     * Latest worker thread; onDestroy interrupts only this one.
     */
    private Thread thread;// 线程//
    /**
     * Progress dialog, created again for each request so the reply handler closes the one it
     * opened.
     */
    private BufferDialog dialog;// 对话框//

    /**
     * Calls initData before initUI, because initUI reads element 0 of mChildMemberData, which
     * initData fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_member_info);
        initData();
        initUI();
    }

    /**
     * 初始化定义成员变量
     */
    private void initData() {
        // Both IDs arrive as string extras; a missing or non-numeric extra makes parseInt throw
        // NumberFormatException. mUserID is long but is parsed as int, so its values stay within
        // int range.
        Intent intent = getIntent();
        mUserID = Integer.parseInt(intent.getStringExtra("userID"));
        mProjectID = Integer.parseInt(intent.getStringExtra("projectID"));
        // initUI reads every starting value from this object, so the "child" extra must be
        // present.
        MemberOverviewInfo overvierInfo = (MemberOverviewInfo) intent
                .getSerializableExtra("child");
        mChildMemberData.add(overvierInfo);

        if (mChildMemberData == null || mChildMemberData.size() != 1) {
            CommonAPI.printLog(TAG, "值传输失败");
        }
        // Without a network, no post list is fetched, and the role chooser later opens with no
        // items.
        boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
        if (net) {
            achievePost();
        } else {
            CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
        }
    }

    /**
     * 加载进dialog
     */
    private void achievePost() {
        // The dialog stays up until the post list reply reaches the handler.
        dialog = new BufferDialog(mContext);
        dialog.onCreateProgressDialog("正在获取职位");
        dialog.showProgressDialog();
        // The request runs on a worker thread. Its reply reaches the main thread through the
        // post list handler, which the thread keeps, under the "message" key.
        handlerMessagePost();
        // AchievePostThread copies the handler field when it is constructed, so handlerMessagePost
        // must run first; otherwise the thread would keep null or an older handler.
        thread = new Thread(new AchievePostThread());
        thread.start();
    }

    /**
     * 处理职位信息
     */
    private void handlerMessagePost() {
        // Created on the main thread, so handleMessage runs there and can touch views and
        // mPostEntityData without further synchronization.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String string = msg.getData().getString("message");
                // Closed before parsing, so the dialog goes away whether the reply parses, fails
                // or has an unknown tag.
                dialog.closeProgressDialog();
                try {
                    JSONObject json = new JSONObject(string);
                    int tag = json.getInt("Tag");
                    // Tag 1 appends one PostEntityInfo per Result element. Tag -1 shows a toast.
                    // Any other tag is ignored and leaves the list empty.
                    if (tag == 1) {
                        JSONArray jsonArray = json.getJSONArray("Result");
                        // If an element lacks a key, parsing stops there with a JSONException;
                        // elements read before it stay in the list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonR = jsonArray.getJSONObject(i);
                            int postID = jsonR.getInt("PostID");
                            String postNo = jsonR.getString("PostNo");
                            String postName = jsonR.getString("PostName");
                            PostEntityInfo postEntityInfo = new PostEntityInfo(
                                    postID, postNo, postName);
                            mPostEntityData.add(postEntityInfo);
                        }
                    } else if (tag == -1) {
                        CommonAPI.getInstance(mContext).showToast(mContext,
                                "服务器数据异常");
                    }
                } catch (JSONException e) {
                    CommonAPI.getInstance(mContext).showToast(mContext,
                            "职责解析失败");
                }
            }
        };
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // 返回//
        findViewById(R.id.pro_back).setOnClickListener(this);
        // Builds every view, wires this activity as the click listener, and loads the member's
        // name, post and permissions. It must run after initData.
        TextView title = (TextView) findViewById(R.id.pro_title);
        title.setText(getResources().getString(R.string.edit_info));
        // 滚动视图//
        mScroll = (ScrollView) findViewById(R.id.edit_scroll);
        // 编辑名字//
        mName = (EditText) findViewById(R.id.edit_name);
        mName.setText(mChildMemberData.get(0).mUserName);

        // 编辑角色，点击选择职位//
        mRole = (EditText) findViewById(R.id.edit_role);
        mRole.setText(mChildMemberData.get(0).mPostName);
        // Starting from the current post number means a submit without a new choice keeps the
        // member's post.
        mPostNo = mChildMemberData.get(0).mPostNo;
        mRole.setOnClickListener(this);

        // 查看和得到权限//
        // 考勤//
        mAttendance = (TextView) findViewById(R.id.edit_attendance);
        // 考勤查看权限
        mImageAttendanceSwitch = (ImageView) findViewById(R.id.attendance_switch);
        mImageAttendanceSwitch.setOnClickListener(this);

        // 现金账目//
        mCashAccount = (TextView) findViewById(R.id.edit_cash_account);
        // 现金账目观看可能权限//
        mCashAccountSwitch = (ImageView) findViewById(R.id.cash_account_switch);
        mCashAccountSwitch.setOnClickListener(this);

        // 添加/移除成员

        mShallRecord = (TextView) findViewById(R.id.edit_shall_record);
        mShallRecordSwitch = (ImageView) findViewById(R.id.shall_record_switch);
        mShallRecordSwitch.setOnClickListener(this);

        // 交点复核记录查看权限//
        mPointRecord = (TextView) findViewById(R.id.edit_point_record);
        mPointRecordSwitch = (ImageView) findViewById(R.id.point_record_switch);
        mPointRecordSwitch.setOnClickListener(this);

        // 技术交底通知//
        mRaskNotice = (TextView) findViewById(R.id.edit_rask_notice);
        // 获取技术交底通知查看权限//
        mRaskNoticeSwitch = (ImageView) findViewById(R.id.rask_notice_switch);
        mRaskNoticeSwitch.setOnClickListener(this);

        // 班组日工作签到//
        mStandTeamRecord = (TextView) findViewById(R.id.edit_stand_team_record);
        // 班组日工作查看权限//
        mStandTeamRecordSwitch = (ImageView) findViewById(R.id.stand_team_record_switch);
        mStandTeamRecordSwitch.setOnClickListener(this);

        // 安全文件
        mScreenageFile = (TextView) findViewById(R.id.edit_screenage_file);
        // 安全文件的查看
        mScreenageFileSwitch = (ImageView) findViewById(R.id.screenage_file_switch);
        mScreenageFileSwitch.setOnClickListener(this);

        // 知识库文件
        mKnowledgeLibraryFile = (TextView) findViewById(R.id.knowledge_library_file);
        // 知识库查看开关//
        mKnowledgeLibrarySwitch = (ImageView) findViewById(R.id.knowledge_library_switch);
        mKnowledgeLibrarySwitch.setOnClickListener(this);

        // 项目公告//
        mAnnouncement = (TextView) findViewById(R.id.project_information_file);
        mAnnouncementSwitch = (ImageView) findViewById(R.id.project_information_switch);
        mAnnouncementSwitch.setOnClickListener(this);

        // 申请承包单位
        mApplyContractorUnit = (TextView) findViewById(R.id.apply_contractor_unit);
        mApplyContractorUnitSwitch = (ImageView) findViewById(R.id.apply_contractor_unit_switch);
        mApplyContractorUnitSwitch.setOnClickListener(this);
        // 确认修改按钮//
        confirm = (TextView) findViewById(R.id.send_invite);
        confirm.setText(getResources().getString(R.string.confirm_modification));
        confirm.setOnClickListener(this);
        // Array order must match the mSignSwitch slots and the indexes used in clickEvent; index i
        // pairs switch i with FUNCTION_PERMISSION_ENCODING[i].
        ImageView[] switches = { mAnnouncementSwitch, mRaskNoticeSwitch, mImageAttendanceSwitch, mCashAccountSwitch,
                mShallRecordSwitch, mPointRecordSwitch, mStandTeamRecordSwitch, mScreenageFileSwitch,
                mKnowledgeLibrarySwitch, mApplyContractorUnitSwitch };
        for (int i = 0; i < mSignSwitch.length; i++) {
            // A slot starts on when the member's permission value shares any bit with that slot's
            // encoding. For example, if mPopedomValue & FUNCTION_PERMISSION_ENCODING[3] is
            // nonzero, slot 3 (cash account) is 1 and its switch shows icon_on.
            mSignSwitch[i] = (mChildMemberData.get(0).mPopedomValue & FUNCTION_PERMISSION_ENCODING[i]) != 0 ? 1 : 0;
            switches[i].setImageResource(mSignSwitch[i] == 1 ? R.drawable.icon_on : R.drawable.icon_off);
        }
    }

    /**
     * 编辑按钮信息传送
     */
    private void dealWithResultEvent() {
        // Collects the switches into one value, opens a progress dialog, installs the reply
        // handler and then starts MyThread.
        int result = 0;
        // 获得名称
        mName.getText().toString();
        // 获得角色设置
        mRole.getText().toString();
        // The value is the sum of the encodings of every slot that is on. With slots 0 and 2 on
        // and the rest off, result is FUNCTION_PERMISSION_ENCODING[0] +
        // FUNCTION_PERMISSION_ENCODING[2]; with all off it is 0.
        for (int i = 0; i < mSignSwitch.length; i++) {
            if (mSignSwitch[i] == 1) {
                result = result + FUNCTION_PERMISSION_ENCODING[i];
            }
        }

        dialog = new BufferDialog(mContext);
        dialog.onCreateProgressDialog("正在更改");
        dialog.showProgressDialog();
        // Sends the edited member's project user ID and user ID, the chosen post number, the
        // project, the summed permissions and the editor's ID to the "ProjectInvite" interface.
        thread = new Thread(new MyThread(mChildMemberData.get(0).mProjectUserID, mChildMemberData.get(0).mUserID,
                mPostNo, mProjectID, result, mUserID,
                "ProjectInvite"));

        // This handler replaces the post list handler for the replies of MyThread, which are read
        // under the "msg" key; a pending post list reply still goes to its own handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result = msg.getData().getString("msg");
                try {
                    JSONObject json = new JSONObject(result);

                    int tag = json.getInt("Tag");
                    // The reply must carry an integer Result; otherwise parsing goes to the catch
                    // block, which closes the dialog and only writes a log.
                    json.getInt("Result");

                    // Tags -1, -2 and -3 each close the dialog, show a toast and keep the screen
                    // open for another try. Every other tag counts as success and closes the
                    // activity.
                    if (tag == -1) {
                        dialog.closeProgressDialog();
                        CommonAPI.getInstance(mContext).showToast(mContext,
                                "异常");

                    } else if (tag == -2) {
                        dialog.closeProgressDialog();
                        CommonAPI.getInstance(mContext).showToast(mContext,
                                "没有该成员");

                    } else if (tag == -3) {
                        dialog.closeProgressDialog();
                        CommonAPI.getInstance(mContext).showToast(mContext,
                                "已是项目成员");

                    } else {
                        dialog.closeProgressDialog();
                        CommonAPI.getInstance(mContext).showToast(mContext,
                                "修改成功");
                        finish();
                        overridePendingTransition(R.anim.back_left_in,
                                R.anim.back_right_out);
                    }

                } catch (JSONException e) {
                    dialog.closeProgressDialog();
                    CommonAPI.printLog(TAG, "解析异常");
                }

            }
        };
        // Started only after the handler is assigned, because MyThread reads the handler field
        // when it sends its reply.
        thread.start();

    }

    /**
     * Every registered view routes here, and the view ID picks the action in clickEvent.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        clickEvent(id);
    }

    /**
     * 点击事件
     *
     * @param id
     *            按钮ID号
     */
    private void clickEvent(int id) {
        // Each switch case flips its own slot between 0 and 1 and swaps the icon to match. The
        // slot index in each case must agree with the order of the switches array in initUI.
        switch (id) {
            // Back closes the screen with the same slide animation used after a successful submit.
            case R.id.pro_back:
                finish();
                overridePendingTransition(R.anim.back_left_in,
                        R.anim.back_right_out);
                break;

            case R.id.edit_role:
                // 选择职位//
                againCreateRole();
                break;

            case R.id.attendance_switch:
                if (mSignSwitch[2] == 0) {
                    mSignSwitch[2] = 1;
                    mImageAttendanceSwitch.setImageResource(R.drawable.icon_on);
                } else if (mSignSwitch[2] == 1) {
                    mSignSwitch[2] = 0;
                    mImageAttendanceSwitch.setImageResource(R.drawable.icon_off);
                }
                break;

            case R.id.cash_account_switch:
                if (mSignSwitch[3] == 0) {
                    mSignSwitch[3] = 1;
                    mCashAccountSwitch.setImageResource(R.drawable.icon_on);
                } else if (mSignSwitch[3] == 1) {
                    mSignSwitch[3] = 0;
                    mCashAccountSwitch.setImageResource(R.drawable.icon_off);
                }
                break;

            case R.id.shall_record_switch:
                if (mSignSwitch[4] == 0) {
                    mSignSwitch[4] = 1;
                    mShallRecordSwitch.setImageResource(R.drawable.icon_on);
                } else if (mSignSwitch[4] == 1) {
                    mSignSwitch[4] = 0;
                    mShallRecordSwitch.setImageResource(R.drawable.icon_off);
                }
                break;

            case R.id.point_record_switch:
                if (mSignSwitch[5] == 0) {
                    mSignSwitch[5] = 1;
                    mPointRecordSwitch.setImageResource(R.drawable.icon_on);
                } else if (mSignSwitch[5] == 1) {
                    mSignSwitch[5] = 0;
                    mPointRecordSwitch.setImageResource(R.drawable.icon_off);
                }
                break;

            case R.id.stand_team_record_switch:
                if (mSignSwitch[6] == 0) {
                    mSignSwitch[6] = 1;
                    mStandTeamRecordSwitch.setImageResource(R.drawable.icon_on);
                } else if (mSignSwitch[6] == 1) {
                    mSignSwitch[6] = 0;
                    mStandTeamRecordSwitch
                            .setImageResource(R.drawable.icon_off);
                }
                break;
            case R.id.rask_notice_switch:
                if (mSignSwitch[1] == 0) {
                    mSignSwitch[1] = 1;
                    mRaskNoticeSwitch.setImageResource(R.drawable.icon_on);
                } else if (mSignSwitch[1] == 1) {
                    mSignSwitch[1] = 0;
                    mRaskNoticeSwitch.setImageResource(R.drawable.icon_off);
                }
                break;
            case R.id.project_information_switch:
                if (mSignSwitch[0] == 0) {
                    mSignSwitch[0] = 1;
                    mAnnouncementSwitch.setImageResource(R.drawable.icon_on);
                } else if (mSignSwitch[0] == 1) {
                    mSignSwitch[0] = 0;
                    mAnnouncementSwitch.setImageResource(R.drawable.icon_off);
                }
                break;
            case R.id.knowledge_library_switch:
                if (mSignSwitch[8] == 0) {
                    mSignSwitch[8] = 1;
                    mKnowledgeLibrarySwitch.setImageResource(R.drawable.icon_on);
                } else if (mSignSwitch[8] == 1) {
                    mSignSwitch[8] = 0;
                    mKnowledgeLibrarySwitch.setImageResource(R.drawable.icon_off);
                }
                break;
            case R.id.screenage_file_switch:
                if (mSignSwitch[7] == 0) {
                    mSignSwitch[7] = 1;
                    mScreenageFileSwitch.setImageResource(R.drawable.icon_on);
                } else if (mSignSwitch[7] == 1) {
                    mSignSwitch[7] = 0;
                    mScreenageFileSwitch.setImageResource(R.drawable.icon_off);
                }
                break;
            case R.id.apply_contractor_unit_switch:
                if (mSignSwitch[9] == 0) {
                    mSignSwitch[9] = 1;
                    mApplyContractorUnitSwitch.setImageResource(R.drawable.icon_on);
                } else if (mSignSwitch[9] == 1) {
                    mSignSwitch[9] = 0;
                    mApplyContractorUnitSwitch.setImageResource(R.drawable.icon_off);
                }
                break;

            // The network is checked again at submit time, because it may have dropped since
            // initData ran.
            case R.id.send_invite:
                boolean net = CommonAPI.getInstance(null).isNetworkAvailable(
                        mContext);
                if (net) {
                    dealWithResultEvent();
                } else {
                    CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
                }
                break;

        }

    }

    /**
     * 创建职位信息
     */
    private void againCreateRole() {
        // Shows the fetched post names. A pick sets the role text and mPostNo together, and only
        // mPostNo is sent on submit.
        if (mPostEntityData == null || mPostEntityData.size() < 0) {
            return;
        }
        // Names are copied in list order, so the chooser's index "which" selects the matching
        // PostEntityInfo below.
        final String[] role = new String[mPostEntityData.size()];

        for (int i = 0; i < role.length; i++) {
            role[i] = mPostEntityData.get(i).postName;
        }

        Dialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.role_set))
                .setItems(role, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mRole.setText(role[which]);
                        mPostNo = mPostEntityData.get(which).postNo;
                    }
                })
                .setNegativeButton(
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // 增加点击dialog取消关闭//
                                dialog.dismiss();
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * Interrupts the worker if it is still running when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the thread last stored in the field is checked; starting a submit replaces the
        // reference to the post list thread.
        if (thread != null) {
            if (thread.isAlive()) {
                thread.interrupt();
            }
        }
    }

    /**
     * 修改成员信息线程
     */
    public class MyThread implements Runnable {
        /**
         * ID of the member's row in the project's user table, taken from the edited member.
         */
        private int projectUserID;// 项目用户表编号//
        private long userID;// 被编辑成员用户编号//
        private int projectID;// 项目编号//
        /**
         * Summed permission value from dealWithResultEvent.
         */
        private int popedomValue;// 权限//
        private String postNo;// 职位编号//
        private long sendUserID;// 操作人用户编号//
        /**
         * Name of the server interface, passed through to NetworkManage.
         */
        private String url;// 接口名//

        public MyThread(int proUserId, long userId, String postNO, int proId,
                        int popValue, long sendUserId, String _url) {
            this.projectUserID = proUserId;
            this.userID = userId;
            this.postNo = postNO;
            this.projectID = proId;
            this.popedomValue = popValue;
            this.sendUserID = sendUserId;
            this.url = _url;
        }

        @Override
        public void run() {
            // Logs the submitted permission sum each time a submit runs.
            Log.e(TAG, "popedomValue = " + popedomValue);
            // Blocking network call; it runs on the worker so the main thread is not held up while
            // waiting.
            String backValue = NetworkManage.getInstance().postUserInviteData(
                    projectUserID, userID, postNo, projectID, popedomValue,
                    sendUserID, url);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // The reply string goes under "msg", the key the submit handler reads.
            bundle.putString("msg", backValue);
            msg.setData(bundle);
            // Reads the activity's handler field at send time, which dealWithResultEvent has
            // already set to the submit handler.
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取职位信息线程
     */
    public class AchievePostThread implements Runnable {
        // 职位列表的回复只交给职位列表的handler，提交时handler字段会被替换
        private final Handler postHandler = handler;

        /**
         * Requests the post list for mProjectID from the "PostList" interface and sends the reply
         * under "message" to the handler captured at construction.
         */
        @Override
        public void run() {
            // The project ID is turned into a string by concatenation, because the request takes
            // string parameters.
            String back = NetworkManage.getInstance().postData1Param(
                    "ProjectID", "" + mProjectID, "PostList");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("message", back);
            message.setData(bundle);
            postHandler.sendMessage(message);
        }

    }

}
