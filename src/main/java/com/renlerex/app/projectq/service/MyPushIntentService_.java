/*
 * Same push handling as MyPushIntentService: the body extra is parsed, and Message and
 * Result.SendMessage from the custom JSON become the notification title and text, with a tap
 * opening the launcher activity. It differs in catching every Exception, so any failure while
 * parsing or posting is logged instead of escaping onMessage.
 */
package com.renlerex.app.projectq.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renlerex.app.projectq.R;
import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService_ extends UmengBaseIntentService {
    private static final String TAG = "1";

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        
         try{
            // 取得消息体
             String message = intent.getStringExtra("body");
             UMessage msg = new UMessage(new JSONObject(message));
             System.out.println("message-"+msg.alias);
             System.out.println("msg.custom-"+msg.custom);
               // custom is parsed on its own, so a missing custom string or a missing Result,
               // Message or SendMessage key ends in the catch below with no notification.
               JSONObject jsonObject=new JSONObject(msg.custom);
             String Result=jsonObject.getString("Result");
             JSONObject jsonObject1=new JSONObject(Result);
             String SendMessage=jsonObject1.getString("SendMessage");
             String Message=jsonObject.getString("Message");
             //  在通知栏显示
             NotificationManager mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
             Notification n = new Notification();
	      	n.flags |= Notification.FLAG_SHOW_LIGHTS;
	      	n.flags |= Notification.FLAG_AUTO_CANCEL;
	      	n.icon = R.drawable.icon_indicate;
	      	n.when = System.currentTimeMillis();
	      	// 这里需要定义通知事件的点击操作
	      	// 点击通知时启动程序的首activity
	      	Intent appIntent = new Intent(Intent.ACTION_MAIN);
	      	appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	      	// NEW_TASK is required when a PendingIntent starts an activity from outside an
	      	// activity; CLEAR_TOP clears activities above an existing instance of the launcher
	      	// activity.
	      	appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      	PendingIntent pi = PendingIntent.getActivity(this, 0, appIntent, 0);
	      	n.setLatestEventInfo(this, Message, SendMessage, pi);
	      	// 显示这个通知
	      	mNotifMan.notify(0, n);

        }catch(Exception e){
            Log.e(TAG, e.getMessage());
        }
        
    }
  
}
