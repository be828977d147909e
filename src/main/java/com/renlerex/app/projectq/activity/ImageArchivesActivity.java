/*
 * Shows a project's image archive list in a WebView and lets the user open one entry's video or
 * picture. onCreate reads the project and user IDs first, and the list page is loaded only when
 * the network is available. When the page navigates to a URL containing ImageArchivesID, the ID is
 * stored in imageArchivesID, a background thread posts it to the server, and the Handler parses
 * the reply on the main thread. The reply's ImgPath and Type fill m_url and m_type, which set the
 * label on the "more" button; that button opens WEB_URL plus m_url in an external viewer.
 */
package com.renlerex.app.projectq.activity;

import com.renlerex.app.projectq.constant.ConstantFlag;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ImageArchivesInfo;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影像档案列表页
 */
public class ImageArchivesActivity extends Activity implements OnClickListener{

	private final static String TAG = "ImageArchivesActivity";
	private Context mContext = ImageArchivesActivity.this;

	private int mProjectID;
	private long mUserID;
	private ProjectOverviewInfo mProjectInfo;
	private Intent intent = null;
	private Thread thread;
	private Handler handler;
	private TextView look;
	private WebView web;

	//获取当前影像档案ID
	private String imageArchivesID = "";
    //判断当前点击的影像档案类型 1：视频 - 2：图片
	private int flag = 0;
	//视频或图片路径
	private String m_url = "";
	//视频图片类型标示
	private int m_type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_archives);
		look = (TextView)findViewById(R.id.more);
		look.setText("播放");
		look.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// m_url holds the path from the latest detail reply; until one arrives it is
				// empty, so the intent points at WEB_URL alone.
				Uri uri = Uri.parse(ConstantFlag.WEB_URL+m_url);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}
		});
		initializationData();
		initializationView();
	}

	private void initializationData() {
		// The stored user ID string is parsed as an int and widened to long; a missing or
		// non-numeric value throws NumberFormatException here.
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext,"userId"));
		intent = getIntent();
		if(intent != null){
			// The project is read from the "info" extra, the key
			// ImageArchivesPictureActivity.enterStream uses; mProjectID then feeds the list URL.
			mProjectInfo = (ProjectOverviewInfo)intent.getSerializableExtra("info");
			mProjectID = mProjectInfo.mProjectID;
		}
	}

	@SuppressLint("JavascriptInterface")
	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		((TextView)findViewById(R.id.pro_title)).setText(R.string.image_archives_list);
		web = (WebView)findViewById(R.id.webview);
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if(net){
			//启用支持JavaScript
			web.getSettings().setJavaScriptEnabled(true);
			//覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
			web.setWebViewClient(new WebViewClient(){
				/**
				 * 网页链接跳转
				 */
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL in this same WebView and returning true keeps every link
					// inside the page instead of handing it to another app.
					view.loadUrl(url);
					if(url.contains("ImageArchivesID")){
						// Splitting on '=' or '&' makes st1[1] the value of the first query
						// parameter, e.g. ".../Detail?ImageArchivesID=15&x=1" gives "15", so the
						// ID must be the first parameter.
						String[] st1 = url.split("\\=|\\&");
						imageArchivesID = st1[1];
						Log.i("abc", imageArchivesID);	
						thread = new Thread(new GetMediaUrlThread());
						// The Handler must exist before the thread starts, because run() sends to
						// it; each matching link replaces both.
						handlerMessage();
						thread.start();
				    }else{
				    	look.setVisibility(View.GONE);
				    }
					return true;
				}
				/**
				 * 网页加载完成
				 */
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});
			// ProjectID and UserID come from initializationData, which onCreate runs before this
			// method.
			web.loadUrl(ConstantFlag.WEB_URL + "/Wweb/ImageArchivesList/?ProjectID="+mProjectID+"&&UserID="+mUserID+"&IsApp=1");
		}else{
			CommonAPI.getInstance(null).showToast(mContext,"请检查网络");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
			break;
		default:
			break;
		}
	}

	private void handlerMessage() {
		// Built on the UI thread inside the WebViewClient callback, so handleMessage runs there
		// and may change look directly.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String backValue = bundle.getString("msg");
				try {
					JSONObject json = new JSONObject(backValue);
					int tag = json.getInt("Tag");
					if(tag == 1){
						String result = json.getString("Result");
						JSONObject jsonM = new JSONObject(result);
						Log.i("abc", result);
						int imageArchivesID = jsonM.getInt("ImageArchivesID");
						long userID = jsonM.getLong("UserID");
						String directions = jsonM.getString("Directions");
						int type = jsonM.getInt("Type");
						int projectID = jsonM.getInt("ProjectID");
						int companyID = jsonM.getInt("CompanyID");
						String imgPath = jsonM.getString("ImgPath");
						String title = jsonM.getString("Title");
						ImageArchivesInfo info = new ImageArchivesInfo(imageArchivesID, userID, directions, type, projectID, companyID, imgPath, title);
						m_url = info.ImgPath;//视频或图片路径
						m_type = info.Type; //视频图片类型标示
						Log.i("abc", m_url);
						Log.i("abc", m_type+"");
					}
					// If Tag is not 1, m_type keeps its earlier value (initially -1), which
					// selects flag 2 and the picture label.
					if(m_type == 1 ){
						flag = 1;
					}else{
						flag = 2;			
					}
					
					if(flag == 1){
						look.setText("播放");
						look.setVisibility(View.VISIBLE);
					}else{
						look.setText("查看图片");
						look.setVisibility(View.VISIBLE);
					}
					
				} catch (JSONException e) {
					CommonAPI.getInstance(mContext).showToast(mContext,"数据读取出错");
				} 
			}
		};
	}

	/**
	 * Runs off the UI thread: posts imageArchivesID to the ImageArchivesInfo call and passes the
	 * raw reply string to handler under the "msg" key.
	 */
	public class GetMediaUrlThread implements Runnable{

		@Override
		public void run() { 
			String back = NetworkManage.getInstance().postData1Param("ImageArchivesID", imageArchivesID, "ImageArchivesInfo");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", back);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}	
	}
}
