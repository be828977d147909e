/*
 * Lists the knowledge-base entries of one project in a pull-to-refresh list. onCreate reads the
 * user ID and the ProjectOverviewInfo passed in under "info", then starts a background request for
 * page 1 with 10 rows. The reply comes back through a UI-thread Handler that closes the dialog,
 * parses the rows into knowledgeLibsData and builds a new adapter over that list. Tapping a row
 * opens KnowledgeDetailsActivity with the row's ID as a string, and the add button opens
 * AccretionKnowledgeActivity with the same project info. Each onRestart clears the list and
 * fetches again, while the pull gestures only end their animations after a delay.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.KnowledgeLibraryAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.KnowledgeLibsListInfo;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;
import com.renlerex.app.projectq.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 可下拉刷新的知识库列表界面
 */
@SuppressLint("HandlerLeak")
public class KnowledgeLibraryActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = "KnowledgeLibraryActivity";
	/* 引入上下文 */
	private Context mContext = this;
	private Intent intent = null;
	/* 保存当前用户的userID */
	private long mUserID;
	/* BufferDialog */
	private BufferDialog dialog;
	/* Thread */
	private Thread thread;
	/* Handler */
	private Handler handler;

	/* 下拉刷新的View */
	private PullToRefreshView mRefresh;
	/* ListView */
	private ListView mList;
	/* 知识库列表页 */
	private List<KnowledgeLibsListInfo> knowledgeLibsData = new ArrayList<KnowledgeLibsListInfo>();
	/* 适配器 */
	private KnowledgeLibraryAdapter adapter;
	/* 项目概览的实体 */
	private ProjectOverviewInfo overviewInfo;

	/* 请求的页码 */
	private int pageIndex = 1;
	/* 每一次获取数据的条数 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list view is looked up after the fetch has started, which works because the reply is
		// handled on the main thread only after onCreate returns.
		setContentView(R.layout.activity_knowledge_library);
		/* 初始化数据 */
		initializationData();
		/* 初始化控件 */
		initializationView();
		/* 控件Item的监听事件 */
		itemEvent();
	}

	/**
	 * @category 初始化数据
	 */
	private void initializationData() {
		/* 获取UserID */
		CommonAPI commonAPI = CommonAPI.getInstance(mContext);
		String userID = commonAPI.getSharePreferenceContentStr(mContext,
				"userId");
		// The stored user ID is parsed as an int and widened into the long field, so a null or
		// non-numeric value throws here.
		mUserID = Integer.parseInt(userID);
		/* 获取上个界面传过来的值 */
		intent = getIntent();
		if (intent != null) {
			// The request thread later reads overviewInfo.mProjectID, so the caller must supply
			// this extra.
			overviewInfo = (ProjectOverviewInfo) intent
					.getSerializableExtra("info");
		}
		/* 获取知识库列表页面数据 */
		achieveKnowledgeLibsListData();
	}

	/**
	 * @category 初始化控件
	 */
	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(R.string.knowledge_library);
		findViewById(R.id.add_knowledge_libs_layout).setOnClickListener(this);

		mRefresh = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		mRefresh.setOnHeaderRefreshListener(this);
		mRefresh.setOnFooterRefreshListener(this);
		// Pull-down is enabled and pull-up loading is off, but the refresh callbacks below only
		// finish the animations and never fetch data.
		mRefresh.setEnablePullTorefresh(true);
		mRefresh.setEnablePullLoadMoreDataStatus(false);
		mRefresh.setLastUpdated(new Date().toLocaleString());

		mList = (ListView) findViewById(R.id.listview);
	}

	/**
	 * @category 控件Item的监听事件
	 */
	private void itemEvent() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes knowledgeLibsData directly, which lines up because the
				// adapter was given this same list.
				KnowledgeLibsListInfo info = knowledgeLibsData.get(position);
				showKnowledgeDetails(info);
			}
		});
	}

	/**
	 * @category 跳转到知识库详情
	 * @param info
	 */
	protected void showKnowledgeDetails(KnowledgeLibsListInfo info) {
		intent = new Intent(mContext, KnowledgeDetailsActivity.class);
		Bundle bundle = new Bundle();
		int knowledgeBaseID = info.knowledgeBaseID;
		// The ID is sent as a string extra, and KnowledgeDetailsActivity turns it back into a
		// number with Integer.parseInt.
		intent.putExtra("knowledgeBaseID", knowledgeBaseID + "");
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.add_knowledge_libs_layout:
			intent = new Intent();
			intent.setClass(mContext, AccretionKnowledgeActivity.class);
			Bundle bundle = new Bundle();
			// The project info received from the caller is forwarded unchanged under the same
			// "info" key.
			bundle.putSerializable("info", overviewInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * @category 获取知识库列表页面数据
	 */
	private void achieveKnowledgeLibsListData() {
		boolean netState = CommonAPI.getInstance(null).isNetworkAvailable(
				mContext);
		if (netState) {
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在获取知识列表");
			dialog.showProgressDialog();
			thread = new Thread(new KnowledgeLibsThread());

			/** 处理获取数据响应之后的一系列动作 */
			handlerMessage();
			thread.start();
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}

	/**
	 * @category 处理获取数据响应之后的一系列动作
	 */
	private void handlerMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String string = msg.getData().getString("msg");
				CommonAPI.printLog(TAG, "string = " + string);
				// The dialog is closed for every reply, and jsonObject is called even with null so
				// that setAdapter always runs.
				dialog.closeProgressDialog();
				jsonObject(string);
			}
		};
	}

	/**
	 * @param string
	 * @category 解析json
	 */
	protected void jsonObject(String string) {
		// A null or blank reply shows a no-data toast but still falls through to setAdapter, so
		// the list shows whatever knowledgeLibsData already holds.
		if (string != null && !"".equals(string.trim())) {
			try {
				JSONObject jsonObject = new JSONObject(string);
				int tag = jsonObject.getInt("Tag");
				// Only a Tag of exactly 1 adds rows, -1 shows a toast, and any other value leaves
				// the list as it was.
				if (tag == 1) {
					JSONObject json = jsonObject.getJSONObject("Result");
					JSONArray jsArray = json.getJSONArray("Rows");
					// Rows are appended, so the list must be cleared before a new fetch; for
					// example, two fetches of 10 rows without clearing would show 20 rows.
					for (int i = 0; i < jsArray.length(); i++) {
						JSONObject jo = jsArray.getJSONObject(i);
						int knowledgeBaseID = jo.getInt("KnowledgeBaseID");
						String source = jo.getString("Source");
						String title = jo.getString("Title");
						String author = jo.getString("Author");
						String addTime = jo.getString("AddTime");

						KnowledgeLibsListInfo listInfo = new KnowledgeLibsListInfo(
								knowledgeBaseID, source, title, author, addTime);
						knowledgeLibsData.add(listInfo);
					}
				} else if (tag == -1) {
					CommonAPI.getInstance(null).showToast(mContext, "服务器数据异常");
				}
			} catch (JSONException e) {
				CommonAPI.getInstance(null)
						.showToast(mContext, "服务器数据读取失败");
			}
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "暂时还没有知识数据");
		}
		/* 列表适配器 */
		setAdapter();
	}

	/**
	 * @category 列表适配器
	 */
	private void setAdapter() {
		if (knowledgeLibsData.size() >= 0) {
			// A new adapter is built over the shared list on every reply instead of the existing
			// one being notified.
			adapter = new KnowledgeLibraryAdapter(mContext, knowledgeLibsData);
			mList.setAdapter(adapter);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// No data is reloaded here: after 2000 ms the label is updated with the current time and
		// the header animation ends.
		mRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefresh.onHeaderRefreshComplete("更新于:"
						+ new Date().toLocaleString());
				mRefresh.onHeaderRefreshComplete();
			}
		}, 2000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After 1000 ms the footer animation ends; pageIndex is never changed, so no further page
		// is ever requested.
		mRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefresh.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (knowledgeLibsData != null) {
			// Clearing before the fetch stops the appending parser from duplicating the rows
			// already loaded.
			knowledgeLibsData.clear();
		}
		achieveKnowledgeLibsListData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// interrupt only sets the flag; run() does not check it, so a finished request still posts
		// to the handler.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	/**
	 * @category 获取知识库页面数据的异步线程
	 */
	public class KnowledgeLibsThread implements Runnable {

		@Override
		public void run() {
			// The page index, page size and project ID are sent as strings along with the
			// KnowledgeBaseList action; with the defaults that is PageIndex 1 and PageSize 10.
			String string = NetworkManage.getInstance().postData3Params(
					"PageIndex", pageIndex + "", "PageSize", pageSize + "",
					"ProjectID", overviewInfo.mProjectID + "",
					"KnowledgeBaseList");
			Log.e(TAG, "result = " + string);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", string);
			msg.setData(bundle);
			// The handler is assigned before the thread starts.
			handler.sendMessage(msg);
		}
	}
}
