/*
 * Lists the stored contest messages for the current phone number and opens a detail screen for a
 * tapped message. It deletes one message on long press, or all of them from the options menu, each
 * after a confirmation dialog. getData reads the rows into the values list, which the adapter
 * holds by reference. Refilling that list and notifying the adapter therefore refreshes the view.
 * Each row is a map keyed by the strings that the click handlers and getView read back.
 */
package com.zendedor.taxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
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

public class ToLiveActivity extends NoDormantActivity {

    private ListView listLv;

    /**
     * This list is shared with the adapter. It is cleared and refilled in place rather than
     * replaced, because the adapter keeps this same list object.
     */
    private List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();

    /**
     * Created on the first getData call, so it stays null between onCreate and the first onResume.
     */
    private LiveAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getApp().addStartedActivity(this);
        this.setContentView(R.layout.taxi_tolive);
        this.loadView();
        this.addListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Reloads on every resume so the list reflects the database each time the screen returns
        // to the foreground.
        getData();
        super.onResume();
    }

    private void loadView() {
        listLv = (ListView) this.findViewById(R.id.lv_tolive_list);
        // 返回上一页
        Button backBtn = (Button) this.findViewById(R.id.btn_taxi_return_a);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回上一页点击事件
                ToLiveActivity.this.finish();
            }
        });
    }

    /** 注册列表项的点击与长按事件 */
    private void addListener() {
        listLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // The item is the row map built in getData. Its message ID goes to the detail
                // screen as a string.
                Map<String, Object> map = (Map<String, Object>) listLv.getItemAtPosition(position);
                // 传递消息ID和订单ID
                Intent intent = new Intent();
                intent.putExtra(ToLiveDetailActivity.TOLIVE_MSG_ID, map.get("tolive_msgId").toString());
                // The order ID is optional: when the row has none, a null Long is passed as the
                // extra.
                Long order_id = null;
                if(map.get("order_id")!=null)
                {
                    order_id = (Long)map.get("order_id");
                }
                intent.putExtra(ToLiveDetailActivity.ORDER_ID, order_id);
                intent.setClass(ToLiveActivity.this, ToLiveDetailActivity.class);
                // 启动详情Activity
                ToLiveActivity.this.startActivity(intent);
            }
        });
        // 长按列表项
        listLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> listView, View view, int position,
                                           long id) {
                Map<String, Object> map = (Map<String, Object>) listLv.getItemAtPosition(position);
                // Captured as final so the dialog callback, which runs later, can still use it
                // after this handler returns.
                final String msgId = map.get("tolive_msgId").toString();
                // 对话框确认
                DialogUtil.confirm(ToLiveActivity.this, "您确定删除该条信息吗?", new DialogUtil.Confirm() {
                    @Override
                    public void confirm(boolean yes) {
                        if (yes) {
                            getApp().getDbtaxi().delContest(msgId);
                            Toast.makeText(ToLiveActivity.this, "删除成功!", Toast.LENGTH_LONG).show();
                            getData();
                        }
                    }
                });
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void getData() {
        // Rows are rebuilt from scratch on each call. Every ContestBean becomes one map holding
        // the display text plus the IDs and status used by the listeners and the adapter.
        List<ContestBean> messList = getApp().getDbtaxi().getAllMessageContest(this.getApp().getPhoneNo());
        values.clear();
        Map<String, Object> bean;
        for (ContestBean contestBean : messList) {
            bean = new LinkedHashMap<String, Object>();
            // The display line is the formatted time, then three spaces, then the status label and
            // the status value.
            bean.put("tolive_time", changeTime(contestBean.getTime()) + "   状态:" + contestBean.getStatus());
            bean.put("tolive_title", contestBean.getTitle());
            bean.put("tolive_msgId", contestBean.getMsgID());
            bean.put("order_id", contestBean.getOrderID());
            bean.put("status", contestBean.getStatus());
            values.add(bean);
        }
        // The first call sets the adapter on the ListView. Later calls only notify it, since the
        // adapter already points at values.
        if (adapter == null) {
            adapter = new LiveAdapter(values, ToLiveActivity.this);
            listLv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // 删除所有消息
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one menu entry with ID Menu.FIRST, which onOptionsItemSelected matches on.
        menu.add(Menu.NONE, Menu.FIRST, 1, "清空列表");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == Menu.FIRST) {
            // 对话框确认
            DialogUtil.confirm(ToLiveActivity.this, "您确定清空列表信息吗?", new DialogUtil.Confirm() {
                @Override
                public void confirm(boolean yes) {
                    if (yes) {
                        getApp().getDbtaxi().delAllContest();
                        Toast.makeText(ToLiveActivity.this, "清空成功!", Toast.LENGTH_LONG).show();
                        // After clearing, the screen closes rather than reloading the list.
                        finish();
                    }
                }
            });
        }
        return true;
    }

    /** 根据不同参数得到转换后的时间 */
    private static String changeTime(Date date) {
        // A null date is shown as a fixed all-zero placeholder in the same pattern, instead of
        // being formatted.
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.CHINA);
            return sdf.format(date);
        }
        return "0000-00-00 00:00:00";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.getApp().removeActivity(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /** 继承BaseAdapter创建自定义的Adapter */
    class LiveAdapter extends BaseAdapter {
        private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();// 数据源
        private LayoutInflater li;// 视图容器
        private Context context;

        /**
         * Keeps the caller's list itself, not a copy, which is what lets getData refresh the rows
         * by refilling values.
         */
        private LiveAdapter(List<Map<String, Object>> list, Context context) {
            this.data = list;
            this.context = context;
            li = LayoutInflater.from(context);
        }

        // 列表项的总数
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("static-access")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // On the first inflation of a row view, its two TextViews are cached in the tag. A
            // recycled row reads them back from the tag instead of searching the layout again.
            if (convertView == null) {
                holder = new ViewHolder();
                // 加载列表项布局并缓存其中的控件
                convertView = li.inflate(R.layout.taxi_define_list_style, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_define_list_title);
                holder.content = (TextView) convertView.findViewById(R.id.tv_define_list_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(data.get(position).get("tolive_time").toString());
            holder.content.setText(data.get(position).get("tolive_title").toString());
            String status = data.get(position).get("status").toString();
            // Rows whose status is 失败 or 成功 get the bt03 background; any other status gets d. Both
            // branches set a background, so a recycled row never keeps the previous row's one.
            if("失败".equals(status) || "成功".equals(status)){
                convertView.setBackgroundResource(R.drawable.bt03);
            }else{
                convertView.setBackgroundResource(R.drawable.d);
            }
            return convertView;
        }

        public class ViewHolder {
            private TextView content, title;
        }
    }
}
