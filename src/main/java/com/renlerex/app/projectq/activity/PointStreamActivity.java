/*
 * Shows the point-workers web page for one project and user, and opens an image viewer for image
 * links on that page. On creation it sets up the global ImageLoader with memory and disk caching,
 * then reads the project and user ids from the intent. When a network is available, it loads the
 * page into a JavaScript-enabled WebView. Otherwise it only shows a toast. Every link the page
 * follows stays inside the WebView, and links containing "path=" also start ImagePagerActivity
 * with one URL.
 */
package com.renlerex.app.projectq.activity;

import com.renlerex.app.projectq.constant.ConstantFlag;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.example.imagedemo.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class PointStreamActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG="PointStreamActivity";
	private Context mContext=this;
	private int mProjectID;
	private long mUserID;
	/**
	 * Holds the path value taken from the most recent image link.
	 */
	private String imageArchivesID="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_stream);
		
		// An empty URI or a failed load shows the launcher icon. Loaded images are cached both in
		// memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()  
        .showImageForEmptyUri(R.drawable.ic_launcher) 
        .showImageOnFail(R.drawable.ic_launcher)  
        .cacheInMemory(true)  
        .cacheOnDisk(true)
        .build(); 
		
		// Caps the disk cache at 50 × 1024 × 1024 = 52,428,800 bytes and 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( getApplicationContext() )  
		.defaultDisplayImageOptions(options)  
		.discCacheSize(50 * 1024 * 1024)  //缓存到文件的最大字节数
		.discCacheFileCount(100)  //文件数量  
		.writeDebugLogs()
		.build(); 
		
		ImageLoader.getInstance().init(config); 
				
		
		initData();
		initUI();
		dealWithEvent();
	}

	/*
	 * Function:初始化数据
	 * Parameters:none
	 * Return:none
	 */	
	private void initData(){
		Intent intent=getIntent();
		if(intent!=null){
			// Both extras must be numeric strings. userID is parsed as an int and then widened
			// into the long field.
			mProjectID=Integer.parseInt(intent.getStringExtra("projectID"));
			mUserID=Integer.parseInt(intent.getStringExtra("userID"));
		}
	}
	
	/*
	 * Function:初始化控件
	 * Parameters:none
	 * Return:none
	 */
	private void initUI(){
		findViewById(R.id.pro_back).setOnClickListener(this);//返回处理
		((TextView)findViewById(R.id.pro_title)).setText(R.string.point_work_stream);//标题
		WebView web=(WebView)findViewById(R.id.webview);
		boolean net=CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if(net ==true){
			web.getSettings().setJavaScriptEnabled(true);
			web.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link is loaded in this same WebView, and returning true keeps it from
					// leaving to another app.
					view.loadUrl(url);
					// 带图片路径的链接：取出路径并打开图片浏览
					if(url.contains("path=")){
						// Splitting on '=' or '&' makes st1[1] the text between the first '=' and
						// the next separator. For example "h/x?path=/a.jpg&k=1" gives "/a.jpg".
						String[] st1=url.split("\\=|\\&");
						imageArchivesID=st1[1];
						ArrayList<String> urls2=new ArrayList<String>();
						// The path is appended to WEB_URL, and the resulting single-image list
						// opens at index 0.
						urls2.add(ConstantFlag.WEB_URL+imageArchivesID);
						imageBrower(0,urls2);
					}
					return true;
				}
				public void onPageFinished(WebView view, String url){
					super.onPageFinished(view, url);
				}
			});
			// The page query carries ProjectID, UserID and IsApp=1.
			web.loadUrl(ConstantFlag.WEB_URL + "/Wweb/Pointworkers?ProjectID="+mProjectID+
					"&UserID="+mUserID+"&IsApp=1");
		}else{
			CommonAPI.getInstance(null).showToast(mContext,"请检查网络");
		}
	}
	
	/*
	 * Function:事件处理
	 * Parameters:none
	 * Return:none
	 */
	private void dealWithEvent(){
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.pro_back://返回
			finish();
			// Plays the back slide animation for the screen that is closing.
			overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 图片浏览
	 * @param position
	 */
	protected void imageBrower(int position,ArrayList<String> urls2) {
        // ImagePagerActivity receives the URL list under "image_urls" and the starting index under
        // "image_index".
        Intent intent = new Intent(mContext, ImagePagerActivity.class);  
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);  
	}

}
