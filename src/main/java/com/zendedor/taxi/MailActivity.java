/*
 * Lists the stored messages for the logged-in phone number from the app's database, rebuilding the
 * list in onStart so it reflects changes made elsewhere. Tapping a row opens MailDetailActivity
 * with that message's id. A long press asks to delete the message and then rebuilds the list. The
 * options menu item asks to clear every message and then closes the screen.
 */
package com.zendedor.taxi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zendedor.taxi.activity.NoDormantActivity;
import com.zendedor.taxi.util.ContestBean;
import com.zendedor.taxi.util.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 消息列表
 * 
 */
public class MailActivity extends NoDormantActivity {
	private ListView list;
	private SimpleAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getApp().addStartedActivity(this);
		setContentView(R.layout.taxi_mail);
		
		list = (ListView) findViewById(R.id.lv_mail_list);
		/* 返回主界面 */
		Button backBtn = (Button) findViewById(R.id.btn_taxi_return_a);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single item with id Menu.FIRST, which onOptionsItemSelected matches.
		menu.add(Menu.NONE, Menu.FIRST, 1, "清空列表");
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			DialogUtil.confirm(MailActivity.this, "您确定清空列表信息吗?",
					new DialogUtil.Confirm() {
						@Override
						public void confirm(boolean yes) {
							if (yes) {
								getApp().getDbtaxi().delAll();
								Toast.makeText(MailActivity.this, "清空成功!",
										Toast.LENGTH_LONG).show();
								MailActivity.this.finish();
							}
						}
					});
		}

		// Returns true for any item, so no further menu handling runs.
		return true;
	}

	/**
	 * 时间转换成年月日时分秒的形式
	 * 
	 * @param date
	 * @return
	 */
	private static String changeTime(Date date) {
		// A null time shows the all-zero placeholder; otherwise the clock is in 24-hour form, so
		// 2:05:09 PM prints as 14:05:09.
		return date == null ? "0000-00-00 00:00:00" : new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}
    private void refreshAdapter(){
		List<ContestBean> messList = getApp().getDbtaxi().getAllMessage(getApp().getPhoneNo());
		List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
		for (ContestBean contestBean : messList) {
			// Each row map also keeps the msgId, which is not bound to any view, so the click
			// handlers can read it back through getItemAtPosition.
			Map<String, Object> bean = new LinkedHashMap<String, Object>();
			bean.put("mail_time", changeTime(contestBean.getTime()) +"   状态:"+contestBean.getStatus());
			bean.put("mail_title", contestBean.getTitle());
			bean.put("mail_msgId", contestBean.getMsgID());
			values.add(bean);
		}
		// The time-and-status text goes to the list's title view and the message title goes to its
		// content view.
		adapter = new SimpleAdapter(this, values,
				R.layout.taxi_define_list_style, new String[] { "mail_time","mail_title" },
				new int[] { R.id.tv_define_list_title,R.id.tv_define_list_content }); 
		list.setAdapter(adapter);	
		// The listeners are reattached on every rebuild and look up rows by position in the
		// current adapter.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(
					AdapterView<?> listView, View view,
					int position, long id) {
				Map<String,Object> map=(Map<String,Object>)(list.getItemAtPosition(position));
				//传递邮件MSGID
				Intent intent=new Intent();
				// The id is passed as a string because the detail screen reads it with
				// getStringExtra.
				intent.putExtra("mail_msgId", map.get("mail_msgId").toString());
				intent.putExtra("mail_where", true);
				intent.setClass(MailActivity.this, MailDetailActivity.class);
				startActivity(intent);
			}});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean onItemLongClick(AdapterView<?> listView,
					View view, int position, long id) {
				Map<String,Object> map=(Map<String,Object>)(list.getItemAtPosition(position));
				final String msgId=map.get("mail_msgId").toString();
				DialogUtil.confirm(MailActivity.this, "您确定删除该条信息吗?", new DialogUtil.Confirm() {
					@Override
					public void confirm(boolean yes) {
						if(yes){
							getApp().getDbtaxi().del(msgId);
							Toast.makeText(MailActivity.this, "删除成功!", Toast.LENGTH_LONG).show();
							// Rebuilds the whole adapter from the database after the delete rather
							// than removing the single row.
							refreshAdapter();
						}						
					}
				});
				return true;
			}
		});
    
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding here rather than in onCreate means that returning from the detail screen
		// shows the updated read status.
		refreshAdapter();
	}

	@Override
	protected void onDestroy() {
		getApp().removeActivity(this);
		super.onDestroy();
	}
}
