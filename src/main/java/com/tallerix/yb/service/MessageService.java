/*
 * Runs one background thread, kept while the service runs, which polls for new lottery results
 * once a minute and posts a sound notification that opens LotteryActivity. onStartCommand builds
 * the shared notification, manager and pending intent before the thread first uses them. onDestroy
 * clears the thread's flag and interrupts it. Each posted notification gets a new id, so earlier
 * ones stay visible.
 */
package com.tallerix.yb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tallerix.yb.LotteryActivity;
import com.tallerix.yb.R;
import com.tallerix.yb.biz.LotteryBiz;
import com.tallerix.yb.helper.CacheHelper;
import com.tallerix.yb.helper.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service{

	private MessageThread messagethread=null;
	private Intent messageintent = null;
	private PendingIntent messagependingintent= null;
	/**
	 * Incremented after each posted notification, so none replaces an earlier one.
	 */
	private int messagenotificationid = 1000;
	private Notification messagenotification = null;
	private NotificationManager messagenotificatiomanager = null;
	private JSONObject newData;
	private JSONObject ssqData;
	private JSONObject qlData;
	private JSONObject d3Data;
	@Override
	public IBinder onBind(Intent arg0) {
		// Clients cannot bind; the service works only by being started.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//初始化新消息的通知
		messagenotification= new Notification();
		messagenotification.icon= R.drawable.icon;
		messagenotification.tickerText="新消息";
		messagenotification.defaults=Notification.DEFAULT_SOUND;
		messagenotificatiomanager = (NotificationManager)this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		messageintent = new Intent(this,LotteryActivity.class);
		messagependingintent=PendingIntent.getActivity(this, 0, messageintent, 0);
		//开启一个新线程，在新线程里执行耗时的方法
		// A later start keeps the one polling thread that is already running.
		if (messagethread == null) {
        messagethread=new MessageThread();
        messagethread.isrunning=true;
        messagethread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
    @Override
    public void onDestroy() {
    	// Only the polling thread ends with the service; the app's screens stay.
    	if (messagethread != null) {
    		messagethread.isrunning = false;
    		messagethread.interrupt();
    	}
    	super.onDestroy();
    }
    
    public String getservermessage(){
    	String msg = "";
    	// The session id is reread from the cache before every request.
    	UserInfo.SessionID=CacheHelper.readString(this, "appID");
    	newData = LotteryBiz.getNewLottery(this, "all");//获取网络数据
        if (newData != null) {
	        try {
	    		 // Any other state leaves msg empty, so that poll posts nothing.
	    		 if(newData.getString("state").equals("0")){
	    			 JSONArray array=newData.getJSONArray("result");
	    			 for(int i=0;i<array.length();i++){
	    				 JSONObject obj=array.getJSONObject(i);
	    				 // Entries are mapped by position; entries past index 2 are ignored.
	    				 switch(i){
	    				 case 0:ssqData=obj;break;
	    				 case 1:qlData=obj;break;
	    				 case 2:d3Data=obj;break;  
	    				 }
	    			 }
	    			 // ssqData keeps the value from an earlier poll when this response has no
	    			 // first entry; before any such entry there is no message.
	    			 if (ssqData != null)
	    			 msg = "双色球"+ssqData.getString("code")+"期开奖号码"+ssqData.getString("red")+ "-" +ssqData.getString("blue");
	    		 }
	        } catch (JSONException e) {
				// A missing key leaves msg empty, because msg is assigned only after every
				// getString succeeds.
				e.printStackTrace();
			}
        }
        return msg;
    }
	
    class MessageThread extends Thread{
        public boolean isrunning=true;

		@Override
        public void run(){
        	while(isrunning){
        		try {
    				// Sleeping first means the first poll comes a minute after start. An interrupt
    				// from onDestroy ends the sleep early.
    				Thread.sleep(60000);
                    String msg=getservermessage();
                    // An empty message skips the notification but keeps the loop polling.
                    if(msg==null || "".equals(msg)){
                    	continue;
                    }
                    // The one shared Notification object is refilled each time, with a fixed text
                    // placed before the message.
                    messagenotification.setLatestEventInfo(MessageService.this, "新消息","奥巴马宣布,本拉 登兄弟挂了!"+msg, messagependingintent); 
                    messagenotificatiomanager.notify(messagenotificationid, messagenotification);
                     messagenotificationid++;
    			} catch (InterruptedException e) {
    				// After an interrupt the loop tests isrunning again. onDestroy clears it
    				// before interrupting, so the thread then exits.
    				e.printStackTrace();
    			}  

        }
		}
    }
}
