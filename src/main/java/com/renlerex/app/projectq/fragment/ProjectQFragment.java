/*
 * Shows the user's company and personal projects in two lists and, when the network is up as the
 * view is built, also asks the server for a newer app version. Each request runs on a worker
 * thread that puts the raw reply in a Bundle and posts it to a Handler made just before the thread
 * starts, so the reply is handled on the starting thread's looper. The project Handler parses the
 * JSON into two ProjectOverviewInfo lists, and listAdapter() then gives each non-empty list a
 * header row, an adapter and a height that fits its content. Tapping a row opens
 * AloneProjectActivity for that project. A reload, through onreAchieveData() or the
 * BUILD_PROJECT_SUCCESS broadcast, clears the data and headers before downloading again.
 */
package com.renlerex.app.projectq.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.activity.AloneProjectActivity;
import com.renlerex.app.projectq.adapter.ProjectQAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.prop.VersionInfo;
import com.renlerex.app.projectq.utils.BufferDialog;
import com.renlerex.app.projectq.utils.UpdateVersion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目Q
 */
@SuppressLint("ValidFragment")
public class ProjectQFragment extends Fragment implements Serializable {

	private static final String TAG = "ProjectQFragment";
	private BufferDialog dialog;
	private View viewcom;
	private List<ProjectOverviewInfo> mCompanyProjectInfo; // 公司立项和个人立项
	private List<ProjectOverviewInfo> mPersonalProjectInfo;
	private ProjectQAdapter mCompanyProAdapter;
	private ProjectQAdapter mPersonalProAdapter;
	private View inflatePer;// 个人listview的头文件
	private String mName;
	private String mUserID;
	/**
	 * Shared by both workers: startProjectDataDownload() replaces the version thread set in
	 * achieveServerVersion(), so onPause() can interrupt only the one started last.
	 */
	private Thread thread;
	private Handler handler;
	private TextView mHintMessage;
	private ScrollView mScroll;
	private ListView mCompanyProList;
	private ListView mPersonalproList;
	private Context mContext;
	private UpdateVersion updateVersion;
	private String appPackageName;// 用于检查版本
	// 当前版本号
	private int version;

	private Handler versionHandler;
	/**
	 * Gets one entry for each Tag 1 version reply; updateApp() compares only index 0.
	 */
	private List<VersionInfo> mVersionList = new ArrayList<VersionInfo>();
	private Activity mActivity;
	/**
	 * Both the failure text shown to the user and the marker the worker sends for a failed
	 * request; handlerMessage() tells a failure from a server reply by an exact match with this
	 * string.
	 */
	private String mExceptionInfo = "网络加载失败";
	/**
	 * Shown in place of the lists when the project reply has Tag -1.
	 */
	private String mNoProjectInfo = "异常";
	/**
	 * Header titles, index 0 for company projects and 1 for personal ones; filled in initData(),
	 * which must run before listAdapter() reads it.
	 */
	private String[] mProjectNature;

	/**
	 * The stored context supplies the package name, the local version code and the preference
	 * reads; mActivity is set separately in onAttach().
	 */
	public ProjectQFragment(Context context) {
		this.mContext = context;
	}

