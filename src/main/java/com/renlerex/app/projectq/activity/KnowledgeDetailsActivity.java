/*
 * Shows one knowledge-base entry whose ID arrives from the launching intent as a string extra. A
 * background thread sends that ID to the server, and a Handler created on the UI thread receives
 * the raw reply, closes the progress dialog and parses it. Parsing adds one KnowledgeDetailsInfo
 * to mData, and setValues fills the form fields; when there are images it also fills an image grid
 * whose taps open a picture screen. The share action passes that same entry to
 * ShareReasonActivity, and tapping the address field opens its text as a URL. The handler must
 * exist before the thread starts.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.TaskAnnouncementAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.IndexCallBack;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.KnowledgeDetailsInfo;
import com.renlerex.app.projectq.utils.BufferDialog;
import com.renlerex.app.projectq.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeDetailsActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "KnowledgeDetailsActivity";
	/* 引入上下文 */
	private Context mContext = this;
	private Intent intent = null;
	/* 保存当前用户的userID */
	private long mUserID;
	/* BufferDialog */
	private BufferDialog dialog;
	/* Handler */
	private Handler handler;
	/* Thread */
	private Thread thread;
	/* 保存知识库id */
	private int mKnowledgeBaseID;
	/* 保存返回的集合 */
	private List<KnowledgeDetailsInfo> mData = new ArrayList<KnowledgeDetailsInfo>();
	/* 适配器 */
	private TaskAnnouncementAdapter adapter;
	/* 显示图片的界面 */
	private Dialog build;

	/* ScrollView */
	private ScrollView mScroll;
	/* 知识库标题 */
	private EditText mTitle;
	/* 录入人 */
	private EditText mEntryPerson;
	/* 录入时间 */
	private EditText mEntryTime;
	/* 数据来源 */
	private EditText mDataSource;
	/* 网址 */
	private TextView mAddress;
	/* 知识库内容 */
	private TextView mContent;
	/* 图片提示 */
	private TextView mImgHint;
	/* GridView */
	private MyGridView mGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The data step runs before the views are looked up, which works only because the reply
		// comes back through a main-thread handler, so setValues cannot run until this onCreate
		// has returned and every view field is assigned.
		setContentView(R.layout.activity_knowledge_details);
		/* 初始化数据 */
		initializationData();
		/* 初始化控件 */
		initializationView();
	}

	/**
	 * @category 初始化控件
	 */
	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(R.string.knowledge_details);
		TextView more = (TextView) findViewById(R.id.more);
		more.setText(R.string.share);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(this);

		mScroll = (ScrollView) findViewById(R.id.scrollview);
		mTitle = (EditText) findViewById(R.id.edit_5);
		mEntryPerson = (EditText) findViewById(R.id.edit_1);
		mEntryTime = (EditText) findViewById(R.id.edit_2);
		mDataSource = (EditText) findViewById(R.id.edit_3);
		mAddress = (TextView) findViewById(R.id.edit_4);
		mAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// The link text is used exactly as shown; if no app can handle the resulting
					// URI, startActivity throws ActivityNotFoundException, which the catch turns
					// into a toast.
					Uri content_url = Uri.parse(mAddress.getText().toString());
					intent.setData(content_url);
					startActivity(intent);
				}catch (Exception e) {
					Toast.makeText(mContext, "链接地址不合法", Toast.LENGTH_LONG).show();
				}
			}
		});
		mContent = (TextView) findViewById(R.id.content);
		mImgHint = (TextView) findViewById(R.id.img_hint);
		mGrid = (MyGridView) findViewById(R.id.mygridview);
	}

	/**
	 * @category 初始化数据
	 */
	private void initializationData() {
		/* 获取上个界面传过来的值 */
		intent = getIntent();
		if (intent != null) {
			// The extra must be a decimal string, as KnowledgeLibraryActivity sends it after
			// appending the int to an empty string; a missing extra makes parseInt throw.
			mKnowledgeBaseID = Integer.parseInt(intent
					.getStringExtra("knowledgeBaseID"));
		}
		String userID = CommonAPI.getInstance(mContext)
				.getSharePreferenceContentStr(mContext,
						"userId");
		// The stored user ID is parsed as an int and widened into the long field, so a null or
		// non-numeric preference throws here.
		mUserID = Integer.parseInt(userID);
		/* 获取知识详情 */
		achieveKnowledgeDetails();
	}

	/**
	 * @category 获取知识详情
	 */
	private void achieveKnowledgeDetails() {
		boolean netState = CommonAPI.getInstance(null).isNetworkAvailable(
				mContext);
		// With no network nothing is requested and mData stays empty, which also keeps the share
		// button inert.
		if (netState) {
			/* 显示加载界面 */
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在获取知识详细，请稍等");
			dialog.showProgressDialog();
			/* 启动获取详情的线程 */
			thread = new Thread(new KnowledgeDetailsThread());
			/* 获取数据之后的动作 */
			handlerMessage();
			// handlerMessage has already assigned handler at this point, so run() never sends to a
			// null field.
			thread.start();
		} else {
			CommonAPI.getInstance(mContext).showToast(mContext, "网络异常");
		}
	}

	/**
	 * @category 获取数据之后的动作
	 */
	private void handlerMessage() {
		// A Handler built with no Looper argument binds to the looper of the thread that creates
		// it, here the UI thread, so handleMessage may safely touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String string = msg.getData().getString("msg");
				/* 关闭加载界面 */
				dialog.closeProgressDialog();
				// The progress dialog is closed before this check, so it disappears whether the
				// reply is usable or a failure toast is shown.
				if (string != null) {
					/* 数据解析并加载界面 */
					jsonString(string);
					Log.e(TAG, "string = " + string);
				} else {
					CommonAPI.getInstance(mContext).showToast(mContext,
							"知识详情获取失败");
				}
			}
		};
	}

	protected void jsonString(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			// Any Tag of zero or more counts as success, -1 shows a server-data toast, and other
			// negative values show nothing.
			int tag = jsonObject.getInt("Tag");
			if (tag >= 0) {
				JSONObject json = jsonObject.getJSONObject("Result");
				int knowledgeBaseID = json.getInt("KnowledgeBaseID");
				String source = json.getString("Source");
				String title = json.getString("Title");
				String url = json.getString("URL");
				String content = json.getString("Content");
				String author = json.getString("Author");
				long userID = json.getLong("UserID");
				int projectID = json.getInt("ProjectID");
				JSONArray jsArray = json.getJSONArray("Imgs");
				// The array is sized from the Imgs list, so an empty list gives a zero-length
				// array, which setValues treats the same as having no images.
				String[] imgs = new String[jsArray.length()];
				if (jsArray != null && jsArray.length() >= 0) {
					for (int i = 0; i < jsArray.length(); i++) {
						imgs[i] = (String) jsArray.get(i);
					}
				}
				String addTime = json.getString("AddTime");

				KnowledgeDetailsInfo detailsInfo = new KnowledgeDetailsInfo(
						knowledgeBaseID, source, title, url, content, author,
						userID, projectID, imgs, addTime);
				// mData is appended to, not replaced; setValues renders only when it holds exactly
				// one entry, which is the case after the first successful parse.
				mData.add(detailsInfo);
				/* 加载界面 */
				setValues();
			} else if (tag == -1) {
				CommonAPI.getInstance(null).showToast(mContext, "服务器数据异常");
			}
		} catch (JSONException e) {
			CommonAPI.getInstance(null).showToast(mContext, "服务器数据解析异常");
		}
	}

	/**
	 * @category 加载界面
	 */
	private void setValues() {
		if (mData.size() == 1) {
			KnowledgeDetailsInfo detailsInfo = mData.get(0);

			mTitle.setText(detailsInfo.title);
			mEntryPerson.setText(detailsInfo.author);
			mEntryTime.setText(detailsInfo.addTime);
			mDataSource.setText(detailsInfo.source);
			mAddress.setText(detailsInfo.url);
			mContent.setText(detailsInfo.content);
			// The hint and grid stay in their layout state when there are no images; for example,
			// a zero-length imgs array skips this whole branch.
			if (detailsInfo.imgs != null && detailsInfo.imgs.length > 0) {
				mImgHint.setVisibility(View.VISIBLE);
				mGrid.setVisibility(View.VISIBLE);

				String[] img = detailsInfo.imgs;
				// The adapter reports the tapped index and its bitmap; only the bitmap is used,
				// and it is passed on to PictureShowActivity.
				adapter = new TaskAnnouncementAdapter(mContext, img,
						new IndexCallBack() {

							@Override
							public void onIndex(int index, Bitmap bmp) {
								showPictureScreen(index, bmp);
							}
						});
				mGrid.setAdapter(adapter);
			}
		}
	}

	/**
	 * @category 显示图片
	 */
	private void showPicture(int index, Bitmap bmp) {
		build = new Dialog(mContext, R.style.room_dialog);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_show_picture_dialog, null);
		ImageView iv = (ImageView) view.findViewById(R.id.image);
		iv.setImageBitmap(bmp);
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						build.dismiss();
					}
				});
		build.setContentView(view);

		Window window = build.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager wManager = getWindowManager();
		Display display = wManager.getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = display.getWidth();
		window.setAttributes(layoutParams);
		window.setWindowAnimations(R.style.dialogWindowAnim);

		window.setBackgroundDrawableResource(android.R.color.transparent);
		build.setCanceledOnTouchOutside(true);

		build.show();

	}

	private void showPictureScreen(int index, Bitmap bmp) {
		Intent intent = new Intent(this, PictureShowActivity.class);
		// Bitmap is Parcelable, so the image travels inside the Intent extras rather than being
		// reloaded by the next screen.
		intent.putExtra("bitmap", bmp);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.more:
			/* 详情尚未加载时无可分享内容 */
			if (mData.isEmpty()) {
				break;
			}
			// The share screen receives the first parsed entry as a Serializable under the key
			// "details".
			intent = new Intent(mContext, ShareReasonActivity.class);
			Bundle bundle = new Bundle();
			KnowledgeDetailsInfo detailsInfo = mData.get(0);
			bundle.putSerializable("details", detailsInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// interrupt only sets the thread's flag; run() does not check it, so a request already in
		// progress still completes and posts its message.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	/**
	 * @category 获取知识详情的异步线程
	 */
	public class KnowledgeDetailsThread implements Runnable {

		@Override
		public void run() {
			// The ID is sent as its decimal string under KnowledgeBaseID together with the
			// KnowledgeBaseInfo action name; the reply is placed in a Bundle under "msg", the same
			// key that handleMessage reads.
			String string = NetworkManage.getInstance().postData1Param(
					"KnowledgeBaseID", mKnowledgeBaseID + "",
					"KnowledgeBaseInfo");

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", string);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

}
