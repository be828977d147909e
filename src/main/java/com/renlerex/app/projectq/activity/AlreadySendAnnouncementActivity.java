/*
 * Shows the announcements published for one project. onCreate reads the project from the launching
 * intent and the user id from shared preferences. If the network is up, it shows a progress dialog
 * and starts a worker thread that posts a ProjectAnnounceList request. The worker hands the raw
 * reply string to a Handler on the main thread, which parses the rows into mData and binds them to
 * the list through AlreadyTaskAdapter. Tapping a row opens AnnouncementActivity for that row's
 * message id, and the back button finishes the screen with a slide animation.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.AlreadyTaskAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.AlreadyTaskInfo;
import com.renlerex.app.projectq.prop.MessageBoxInfo;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已发布通知
 *
 */
public class AlreadySendAnnouncementActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "AlreadySendAnnouncementActivity";

    /**
     * This initializer runs once the instance exists, so the activity itself becomes the Context
     * for dialogs, toasts and intents.
     */
    private Context mContext = AlreadySendAnnouncementActivity.this;
    private ListView mList;
    /**
     * Holds the rows parsed from the server, in the order the adapter shows them, so a click
     * position can index straight into it.
     */
    private List<AlreadyTaskInfo> mData = new ArrayList<>();
    private Thread thread;
    private Handler handler;
    private BufferDialog dialog;
    private AlreadyTaskAdapter adapter;

    private ProjectOverviewInfo mOverviewInfo;      // 项目概况

    /**
     * Paging values sent with the request: page 1, with up to 20 rows per page.
     */
    private int mPageIndex=1;
    private int mPageSize=20;
    private long mUserID;           // 用户id
    /**
     * Holds the launching intent first and is replaced by the outgoing intent on each row tap.
     */
    private Intent intent=null;
    private List<MessageBoxInfo> jumpData = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_already_send_announcement);

        // The reply is handled on the main thread only after onCreate returns, so mList, which
        // initializationView assigns, is ready when setAdapter runs.
        initializationData();
        initializationView();
        itemClickEvent();
    }

    // 获取解析数据
    private void initializationData() {
        intent=getIntent();

        if (intent != null){
            mOverviewInfo = (ProjectOverviewInfo) intent.getSerializableExtra("info");
            // The id is stored as a string. Integer.parseInt throws NumberFormatException if it is
            // not a decimal int, and the int widens into the long field.
            mUserID=Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext,"userId"));
        }

        // With no network, no request starts: the list stays empty and only a toast appears.
        boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);

        if(net){
            achieveListData();
        }else {
            CommonAPI.getInstance(null).showToast(mContext,"请检查网络");
        }
    }

    // 请求数据
    private void achieveListData() {
        // The dialog is shown before the worker starts and is closed in handleMessage once the
        // reply arrives.
        dialog = new BufferDialog(mContext);
        dialog.onCreateProgressDialog("正在获取中...");
        dialog.showProgressDialog();

        thread = new Thread(new AlreadySendAnnouncementThread());

        // 消息机制
        handlerMess();
        // The handler is created before start(), so the worker's sendMessage never finds it null.
        thread.start();
    }

    // 消息机制
    private void handlerMess() {
        // The no-argument Handler binds to the Looper of the thread that creates it, here the main
        // thread, so handleMessage runs on the UI thread and may update views.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Bundle bundle = msg.getData();
                String string = bundle.getString("msg");
                // Closing the dialog first means it goes away whether parsing then succeeds,
                // throws, or finds a tag other than 1 or -1.
                dialog.closeProgressDialog();

                try {
                    JSONObject json = new JSONObject(string);
                    int tag = json.getInt("Tag");

                    // Tag 1 means success, with rows under Result.Rows. Tag -1 shows a
                    // server-error toast, and any other tag changes nothing.
                    if (tag == 1){
                        JSONObject jsonR = json.getJSONObject("Result");
                        JSONArray jsonArray = jsonR.getJSONArray("Rows");

                        // Each row becomes one AlreadyTaskInfo. For example, a row with MessageID
                        // 42 yields an entry whose messageID is 42, which is used later when that
                        // row is tapped.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            int projectID = object.getInt("ProjectID");
                            String title = object.getString("Title");
                            String addTime = object.getString("AddTime");
                            int messageType = object.getInt("MessageType");
                            long messageID = object.getLong("MessageID");

                            AlreadyTaskInfo info = new AlreadyTaskInfo(projectID,title,addTime,messageType,messageID);

                            mData.add(info);
                        }

                        // 设置适配器
                        setAdapter();
                    }else if (tag == -1){
                        CommonAPI.getInstance(mContext).showToast(mContext,"服务器异常");
                    }
                } catch (JSONException e) {
                    CommonAPI.getInstance(mContext).showToast(mContext,"数据读取失败");
                }

            }
        };
    }

    // 设置适配器
    protected void setAdapter() {
        // Builds a new adapter over the whole of mData, so the list shows every row collected so
        // far.
        if (mData != null && mData.size()>=0){
            adapter = new AlreadyTaskAdapter(mContext,mData);
            mList.setAdapter(adapter);
        }
    }

    // 初始化控件
    private void initializationView() {
        findViewById(R.id.pro_back).setOnClickListener(this);
        TextView proTitle = (TextView) findViewById(R.id.pro_title);
        proTitle.setText(R.string.already_send_announcement);

        mList = (ListView) findViewById(R.id.listview);
    }

    // list条目点击事件
    private void itemClickEvent() {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equals the mData index because the adapter was built from mData.
                AlreadyTaskInfo info = mData.get(position);

                // Only the last argument, the row's message id, comes from the row; the other
                // arguments are fixed values.
                MessageBoxInfo boxInfo = new MessageBoxInfo(0, true, 0, null, null, 0, info.messageID);
                jumpData.add(boxInfo);

                intent=new Intent();
                intent.setClass(mContext,AnnouncementActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("boxInfo",boxInfo);
                intent.putExtras(bundle);
                // The user and project ids are passed as strings, built by concatenating them with
                // an empty string.
                intent.putExtra("userId",""+mUserID);
                intent.putExtra("projectId",""+mOverviewInfo.mProjectID);
                String mName = CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "name");
                intent.putExtra("name",mName);

                startActivity(intent);
                // The slide animation applies to the transition that was just started.
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
    }

    // 点击事件监听
    @Override
    public void onClick(View v) {
        // Only pro_back is given this listener.
        switch (v.getId()){
            case R.id.pro_back:
                finish();
                overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
                break;
        }
    }
    // 销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When the screen is destroyed, this asks a still-running request thread to stop.
        if (thread != null && thread.isAlive()){
            thread.interrupt();
        }
    }

    class AlreadySendAnnouncementThread implements Runnable{

        @Override
        public void run() {
            // Runs off the main thread. It sends the page, the page size, the user id and the
            // project id to the ProjectAnnounceList action and gets the reply back as a string.
            String back = NetworkManage.getInstance().postData4Params("PageIndex", "" + mPageIndex, "PageSize","" + mPageSize, "UserID", ""+mUserID,"ProjectID",""+mOverviewInfo.mProjectID,"ProjectAnnounceList");

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("msg",back);
            msg.setData(bundle);

            // Posts the reply to the main-thread handler, which closes the dialog and parses the
            // JSON.
            handler.sendMessage(msg);
        }
    }
}