	public static ProjectQFragment getInstance(Context context) {
		return new ProjectQFragment(context);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for registering the receiver in onCreate() and unregistering it in onDestroy(), so
		// both calls use the same activity.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(
				"com.renlerex.app.projectq.BUILD_PROJECT_SUCCESS");
		// Paired with the unregisterReceiver call in onDestroy(); until then each broadcast
		// reloads both lists.
		mActivity.registerReceiver(projectBuildSuccessReceiver, filter);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_projectq, null);
		appPackageName = mContext.getPackageName();
		init(layout);
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(
				getActivity());
		// Offline, neither the version check nor the project load starts; the lists stay empty
		// until a reload.
		if (net) {
			versionDetection();
			initData(); // 初始化数据
		} else {
			CommonAPI.getInstance(null).showToast(getActivity(), "请检查网络");
		}
		// Runs even offline, because the listeners read the project fields at click time and so
		// also work for data loaded later.
		listEvent();
		return layout;
	}

	/***
	 * 检查服务器版本然后进行更新辅助线程
	 */
	private void versionDetection() {
		// 获得当前版本号
		version = CommonAPI.getInstance(mContext).getVersionCode(mContext);
		// 检查是否需要更新
		achieveServerVersion();
	}

	// 获取服务器最大版本
	private void achieveServerVersion() {
		// versionHandler is assigned before the worker thread that posts to it starts.
		thread = new Thread(new VersionThread());
		// Tag 1 builds a VersionInfo and may offer an update, Tag -2 only reports that the app is
		// current, and other tags do nothing; a reply that is not valid JSON or lacks a key is
		// dropped silently.
		versionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String result = bundle.getString("messV");
				try {
					JSONObject json = new JSONObject(result);
					int tag = json.getInt("Tag");
					if (tag == 1) {
						JSONObject jsonR = json.getJSONObject("Result");
						long pID = jsonR.getLong("PID");
						String packageName = jsonR.getString("Package");
						int versionCode = jsonR.getInt("VersionCode");
						String versionName = jsonR.getString("VersionName");
						String addTime = jsonR.getString("AddTime");
						String url = jsonR.getString("Url");
						String imgUrl = jsonR.getString("ImgUrl");
						VersionInfo versionInfo = new VersionInfo(pID,
								packageName, versionCode, versionName, addTime,
								url, imgUrl);
						mVersionList.add(versionInfo);
						boolean net = CommonAPI.getInstance(null)
								.isNetworkAvailable(getActivity());
						if (net) {
							updateApp();
						} else {
							CommonAPI.getInstance(null).showToast(
									getActivity(), "请检查网络");
						}
					} else if (tag == -2) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"已是最新版本");
					}
				} catch (JSONException e) {
					return;
				}
			}

		};
		thread.start();
	}

	protected void updateApp() {
		// Offers the update only when the server code is strictly higher: server 12 against local
		// 11 starts UpdateVersion, while 11 against 11 does nothing.
		if (mVersionList != null && mVersionList.size() > 0
				&& mVersionList.get(0).versionCode > version) {
			Log.i("abc", "mVersionList.get(0).versionCode"
					+ mVersionList.get(0).versionCode + "   version" + version);
			updateVersion = new UpdateVersion(mContext, mVersionList.get(0));
			updateVersion.checkUpdateInfo();
		}
	}

	// 初始化数据
	private void initData() {
		// The id is sent as a string by AllProjectDataThread and passed to AloneProjectActivity as
		// the "mUserID" extra.
		mUserID = CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId");
		mName = CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "name");
		mProjectNature = getActivity().getResources().getStringArray(
				R.array.project_nature);
		for (int i = 0; i < mProjectNature.length; i++) {
			CommonAPI.printLog(TAG, mProjectNature[i]);
		}
		startProjectDataDownload();
	}

	// 控件id等初始化
	private void init(View layout) {
		// actionbar修改
		TextView title = (TextView) layout
				.findViewById(R.id.tab_fragment_title);
		title.setText(getActivity().getResources().getString(
				R.string.project_q));
		mHintMessage = (TextView) layout.findViewById(R.id.message);
		mScroll = (ScrollView) layout.findViewById(R.id.project_scroll);
		mCompanyProList = (ListView) layout.findViewById(R.id.company_project);
		mPersonalproList = (ListView) layout
				.findViewById(R.id.personal_project);
	}

	@SuppressWarnings("deprecation")
	private void listAdapter() {

		// 有业务数据返回的时候才进入，以防崩溃
		if (mCompanyProjectInfo != null && mCompanyProjectInfo.size() > 0) {// 如果集合填充到0了，则把list_view隐藏了
			mCompanyProList.setVisibility(View.VISIBLE);// 公司立项list显示
			// 顶部拿一个view增加到listview，因为view在顶部且与listview融为一体，所以感觉是titlebar
			viewcom = getActivity().getLayoutInflater().inflate(
					R.layout.item_proq_list_head, null);
			TextView head = (TextView) viewcom.findViewById(R.id.head_list);
			head.setText(mProjectNature[0]);
			// jsonResult() removes the previous reply's header before this runs, so each list holds
			// one header and the position-1 offset in listEvent() maps to the project.
			mCompanyProList.addHeaderView(viewcom);
			mCompanyProAdapter = new ProjectQAdapter(getActivity(),
					mCompanyProjectInfo);
			mCompanyProList.setAdapter(mCompanyProAdapter);
			// Needed after setAdapter(), because setListViewHeight() measures the rows the adapter
			// produces.
			setListViewHeight(mCompanyProList);// 设置listview自适应
		} else {
			// A null or empty list hides its ListView and adds no header.
			mCompanyProList.setVisibility(View.GONE);
		}

		if (mPersonalProjectInfo != null && mPersonalProjectInfo.size() > 0) {// 如果集合填充到0了，则把list_view隐藏了
			mPersonalproList.setVisibility(View.VISIBLE);// 个人立项list显示
			// 顶部拿一个view增加到listview，因为view在顶部且与listview融为一体，所以感觉是titlebar
			inflatePer = getActivity().getLayoutInflater().inflate(
					R.layout.item_proq_list_head, null);
			TextView personalProHead = (TextView) inflatePer
					.findViewById(R.id.head_list);
			// Index 1 of the header titles labels the personal list, as index 0 labels the company
			// list.
			personalProHead.setText(mProjectNature[1]);
			mPersonalproList.addHeaderView(inflatePer);
			mPersonalProAdapter = new ProjectQAdapter(getActivity(),
					mPersonalProjectInfo);
			mPersonalproList.setAdapter(mPersonalProAdapter);
			setListViewHeight(mPersonalproList);// 设置listview自适应
		} else {
			mPersonalproList.setVisibility(View.GONE);
		}
	}

	// listview的点击事件
	private void listEvent() {
		mCompanyProList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 列表加了一行头部view，所以用position-1消除位置偏差
						int whichProject = position - 1;
						if (whichProject < 0) {
							return;
						}
						ProjectOverviewInfo projectOverviewInfo = mCompanyProjectInfo
								.get(whichProject);
						setProjectContent(projectOverviewInfo);
					}
				});

		mPersonalproList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 列表加了一行头部view，所以用position-1消除位置偏差
						int whichProject = position - 1;
						if (whichProject < 0) {
							return;
						}
						ProjectOverviewInfo projectOverviewInfo = mPersonalProjectInfo
								.get(whichProject);
						setProjectContent(projectOverviewInfo);
					}
				});

	}

	/**
	 * Sets the list's height to the sum of its rows plus the dividers between them, so that every
	 * row is shown at once. Once a header is added, getAdapter() returns the header-wrapping
	 * adapter, so the count and the rows include the header. Example: a header and 3 projects,
	 * each 100 px tall, with a 2 px divider give 400 + 2 × 3 = 406.
	 */
	public void setListViewHeight(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// 固定列表高度
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// A null convertView makes the adapter build a fresh row; measure(0, 0) means
			// UNSPECIFIED in both directions, so each row reports its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	// 点击列表项，使其和相应的内容发生关系
	public void setProjectContent(ProjectOverviewInfo overviewInfo) {
		// Copies the seven fields into a new ProjectOverviewInfo, which is sent as a Serializable
		// under "projectInfo" together with the user id string.
		int projectID = overviewInfo.mProjectID;
		String projectName = overviewInfo.mProjectName;
		String startDate = overviewInfo.mStartDate;
		long userID = overviewInfo.mUserID;
		String userName = overviewInfo.mUserName;
		int popedomValue = overviewInfo.mPopedomValue;
		int companyID = overviewInfo.mCompanyID;
		ProjectOverviewInfo info = new ProjectOverviewInfo(projectID,
				projectName, startDate, userID, userName, popedomValue,
				companyID);
		Intent intent = new Intent();
		intent.setClass(getActivity(), AloneProjectActivity.class);
		intent.putExtra("mUserID", mUserID);
		Bundle bundle = new Bundle();
		bundle.putSerializable("projectInfo", info);
		intent.putExtras(bundle);
		startActivity(intent);
		// Called right after startActivity() so that the slide animation applies to this
		// transition.
		mActivity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	// 用辅助线程去请求业务
	private void startProjectDataDownload() {
		// The dialog is shown before the worker starts, and the project Handler closes it once any
		// reply arrives.
		dialog = new BufferDialog(getActivity());
		dialog.onCreateProgressDialog(getActivity().getResources().getString(
				R.string.initializing_all_project_data));
		dialog.showProgressDialog();
		thread = new Thread(new AllProjectDataThread());
		handlerMessage();
		thread.start();
	}

	private void handlerMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 界面已离开时不再处理回复
				if (!isAdded()) {
					return;
				}
				String result = msg.getData().getString("msg");
				Log.e(TAG, "result" + result);
				dialog.closeProgressDialog();

				// 如果网络请求异常，显示异常提示
				if (mExceptionInfo.equals(result)) {
					mScroll.setVisibility(View.GONE);
					mHintMessage.setVisibility(View.VISIBLE);
					mHintMessage.setText(result);
				} else if (result != null && !result.equals("")) {
					CommonAPI.printLog(TAG, "result = " + result);
					jsonResult(result);
				}
			}
		};
	}

	// json解析，获得个人立项与公司立项的数据
	protected void jsonResult(String result) {
		// A reply missing any expected key throws JSONException, which is only printed, so the
		// lists are not rebuilt; Tag values other than -1 and 1 are ignored.
		try {
			JSONObject json = new JSONObject(result);
			int tag = json.getInt("Tag");
			if (tag == -1) {
				mScroll.setVisibility(View.GONE);
				mHintMessage.setVisibility(View.VISIBLE);
				mHintMessage.setText(mNoProjectInfo);
			} else if (tag == 1) {
				JSONObject object = json.getJSONObject("Result");
				JSONArray companyJson = object.getJSONArray("CompanyProject");
				JSONArray userJson = object.getJSONArray("UserProject");

				mCompanyProjectInfo = new ArrayList<ProjectOverviewInfo>();
				// Each array entry must have all seven keys; the company and personal arrays are
				// read in the same way.
				for (int i = 0; i < companyJson.length(); i++) {
					JSONObject jsonObject = companyJson.getJSONObject(i);
					int projectID = jsonObject.getInt("ProjectID");
					String projectName = jsonObject.getString("ProjectName");
					String startDate = jsonObject.getString("StartDate");
					long userID = jsonObject.getLong("UserID");
					String userName = jsonObject.getString("UserName");
					int popedomValue = jsonObject.getInt("PopedomValue");
					int companyID = jsonObject.getInt("CompanyID");
					ProjectOverviewInfo overviewInfo = new ProjectOverviewInfo(
							projectID, projectName, startDate, userID,
							userName, popedomValue, companyID);
					mCompanyProjectInfo.add(overviewInfo);
				}

				mPersonalProjectInfo = new ArrayList<ProjectOverviewInfo>();
				for (int i = 0; i < userJson.length(); i++) {
					JSONObject jsonObject = userJson.getJSONObject(i);
					int projectID = jsonObject.getInt("ProjectID");
					String projectName = jsonObject.getString("ProjectName");
					String startDate = jsonObject.getString("StartDate");
					long userID = jsonObject.getLong("UserID");
					String userName = jsonObject.getString("UserName");
					int popedomValue = jsonObject.getInt("PopedomValue");
					int companyID = jsonObject.getInt("CompanyID");
					ProjectOverviewInfo overviewInfo = new ProjectOverviewInfo(
							projectID, projectName, startDate, userID,
							userName, popedomValue, companyID);
					mPersonalProjectInfo.add(overviewInfo);
				}
				mScroll.setVisibility(View.VISIBLE);
				mHintMessage.setVisibility(View.GONE);
				clearListViewContent();
				listAdapter();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Interrupts only the worker held in thread, and only if it is still running.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate().
		mActivity.unregisterReceiver(projectBuildSuccessReceiver);
	}

	/**
	 * 请求网络数据
	 */
	public void onreAchieveData() {
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(
				getActivity());
		if (net) {
			// 清空界面缓存；initData also reads the user and the list titles, which a screen
			// opened offline has not read yet
			clearContainer();
			clearListViewContent();
			initData();
		} else {
			CommonAPI.getInstance(getActivity()).showToast(getActivity(),
					"请检查网络");
		}
	}

	// 界面缓存清楚
	public void clearContainer() {
		// Empties the parsed lists in place; jsonResult() assigns new lists on the next Tag 1
		// reply.
		if (mCompanyProjectInfo != null && mCompanyProList != null) {
			mCompanyProjectInfo.clear();
		}
		if (mPersonalProjectInfo != null) {
			mPersonalProjectInfo.clear();
		}
	}

	public void clearListViewContent() {
		if (mCompanyProList != null) {
			// Removes the header views that listAdapter() added last, so the next listAdapter()
			// call leaves exactly one header in each list.
			mCompanyProList.removeHeaderView(viewcom);
		}
		if (mPersonalproList != null) {
			mPersonalproList.removeHeaderView(inflatePer);
		}
	}

	// 所有项目信息获取
	public class AllProjectDataThread implements Runnable {
		@Override
		public void run() {
			// Posts the user id with the action name "UserProjectList" and blocks until the
			// request returns.
			String projectData = NetworkManage.getInstance().postProjectData(
					mUserID + "", "UserProjectList");
			// These three exception names stand for a failed request and become mExceptionInfo;
			// any other string goes to the Handler as the reply.
			if (projectData.equals("UnsupportedEncodingException")) {
				backNetResult("msg", mExceptionInfo);
				return;
			}
			if (projectData.equals("ClientProtocolException")) {
				backNetResult("msg", mExceptionInfo);
				return;
			}
			if (projectData.equals("IOException")) {
				backNetResult("msg", mExceptionInfo);
				return;
			}
			if (projectData.length() >= 0) {
				backNetResult("msg", projectData);
			}
		}

		private void backNetResult(String key, String value) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(key, value);
			msg.setData(bundle);
			// handler is assigned in handlerMessage(), which runs before thread.start() in
			// startProjectDataDownload().
			handler.sendMessage(msg);
		}
	}

	// 版本信息
	public class VersionThread implements Runnable {

		@Override
		public void run() {
			// 向服务器发送请求
			String versionInfo = NetworkManage.getInstance()
					.postData1Param("Package", appPackageName, "MaxVersionCode");
			Message messV = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("messV", versionInfo);
			messV.setData(bundle);
			versionHandler.sendMessage(messV);
		}
	}

	// *********************************************************************广播接收者******************************************************************************//
	private BroadcastReceiver projectBuildSuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads without checking the network, clearing data and headers first, as
			// onreAchieveData() does.
			clearContainer();
			clearListViewContent();
			initData();
		}
	};
}
