/*
 * Drives the driver's home screen: it shows today's online time and order count, lifetime totals,
 * network and location status, and the free/busy state, and it offers buttons for orders, mail,
 * balance, phone calls and a settings menu. Requests go out through getApp().sendRequest, and
 * replies come back asynchronously through onReceive, which posts each UI change onto the
 * main-thread handler. Most sent requests start waitingView, and the matching reply branch stops
 * it. A Timer created in onStart ticks every minute into handlerTime, which retries sign-in,
 * restarts location if the last fix is stale and refreshes the counters. Changes in AppConfig
 * reach the screen through appConfigChangeListener and InfoHandler, which recolor the status
 * labels and restart background services.
 */
package com.zendedor.taxi;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.util.verify.BNKeyVerifyListener;
import com.baidu.tts.client.SpeechSynthesizer;
import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.base.Request;
import com.zendedor.server.base.command.AutoBusyCommand;
import com.zendedor.server.base.command.AutoOutSignCommand;
import com.zendedor.server.base.error.ResponseError;
import com.zendedor.server.base.error.ResponseSuccess;
import com.zendedor.server.base.req.Busy;
import com.zendedor.server.base.req.Free;
import com.zendedor.server.base.req.LookUpBalance;
import com.zendedor.server.base.req.Sign;
import com.zendedor.server.base.req.Upgrade;
import com.zendedor.server.base.sresponse.BusyResponse;
import com.zendedor.server.base.sresponse.FreeResponse;
import com.zendedor.server.base.sresponse.FundAccountResponse;
import com.zendedor.server.base.sresponse.SignOutResponse;
import com.zendedor.server.base.sresponse.SignResponse;
import com.zendedor.server.base.sresponse.UpgradeResponse;
import com.zendedor.taxi.activity.NoDormantActivity;
import com.zendedor.taxi.client.ReceiveListener;
import com.zendedor.taxi.receiver.AppConfigChangeListener;
import com.zendedor.taxi.service.HeartService;
import com.zendedor.taxi.service.LocateService;
import com.zendedor.taxi.util.AppConfig;
import com.zendedor.taxi.util.ConfigUtil;
import com.zendedor.taxi.util.DialogUtil;
import com.zendedor.taxi.util.NaviUtil;
import com.zendedor.taxi.util.NotificationUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing ReceiveListener is how server replies and pushed commands reach this screen,
 * through onReceive.
 */
public class TaxiHomePageActivity extends NoDormantActivity implements ReceiveListener {
	private LinearLayout contestLL;
	private LinearLayout mailLL;
	private LinearLayout balanceLL;
	private LinearLayout freeLL;
	private RelativeLayout callServiceRL;
	private ImageView freeIV;
	private TextView freeTv;
	private TextView lineTimeTv;
	private TextView orderCountTv;
	private TextView orderCountAllTv;
	private TextView recommendAllTv;
	private TextView accessGoodCountTv;
	private TextView accessBadCountTv;
	private TextView lineDayAllTv;
	private Timer timerCount;
	/**
	 * Day-only pattern used as the key for the daily counters; the stored "day" strings are
	 * compared with today formatted by this same pattern, so changing it resets the counters once.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Must match the format of the "locTime" value stored in the location preferences; otherwise
	 * parse throws in restartLocate and the stale-location restart never happens.
	 */
	private SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private RelativeLayout home_top_bg;//顶部背景颜色
	/**
	 * Created on the main thread in onCreate, so messages sent from the Timer thread are handled
	 * on the UI thread and may touch views.
	 */
	private Handler handlerTime;//上线时间
	
	private WaitingView waitingView;
	
	/**
	 * Serves two roles: it handles what == 1 status refreshes, and it receives the Runnables
	 * posted by onReceive so that reply handling runs on the main thread.
	 */
	private Handler handler;
	
