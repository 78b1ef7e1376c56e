/*
 * Shows a progress dialog while a remote request runs. If the dialog is still showing after 25
 * seconds, a main-thread handler closes it and shows a timeout toast. start and stop share the
 * dialog, the pending timer task and the handler, so stop cancels the timeout before closing the
 * dialog.
 */
package com.zendedor.taxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/** 等待显示 */
public class WaitingView {

	/** 等待窗口 */
    private ProgressDialog pd;
    /** 定时任务 */
    private TimerTask timerTask;
    /** 定时器 */
    private Timer timer = new Timer();
    /** 需要最大等待的时间 */
    private static final long maxWaitTime = 25000;
    /** 判断请求超时 */
    private Handler handler;
    
    /** 开启进度条 */
   public void start(final Activity parent,boolean doRemote){
    	final Context context = parent.getApplicationContext();
    	// A new start first cancels any earlier timeout and closes any dialog still open, so only
    	// the latest request is tracked.
    	if(timerTask!=null){
    		timerTask.cancel();
    	}
    	if(timer!=null){
    		timer.purge();
    	}
    	if(pd!=null && pd.isShowing()){
    		pd.cancel();
    	}
    	handler = new Handler(context.getMainLooper()){
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			if(msg.what==1){
    				pd.cancel() ;
    				Toast.makeText(context, "服务响应超时，请检查网络！", Toast.LENGTH_LONG).show();
    			}
    		}
    	};
    	pd = new ProgressDialog(parent);
    	pd.setIcon(android.R.drawable.ic_dialog_info);
    	pd.setTitle(R.string.taxi_all_view_title);
    	pd.setMessage("正在处理...");
    	if(doRemote){
    		pd.show();
    		// The task runs on the Timer thread, so it only posts message 1 and leaves the dialog
    		// work to the handler on the main looper.
    		timerTask = new TimerTask(){
    			@Override
    			public void run() {
    				if(pd!=null && pd.isShowing()){
    					handler.sendEmptyMessage(1);
    				}
    			}
    		};
    		timer.schedule(timerTask, maxWaitTime);
    	}
    }
    
    /** 停止进度条 */
    public void stop(){
    	if(pd!=null && pd.isShowing()){
    		if(timerTask!=null){
        		timerTask.cancel();
        	}
        	if(timer!=null){
        		timer.purge();
        	}
    		pd.cancel();
    	}
    }
}
