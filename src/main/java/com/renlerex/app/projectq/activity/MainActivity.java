/*
 * Hosts the tab bar and swaps five tab fragments in one container. On start-up it reads the stored
 * user ID, fetches the new-message count and registers the device for push. onCreate runs
 * initData, which starts a background request whose JSON reply comes back through mHandler on the
 * main thread; it then runs init, which finds the fragment manager and tab widget, and then
 * pushMessage. The handler closes the loading dialog, sets redPoint from the reply and calls
 * initEvent, which draws or clears the dot on the message tab and then attaches the tab listener.
 * onTabSelected hides every fragment that has been created, adds or shows the chosen one and
 * stores its index in mIndex.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.fragment.BuildProjectFragment;
import com.renlerex.app.projectq.fragment.MessageBoxFragment;
import com.renlerex.app.projectq.fragment.MoreFragment;
import com.renlerex.app.projectq.fragment.PersonalCenterFragment;
import com.renlerex.app.projectq.fragment.ProjectQFragment;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.utils.BufferDialog;
import com.renlerex.app.projectq.view.MyTabWidget;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen hosting the tab bar and its fragments.
 */
public class MainActivity extends FragmentActivity implements
		MyTabWidget.OnTabSelectedListener, ConstantFlag {

	private static final String TAG = "MainActivity";
	private MyTabWidget mTabWidget;
	/**
	 * Starts at the project tab. onSaveInstanceState stores the value and onRestoreInstanceState
	 * reads it back, so onResume selects the same tab again.
	 */
	private int mIndex = PROJECTQ_FRAGMENT_INDEX; // index of the selected tab
	private Context mContext = this;
	private ProjectQFragment projectQFragment;
	private BuildProjectFragment buildProjectFragment;
	private MessageBoxFragment boxFragment;
	private PersonalCenterFragment centerFragment;
	private MoreFragment moreFragment;
	private FragmentManager manager;
	private long mUserID;
	/**
	 * Never reassigned in this class. It is sent as ProjectID in the message-count request and
	 * passed as text to MessageBoxFragment.
	 */
	private int mProjectID = 0;
	private BufferDialog dialog;
	/**
	 * Set from the count reply and read by initEvent, which resets it to false after drawing the
	 * dot.
	 */
	private boolean redPoint = false; // whether the message tab shows the new-message dot
	private Thread thread;
	/**
	 * Created in achieveNewMessageCount before the thread starts, so MessageCountThread finds it
	 * already set.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The reply is handled on the main thread, which runs it only after onCreate returns, so
		// init has set mTabWidget before initEvent uses it.
		initData();
		init();
		pushMessage();
	}

	private void initData() {
		// The user ID is stored as text; a non-numeric value makes parseInt throw
		// NumberFormatException here.
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext)
				.getSharePreferenceContentStr(mContext, "userId"));
		Log.e(TAG, "mUserID M = " + mUserID);
		achieveNewMessageCount();

	}

	/*
	 * Queries the number of new messages and shows the dot on the message
	 * tab when there are any.
	 */
	private void achieveNewMessageCount() {
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("\u6b63\u5728\u52a0\u8f7d...");
		dialog.showProgressDialog();

		// Created on the main thread, so handleMessage runs there and can touch the dialog and the
		// tab widget.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();

				dialog.closeProgressDialog();
				// The raw response string; if it is not valid JSON, the catch branch treats the
				// reply as no data.
				String messageCount = bundle.getString("messageCount");
				try {
					JSONObject json = new JSONObject(messageCount);
					int tag = json.getInt("Tag");
					// Tag 1 means Result holds the count; tag -1 is a server error. Any other tag
					// shows no red point, and every tag sets the tab listener.
					if (tag == 1) {
						int rs = json.getInt("Result");
						// For example, a Result of 3 turns the dot on, while 0 or a negative
						// number turns it off.
						if (rs > 0) {
							redPoint = true;
							initEvent();
						} else {
							redPoint = false;
							initEvent();
						}
					} else if (tag == -1) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"\u670d\u52a1\u5668\u4fe1\u606f\u5f02\u5e38");
						redPoint = false;
						initEvent();
					} else {
						redPoint = false;
						initEvent();
					}
				} catch (JSONException e) {
					CommonAPI.getInstance(mContext).showToast(mContext, "\u6682\u65e0\u4fe1\u606f");
					redPoint = false;
					initEvent();
				}
			}

		};

		// Runs the request off the main thread; onDestroy interrupts the thread if it is still
		// alive.
		thread = new Thread(new MessageCountThread());
		thread.start();

	}

	private void init() {
		manager = getSupportFragmentManager();
		mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
	}

	private void initEvent() {
		// The dot is drawn from redPoint, the flag is then cleared, and the tab listener is set
		// only here, after the count reply has been handled.
		mTabWidget.setIndicateDisplay(MainActivity.this, MESSAGE_BOX_FRAGMENT_INDEX, redPoint);
		redPoint = false;
		mTabWidget.setOnTabSelectedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the current tab again on every resume. The first call creates its fragment, and
		// later calls on the project tab also reload its data.
		onTabSelected(mIndex);
		mTabWidget.setTabsDisplay(MainActivity.this, mIndex);
		mTabWidget.setIndicateDisplay(MainActivity.this, MESSAGE_BOX_FRAGMENT_INDEX, redPoint);
	}

	/* Shows the fragment for the selected tab, creating it on first use. */
	@Override
	public void onTabSelected(int index) {

		// One transaction per selection: every existing fragment is hidden, then the target is
		// added or shown, so at most one is visible.
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		hideFragments(fragmentTransaction);
		switch (index) {
		case PROJECTQ_FRAGMENT_INDEX:
			if (projectQFragment == null) {
				// Built on first selection and kept in its field afterwards, so each tab's
				// fragment is created once per activity instance.
				projectQFragment = new ProjectQFragment(mContext);
				fragmentTransaction.add(R.id.center_container, projectQFragment);
			} else {
				// Only the project tab reloads its data when shown again; the other tabs are
				// simply shown.
				projectQFragment.onreAchieveData();
				fragmentTransaction.show(projectQFragment);
			}

			break;
		case BUILD_PRO_FRAGMENT_INDEX:
			if (buildProjectFragment == null) {
				buildProjectFragment = new BuildProjectFragment(mContext);
				fragmentTransaction.add(R.id.center_container,
						buildProjectFragment);
			} else {
				fragmentTransaction.show(buildProjectFragment);
			}
			break;
		case MESSAGE_BOX_FRAGMENT_INDEX:
			if (boxFragment == null) {
				boxFragment = new MessageBoxFragment(mContext, "" + mProjectID);
				fragmentTransaction.add(R.id.center_container, boxFragment);
			} else {
				fragmentTransaction.show(boxFragment);
			}
			// Redraws the dot with the current redPoint, which initEvent has already reset to
			// false after its first use.
			mTabWidget.setIndicateDisplay(MainActivity.this, MESSAGE_BOX_FRAGMENT_INDEX, redPoint);
			break;
		case PERSONAL_CENTER_FRAGMENT_INDEX:
			if (centerFragment == null) {
				centerFragment = new PersonalCenterFragment(mContext);
				fragmentTransaction.add(R.id.center_container, centerFragment);
			} else {
				fragmentTransaction.show(centerFragment);
			}
			break;
		case MORE_FRAGMENT_INDEX:
			if (moreFragment == null) {
				moreFragment = new MoreFragment(mContext);
				fragmentTransaction.add(R.id.center_container, moreFragment);
			} else {
				fragmentTransaction.show(moreFragment);
			}
			break;
		default:
			break;
		}

		// Recorded even for an unknown index, for which the default branch leaves every fragment
		// hidden.
		mIndex = index;
		// Does not throw if the activity state has already been saved; in that case the change may
		// be lost when the activity is recreated.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/* Hides every fragment that has been created. */
	private void hideFragments(FragmentTransaction transaction) {
		if (projectQFragment != null) {
			transaction.hide(projectQFragment);
		}
		if (buildProjectFragment != null) {
			transaction.hide(buildProjectFragment);
		}
		if (boxFragment != null) {
			transaction.hide(boxFragment);
		}
		if (centerFragment != null) {
			transaction.hide(centerFragment);
		}
		if (moreFragment != null) {
			transaction.hide(moreFragment);
		}
	}

	/* Saves the selected tab index. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onRestoreInstanceState, which runs before onResume, so the same tab is
		// shown after recreation.
		outState.putInt("index", mIndex);
	}

	/* Restores the selected tab index. */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mIndex = savedInstanceState.getInt("index");
	}

	private PushAgent mPushAgent;
	/**
	 * Created on the main thread, so runnables posted to it run there.
	 */
	public Handler handler = new Handler();
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {

			// Posts updateStatus to the main-thread handler so that it runs on the UI thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					updateStatus();
				}
			});

		}
	};

	private void pushMessage() {
		mPushAgent = PushAgent.getInstance(mContext);

		// enable push and register the device
		mPushAgent.enable();
		mPushAgent.onAppStart();

		// Runs after initData, so mUserID already holds the ID that becomes the alias.
		addAlias();

	}

	private void updateStatus() {
	}

	// uses the user ID as the push alias
	private void addAlias() {
		String myAlias = "" + mUserID;
		// The alias call runs in doInBackground, off the main thread.
		new AddAliasTask(myAlias).execute();
	}

	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;

		public AddAliasTask(String aliasString) {
			alias = aliasString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			try {
				// Registers the user ID with the alias type ProQ; any exception leaves result
				// false.
				result = mPushAgent.addAlias(alias, "ProQ");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Boolean.TRUE.equals also copes with a null result without unboxing it.
			if (Boolean.TRUE.equals(result)) {
				Log.e(TAG, "alias was set successfully.");
			}
		}
	}

	// copies the device token to the clipboard
	@SuppressLint("NewApi")
	@SuppressWarnings("unused")
	private void copyToClipBoard() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			String deviceToken = mPushAgent.getRegistrationId();
			if (!TextUtils.isEmpty(deviceToken)) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(deviceToken);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts only a thread that was started and is still alive.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}

	}

	/**
	 * Fetches the new message count and hands the response to mHandler.
	 */
	public class MessageCountThread implements Runnable {

		@Override
		public void run() {
			// Passes four name-value pairs (page 1, size 10, user ID, project ID) with
			// MessageCount as the last argument. The returned string goes into the bundle under
			// messageCount, which handleMessage reads.
			String result = NetworkManage.getInstance().postData4Params(
					"PageIndex", "1", "PageSize", "10", "UserID",
					"" + mUserID, "ProjectID", "" + mProjectID, "MessageCount");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("messageCount", result);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}

	}
}