	TextView netInfo;
	TextView locInfo;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the listener is registered further down, because appConfigChanged sends
		// to this handler.
		handler = new InfoHandler(this);
		// Each tick calls autoSign and restartLocate before the what check; only what == 1, which
		// the Timer always sends, refreshes the counters.
		handlerTime = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				autoSign();
				restartLocate();
				if(msg.what == 1){
					// The stored minutes are a float; the cast happens before the division, so
					// 135.5 minutes displays as 2时15分.
					float minute = 0;
					SharedPreferences spCount = ConfigUtil.getSpCount(TaxiHomePageActivity.this);
					String day = spCount.getString("day", "");
					if(sdf.format(new Date()).equals(day)){//是否同一天
						minute = spCount.getFloat("minu", 0);// sp使用
					} else {
						// On the first tick of a new day, the stored day is replaced and the
						// minutes reset to 0, so yesterday's total is never shown today.
						spCount.edit().putString("day", sdf.format(new Date())).putFloat("minu",0).commit();
					}
	    			StringBuffer timeSB = new StringBuffer("");
	    			timeSB.append((int)minute/60);
	    			timeSB.append("时");
	    			timeSB.append((int)minute%60);
	    			timeSB.append("分");
	    			lineTimeTv.setText(timeSB.toString());
	    			
					int orderCount = 0;
					SharedPreferences orderCountSP = ConfigUtil.getOrderCount(TaxiHomePageActivity.this);
					String dayOrderCount = orderCountSP.getString("day", "");
					if(sdf.format(new Date()).equals(dayOrderCount)){//是否同一天
						orderCount = orderCountSP.getInt("orderCount", 0);
					} else {
						// Same day rollover as the online minutes, applied to the daily order
						// count.
						orderCountSP.edit().putString("day", sdf.format(new Date())).putInt("orderCount",0).commit();
					}
					orderCountTv.setText(orderCount+"");
					
					//当前登录者累计数据
					SharedPreferences sp = ConfigUtil.getAllCount(TaxiHomePageActivity.this);
					// Lifetime totals are stored as strings and show "0" when absent; this screen
					// only reads them.
					orderCountAllTv.setText(sp.getString("orderCount", "0"));
					recommendAllTv.setText(sp.getString("recommend", "0"));
					accessGoodCountTv.setText(sp.getString("accessGood", "0"));
					accessBadCountTv.setText(sp.getString("accessBad", "0"));
					lineDayAllTv.setText(sp.getString("lineDay", "0"));
				}
			}	
		};
		// Cleared again in onDestroy so AppConfig stops calling into this activity after it is
		// gone.
		AppConfig.getInstance().setListener(appConfigChangeListener);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.taxi_home_page);
		waitingView = new WaitingView();
		getApp().addStartedActivity(this);
		// Makes Java networking in this process prefer IPv4 addresses.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		
		home_top_bg = (RelativeLayout) findViewById(R.id.home_top_bg);
		lineTimeTv = (TextView) this.findViewById(R.id.home_linetime);
		orderCountTv = (TextView) this.findViewById(R.id.home_ordercount);
		orderCountAllTv = (TextView) this.findViewById(R.id.home_ordercount_all);
		recommendAllTv = (TextView) this.findViewById(R.id.home_recommend_all);
		accessGoodCountTv = (TextView) this.findViewById(R.id.home_access_good_count);
		accessBadCountTv = (TextView) this.findViewById(R.id.home_access_bad_count);
		lineDayAllTv = (TextView) this.findViewById(R.id.line_day_all);
		contestLL = (LinearLayout) this.findViewById(R.id.home_contest_ll);
		contestLL.setOnClickListener(new ContestClick());
		callServiceRL = (RelativeLayout) this.findViewById(R.id.home_call_service_ll);
		callServiceRL.setOnClickListener(new CallServiceClick());
		freeLL = (LinearLayout) this.findViewById(R.id.home_free_ll);
		freeTv = (TextView) this.findViewById(R.id.home_free_tv);
		freeIV = (ImageView) this.findViewById(R.id.home_free_iv);
		freeLL.setOnClickListener(new FreeClick());
		mailLL = (LinearLayout) this.findViewById(R.id.home_mail_ll);
		mailLL.setOnClickListener(new MailClick());
		balanceLL = (LinearLayout) this.findViewById(R.id.home_balance_ll);
		balanceLL.setOnClickListener(new BalanceClick());
		findViewById(R.id.home_publish_order_ll).setOnClickListener(new PublishOrderClick());
		findViewById(R.id.home_safe_call_ll).setOnClickListener(new SafeCallClick());

		netInfo = (TextView) this.findViewById(R.id.tv_net_info);
		locInfo = (TextView) this.findViewById(R.id.tv_loc_info);
		
		TextView setting = (TextView) this.findViewById(R.id.tv_home_setting);
		setting.setClickable(true);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		
		// First sign-in attempt; if it fails, the minute ticks keep retrying while the working
		// flag stays false.
		autoSign();
		
		// When the screen is opened from the notification, the GPS prompt is skipped so it is not
		// shown again on every return.
		boolean notice = getIntent().getBooleanExtra("notification", false);
		if(!notice) {
			//不是点击通知进入
			checkGps();
		}
		
		// Checks for a new version on every creation; the reply is handled in the UpgradeResponse
		// branch of onReceive.
		updateApp();
		// 初始化导航引擎
		BaiduNaviManager.getInstance().initEngine(this, NaviUtil.getSdcardDir(), mNaviEngineInitListener, "YOUR_BAIDU_NAVI_KEY", mKeyVerifyListener);
    }
	
	/**
	 * Sends Sign only while not working; the SignResponse branch sets the working flag, so once a
	 * sign-in succeeds the per-minute calls send nothing.
	 */
	private void autoSign() {
		if(!AppConfig.getInstance().isWorking()) {
			Sign req = new Sign();
			req.setFromTerminalCode(getApp().getPhoneNo());
			getApp().sendRequest(req);
		}
	}
	
	/**
	 * 重启定位
	 */
	private void restartLocate() {
		//定位
		//首页每次轮询一次定位
		String lastTimeStr = ConfigUtil.getLocation(TaxiHomePageActivity.this).getString("locTime", "");
		// An empty or missing timestamp means no fix has been recorded yet, and no service is
		// started.
		if(!"".equals(lastTimeStr)) {
			//有时间数据
			try {
				long dTime = new Date().getTime() - sdfTime.parse(lastTimeStr).getTime(); //毫秒
				// The threshold is 5 * 60 * 1000 = 300000 ms; a stamp 6 minutes old gives 360000,
				// so LocateService is started, while one 4 minutes old gives 240000 and nothing
				// happens.
				if(dTime>5 * 60 * 1000) {
					//超过5分钟，开启定位
					Intent i = new Intent(TaxiHomePageActivity.this, LocateService.class);
					startService(i);
				} 
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} 
	}
	
	private void checkGps() {
		try {
			LocationManager lm = ((LocationManager) getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE));
			boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			Log.d("TaxiHomePageActivity-gps-status", gps+"");
	
			// The dialog is not cancelable, so the driver must pick one of the two buttons; Cancel
			// only closes it.
			if(!gps) {
	    		new AlertDialog.Builder(this)
	    			.setTitle("当前GPS未打开")
	    			.setMessage("提示：使用GPS将获得更高的定位精度。")
	    			.setNegativeButton("取消",
	    					new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog,
	    								int which) {
	    							
	    						}
	    					})
	    			.setPositiveButton("设置",
	    					new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog,
	    								int whichButton) {
	    							Intent intent = new Intent();
									intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
									// NEW_TASK is needed because the application context, not this
									// activity, starts the settings screen.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									try {
										getApplicationContext().startActivity(intent);
									} catch (ActivityNotFoundException ex) {
										ex.printStackTrace();
										// Some devices have no location-settings screen; the same
										// intent is retried with the general settings action.
										intent.setAction("android.settings.SETTINGS");
										try {
											getApplicationContext().startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
	    						}
	    					}).setCancelable(false).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Posts the notification each time the screen starts; tapping it reopens with the
		// notification extra checked in onCreate.
		NotificationUtil.showNotification(this, "点击打开");
		// The free/busy state may have changed while the screen was stopped, for example through
		// AutoBusyCommand.
		refreshFree();
		TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handlerTime.sendEmptyMessage(1);
            }
		};
		//执行间隔一分钟
		if (timerCount != null) {
			timerCount.cancel();
		}
		timerCount = new Timer();
		timerCount.schedule(task, 5000, 60*1000);
		
		//背景颜色
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Hours 7 through 19 count as day, so 19:59 still shows the day background and 20:00
		// switches to night.
		if(hour>=7&&hour<=19){
			home_top_bg.setBackgroundResource(R.drawable.day);
		} else {
			home_top_bg.setBackgroundResource(R.drawable.night);
		}

		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApp().removeActivity(this);
		timerCount.cancel();
		// Detaches the listener so AppConfig keeps no reference to the destroyed activity.
		AppConfig.getInstance().setListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of finishing, so the activity, its
		// timer and its listener stay alive.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns false and triggers a new sign-in attempt while the service is not yet working; the
	 * callers use this to gate server actions.
	 */
	private boolean workCheck() {
		if(!AppConfig.getInstance().isWorking()) {
			autoSign();
			Toast toast = Toast.makeText(TaxiHomePageActivity.this, "服务尚未启动，请稍后再试！",
					Toast.LENGTH_SHORT);
			toast.show();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * The label text set here is later read by FreeClick to decide which request to send, so the
	 * text must stay in step with the carrying flag in AppConfig.
	 */
	private void refreshFree() {
		if(AppConfig.getInstance().isCarrying()) {
			freeIV.setImageResource(R.drawable.home_busy);
			freeTv.setText(R.string.taxi_home_busy);
		} else {
			freeIV.setImageResource(R.drawable.home_free);
			freeTv.setText(R.string.taxi_home_free);
		}
	}
	
	/**
	 * 防止activity被回收，导致内存泄露
	 *
	 */
	private static class InfoHandler extends Handler {
        /**
         * Holds the activity weakly, so a pending message does not by itself keep a finished
         * activity in memory.
         */
        private final WeakReference<TaxiHomePageActivity> activity;
        private Context context;
        
        InfoHandler(TaxiHomePageActivity activity) {
        	this.activity = new WeakReference<TaxiHomePageActivity>(activity);
        	context = activity;
        }
        
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	TaxiHomePageActivity homeActivity = activity.get();
        	if(msg.what == 1) {
        		int green = homeActivity.getResources().getColor(R.color.green);
        		int red = homeActivity.getResources().getColor(R.color.red);
        		// Status is read from AppConfig at handling time rather than from the message, so
        		// several queued messages give the same result.
        		boolean net = AppConfig.getInstance().isNetwork();
        		if(homeActivity.netInfo!=null) {
        			if(net) {
        				homeActivity.netInfo.setTextColor(green);
        				homeActivity.netInfo.setText("网络正常");
        			} else {
        				homeActivity.netInfo.setTextColor(red);
        				homeActivity.netInfo.setText("网络异常");
        				// While the network is reported down, each refresh starts HeartService
        				// again.
        				context.startService(new Intent(context, HeartService.class));
        			}
        		}
        		
        		
        		boolean loc = AppConfig.getInstance().isLocation();
        		if(homeActivity.locInfo!=null) {
        			if(loc) {
        				homeActivity.locInfo.setTextColor(green);
        				homeActivity.locInfo.setText("定位成功");
        			} else {
        				homeActivity.locInfo.setTextColor(red);
        				homeActivity.locInfo.setText("定位失败");
        				// While location is reported as failed, each refresh starts LocateService
        				// again.
        				context.startService(new Intent(context, LocateService.class));
        			}
        		}
        		
        	}
        }
	}  
	private AppConfigChangeListener appConfigChangeListener = new AppConfigChangeListener() {
		@Override
		public void appConfigChanged() {
			// Whatever thread calls this, the label update happens on the main thread where the
			// handler was created.
			handler.sendEmptyMessage(1);
		}
    };
	
	@Override
	public void onReceive(final IToTerminalData res) {
		if(res instanceof SignResponse) {
			waitingView.stop();
			handler.post(new Runnable() {
				@Override
				public void run() {
					SignResponse response = (SignResponse)res;
					String msg;
					if(response.isSuccess()) {
						// A successful sign-in marks the service working and immediately asks for
						// the free state; the FreeResponse branch then clears the carrying flag.
						AppConfig.getInstance().setWorking(true);
						msg = ResponseSuccess.getMessage(response.getResultStatus());
						//首次上岗置为空闲状态
						Free req = new Free();
						req.setFromTerminalCode(getApp().getPhoneNo());
						getApp().sendRequest(req);
					} else {
						AppConfig.getInstance().setWorking(false);
						msg = ResponseError.getMessage(response.getResultStatus());
					}
					// Called after the working flag is set, in both outcomes, so the location
					// client sees the new state.
					getApp().locationClientWork();
					info(msg, true);
				}
			});
			
		} else if(res instanceof SignOutResponse) {
			waitingView.stop();
			handler.post(new Runnable() {
				@Override
				public void run() {
					SignOutResponse response = (SignOutResponse)res;
					// The working flag is cleared whether or not the sign-out reply reports
					// success.
					AppConfig.getInstance().setWorking(false);
					getApp().locationClientWork();
					String msg;
					if(response.isSuccess()) {
						msg = ResponseSuccess.getMessage(response.getResultStatus());
					} else {
						msg = ResponseError.getMessage(response.getResultStatus());
					}
					info(msg, true);
				}
			});
			
		} else if(res instanceof AutoOutSignCommand) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AppConfig.getInstance().setWorking(false);
					getApp().locationClientWork();
					
					AutoOutSignCommand response = (AutoOutSignCommand)res;
					info(response.getInfo(), true);
				}
			});
			
		} else if(res instanceof FundAccountResponse) {
			waitingView.stop();
			handler.post(new Runnable() {
				@Override
				public void run() {
					FundAccountResponse response = (FundAccountResponse)res;
					if(response.isSuccess()) {
						Intent intent = new Intent();
						intent.putExtra("balanceMoney", response.getBalance());
						// The numeric service type is turned into a display label by changeValues
						// before it is passed on.
						intent.putExtra("serviceType", changeValues(response.getType()));
						intent.putExtra("fundAccountStatus", response.isActive()? "正常" : "未激活");
						intent.setClass(TaxiHomePageActivity.this, LookUpBalanceActivity.class);
						startActivity(intent);
					} else {
						info(ResponseError.getMessage(response.getResultStatus()), false);
					}
				}
			});
			
		} else if(res instanceof FreeResponse) {
			waitingView.stop();
			handler.post(new Runnable() {
				@Override
				public void run() {
					FreeResponse response = (FreeResponse)res;
					if(response.isSuccess()) {
						// The carrying flag changes only on success; a failed reply leaves the
						// state alone and shows a fixed message.
						AppConfig.getInstance().setCarrying(false);
						String msg;
						if(response.isSuccess()) {
							msg = ResponseSuccess.getMessage(response.getResultStatus());
						} else {
							msg = ResponseError.getMessage(response.getResultStatus());
						}
						info(msg, true);
						String voice = "设置“空闲”成功！";
						doSpeak(voice);
					} else {
						String msg = "服务未启动！";
						info(msg, false);
					}
				}
			});
			
		} else if(res instanceof BusyResponse) {
			waitingView.stop();
			handler.post(new Runnable() {
				@Override
				public void run() {
					BusyResponse response = (BusyResponse)res;
					if(response.isSuccess()) {
						// Mirror of the free branch: only a successful reply marks the car as
						// carrying.
						AppConfig.getInstance().setCarrying(true);
						String msg;
						if(response.isSuccess()) {
							msg = ResponseSuccess.getMessage(response.getResultStatus());
						} else {
							msg = ResponseError.getMessage(response.getResultStatus());
						}
						info(msg, true);
						String voice = "设置“忙碌”成功！";
						doSpeak(voice);
					} else {
						String msg = "服务未启动！";
						info(msg, false);
					}
				}
			});
			
		} else if(res instanceof AutoBusyCommand) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The server can set busy without any request from this screen, so the flag
					// and the label are updated directly and announced by voice.
					AppConfig.getInstance().setCarrying(true);
					refreshFree();
					String voice = "自动“忙碌”！如果当前车辆空闲请重新确认！";
					doSpeak(voice);
				}
			});
			
		} else if(res instanceof UpgradeResponse) {
			waitingView.stop();
			// Cast outside the Runnable so that the final local can be captured by the dialog's
			// button listener.
			final UpgradeResponse response = (UpgradeResponse) res;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(response.isSuccess()) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(TaxiHomePageActivity.this);
						dialog.setIcon(android.R.drawable.ic_dialog_info);
						dialog.setTitle("温馨提示：");
						dialog.setMessage("在Wifi网络下更新，有助于节省您的流量！");
						dialog.setNegativeButton("下次更新",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								});
						dialog.setPositiveButton("立刻更新",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The update runs on a new thread so the main thread stays
										// free while it works with the reply info.
										new Thread() {
											public void run() {
												updateVersion(response.getInfo());
											};
										}.start();
										dialog.cancel();
									}
								});
						dialog.show();
					} else {
						info(ResponseError.getMessage(response.getResultStatus()), false);
					}
				}
			});
		}
	}
	
	private void doSpeak(String voice) {
		getApp().getSpeaker().speak(voice);
	}

	private String changeValues(int value) {
		// Maps 0, 1 and 2 to their labels; any other value, such as 3 or -1, falls through to
		// "异常".
		return value == 0 ? "关闭" : (value == 2 ? "开通" : (value == 1 ? "暂停" : "异常"));
	}

	private void toastInfo(String info) {
		// Uses the activity as context, while info uses the application context and can also
		// refresh the free/busy display.
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	private void info(String info, boolean isRefresh) {
		Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
		if(isRefresh) {
			refreshFree();
		}
	}
	
	/**
	 * 抢招车消息
	 * 
	 */
	class ContestClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Looks in the local database for contest messages addressed to this driver's phone
			// number before opening the list.
			if(!getApp().getDbtaxi().checkMessageContest(getApp().getPhoneNo())) {
				toastInfo("对不起,暂没有招车消息!");
			} else {
				Intent tolive = new Intent(TaxiHomePageActivity.this ,ToLiveActivity.class);
				startActivity(tolive);
			}	
		}
		
	}

	/**
	 * 拨打报警电话
	 * 
	 */
	class SafeCallClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// ACTION_CALL dials at once, without the dialer confirmation, and needs the CALL_PHONE
			// permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ConfigUtil.getBjTel(getApplicationContext())));
			startActivity(intent);
		}
	}

	/**
	 * 拨打客服电话
	 * 
	 */
	class CallServiceClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ConfigUtil.getKfTel(getApplicationContext())));
			startActivity(intent);
		}
	}

	/**
	 * 信件点击事件
	 * 
	 */
	class MailClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(!getApp().getDbtaxi().checkMessage(getApp().getPhoneNo())) {
				Toast.makeText(getApplicationContext(), "对不起,暂无可查看的信件!", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(TaxiHomePageActivity.this, MailActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 发布订单点击事件
	 * 
	 */
	class PublishOrderClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opening the order screen is allowed only once the service is working.
			if(workCheck()) {
				Intent publish = new Intent(TaxiHomePageActivity.this, WillOrderActivity.class);
				startActivity(publish);
			}
		}
	}
	
	/**
	 * 空闲按钮点击事件
	 * 
	 */
	class FreeClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(!workCheck())
				return;
			//设置状态，调取后台请求
			String isFree = freeTv.getText().toString();
			setStatus(getString(R.string.taxi_home_busy).equals(isFree));
		}
		
		private void setStatus(final boolean busy) {
			String s = busy ? "您确认设置当前状态为空闲吗?" : "您确认设置当前状态为忙碌吗?";
			
			DialogUtil.confirm(TaxiHomePageActivity.this, s, new DialogUtil.Confirm() {
				@Override
				public void confirm(boolean yes) {
					if(yes) {
						// Checked again because the working state can change while the
						// confirmation dialog is open.
						if(!AppConfig.getInstance().isWorking()) {
							String msg = "服务尚未启动，请稍后再试！";
							info(msg, false);
							return;
						}
						Request req;
						if(busy) {
							req = new Free();
						} else {
							req = new Busy();
						}
						req.setFromTerminalCode(getApp().getPhoneNo());
						getApp().sendRequest(req);
						
						// Started after sending; the FreeResponse or BusyResponse branch stops it.
						waitingView.start(TaxiHomePageActivity.this, getApp().doRemoteBefore(TaxiHomePageActivity.this));
					}
				}
			});
		}
		
	}

	/**
	 * 余额查询点击事件
	 * 
	 */
	class BalanceClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Unlike the other actions, no workCheck is done here; a successful
			// FundAccountResponse opens LookUpBalanceActivity with the balance, type and status
			// extras.
			LookUpBalance req = new LookUpBalance();
			req.setFromTerminalCode(getApp().getPhoneNo());
			getApp().sendRequest(req);
			
			waitingView.start(TaxiHomePageActivity.this, getApp().doRemoteBefore(TaxiHomePageActivity.this));
		}
	}
	
	/**
	 * 菜单监听实现方法
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids Menu.FIRST through Menu.FIRST + 4 are what onOptionsItemSelected dispatches on,
		// so ids and handlers must change together.
		int title;
		if (getApp().getAutoLogin())
			title = R.string.taxi_home_page_cancel_login;
		else
			title = R.string.taxi_home_page_auto_login;
		menu.add(Menu.NONE, Menu.FIRST, 1, title);
		menu.add(Menu.NONE, Menu.FIRST + 1, 2,
				R.string.taxi_home_page_update_pwd);
		// The title follows the stored voice: "0" shows the woman label and "3" shows the man
		// label, and tapping the item toggles between them.
		if ("0".equals(preferences.getString("speaker", "0"))) {
			menu.add(Menu.NONE, Menu.FIRST + 2, 3, R.string.taxi_woman_tv);
		} else {
			menu.add(Menu.NONE, Menu.FIRST + 2, 3, R.string.taxi_man_tv);
		}
		menu.add(Menu.NONE, Menu.FIRST + 3, 4, R.string.taxi_home_page_check_update);
		menu.add(Menu.NONE, Menu.FIRST + 4, 5, R.string.taxi_home_page_exit);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == (Menu.FIRST + 3)) {
			updateApp();
		} else if (item.getItemId() == Menu.FIRST) {
			boolean autoed = getApp().getAutoLogin();
			if (autoed) {
				// The title and the toast change only when setAutoLogin reports success; turning
				// auto-login on also forces password saving on.
				if (getApp().setAutoLogin(false)) {
					item.setTitle(R.string.taxi_home_page_auto_login);
					info("您已经取消自动登录,程序将不再自动登录!", false);
				}
			} else {
				if (getApp().setAutoLogin(true)) {
					item.setTitle(R.string.taxi_home_page_cancel_login);
					
					info("设为自动登录成功!", false);
					if (!getApp().getSavePwd()) {
						getApp().setSavePwd(true);
					}
				}
			}
		}  else if (item.getItemId() == Menu.FIRST + 1) {
			Intent intent = new Intent(this, ModifyActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == Menu.FIRST + 4) {
			DialogUtil.confirm(this,"您确定退出吗？",new DialogUtil.Confirm(){
				@Override
				public void confirm(boolean yes) {
					if(yes){
						// Sends the task to the background before asking the application to exit.
						moveTaskToBack(true);
						getApp().exit();
					}
				}
			});
		} else if (item.getItemId() == Menu.FIRST + 2) {
			// The current voice is taken from the item title, so the title must stay in step with
			// the stored "speaker" value that onCreateOptionsMenu used.
			if (getString(R.string.taxi_woman_tv).equals(item.getTitle())) {
				item.setTitle(R.string.taxi_man_tv);
				preferences.edit().putString("speaker", "3").commit();
				getApp().getSpeaker().setParam(SpeechSynthesizer.PARAM_SPEAKER, "3");
				Toast.makeText(this, "已设置为"+getString(R.string.taxi_man_tv), Toast.LENGTH_LONG).show();
			} else {
				item.setTitle(R.string.taxi_woman_tv);
				preferences.edit().putString("speaker", "0").commit();
				getApp().getSpeaker().setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
				Toast.makeText(this, "已设置为"+getString(R.string.taxi_woman_tv), Toast.LENGTH_LONG).show();
			}
		}
		return true;
	}
	
	/**
	 * Sends the installed versionCode as a string; the UpgradeResponse branch decides whether to
	 * offer the update dialog.
	 */
	private void updateApp() {
		Upgrade req = new Upgrade();
		req.setFromTerminalCode(getApp().getPhoneNo());
		req.setTerminalVersion(Integer.toString(getVersionCode()));
		getApp().sendRequest(req);
		waitingView.start(this, getApp().doRemoteBefore(this));
	}
	
	/**
	 * Returns 0 when the package lookup fails, and the Upgrade request still goes out with "0".
	 */
	private int getVersionCode() {
		int versionCode = 0;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
	/**
	 * 百度导航引擎初始化
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
        public void engineInitSuccess() {
            //导航初始化是异步的，需要一小段时间，以这个标志来识别引擎是否初始化成功，为true时候才能发起导航
        	ConfigUtil.setInitNaviSuccess(TaxiHomePageActivity.this,true);
        }
        public void engineInitStart() {
        }
        public void engineInitFail() {
        }
    };
    /**
	 * 百度导航引擎key验证
	 */
	private BNKeyVerifyListener mKeyVerifyListener = new BNKeyVerifyListener() {
		@Override
		public void onVerifySucc() {
		}
		@Override
		public void onVerifyFailed(int errCode, String message) {
		}
	};
	
}
