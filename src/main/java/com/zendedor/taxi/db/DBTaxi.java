/*
 * Keeps driver messages on the device in one SQLite table, news_inf, which holds two kinds of rows
 * told apart by news_flag: ordinary messages (MSG_NORMAL) and dispatch-order messages
 * (MSG_CONTEST). The constructor picks a storage directory, opens taxi.db3 there, then either
 * creates the table or adds any of four columns that a stored schema lacks. Every read and write
 * method calls openDb first, so it reopens the connection after closeDB, and then runs a statement
 * scoped by the flag plus a message id, a terminal code or both. Both add methods skip a row whose
 * terminal code, flag and message id are already stored.
 */
package com.zendedor.taxi.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.Environment;
import android.util.Log;

import com.zendedor.taxi.util.ContestBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 
* 数据库存的service
*/
public class DBTaxi {
	
	/**
	 * news_flag value for ordinary messages; every read, update and delete filters on the flag, so
	 * the two kinds of rows never mix.
	 */
	private static final int MSG_NORMAL = 3001;
	private static final int MSG_CONTEST = 3002;
	/*司机应答消息状态  begin*/
	public static class ToLiveStatus{
		public static final String NOT_CONTEST = "未应召";
		public static final String NOT_READ = "未读";
		public static final String HAS_READ = "已读";
		public static final String HAS_IGNORE = "已忽略";
		public static final String HAS_CONTEST_SUCCESS = "成功";
		public static final String HAS_CONTEST_FAIL = "失败";
	}
	/*司机应答消息状态  end*/
	
	private static final String DB_PATH = File.separator + "com.zendedor.taxi";
	/**
	 * Fallback base used when external storage is not mounted or its root does not exist, giving
	 * /data/data/com.zendedor.taxi.
	 */
	private static final String ROOT_PATH = File.separator + "data" + File.separator + "data";
	private SQLiteDatabase db;
	private String path;
	public DBTaxi() {
		initPath();
		openDb();
		String sql = "create table news_inf(_id integer primary key autoincrement, news_toTerminalCode varchar(50), news_title varchar(255), news_content varchar(255), news_time bigint, news_msgid varchar(50) not null, news_orderid varchar(50), news_flag integer, news_status varchar(50), news_result varchar(255), news_phones varchar(255), news_lat varchar(32), news_lng varchar(32))";
		Integer tableCount = null;
		// Counts tables named news_inf in sqlite_master, so the result is 0 or 1.
		Cursor cur = db.rawQuery("select count(*) from sqlite_master where type = \"table\" and name = \"news_inf\"", null);
		if(cur.moveToNext()){
			tableCount = cur.getInt(0);
			if(cur != null && !cur.isClosed()){
				cur.close();
			}
		}
		// tableCount stays null only when the count query returns no row. Then the table is
		// neither created nor upgraded.
		if(tableCount == null){
			Log.d(DBTaxi.class.getName(), "select table fail!");
		}else if(tableCount == 0){
			Log.d(DBTaxi.class.getName(), "create table news_inf!");
			db.execSQL(sql);
		}else{
			Log.d(DBTaxi.class.getName(), "start ");
			// Reads the stored CREATE statement so that addColumn can check which columns it
			// already has.
			cur = db.rawQuery("select sql from sqlite_master where type = \"table\" and name = \"news_inf\"", null);
			cur.moveToNext();
			sql = cur.getString(0);
			if(cur != null && !cur.isClosed()){
				cur.close();
			}
			Log.d(DBTaxi.class.getName(), sql);
			// Each call adds one column to a table made by an older schema. These calls repeat on
			// every construction and add nothing once the column exists.
			addColumn(sql, "news_phones", "VARCHAR(255)");
			addColumn(sql, "news_lat", "VARCHAR(32)");
			addColumn(sql, "news_lng", "VARCHAR(32)");
			addColumn(sql, "news_orderid", "VARCHAR(32)");
		}
	}
	
	private void addColumn(String sql, String columnName, String type){
		// Plain substring test on the CREATE text. For example, "news_lat" is found in "...,
		// news_lat varchar(32), ..." and no ALTER runs, so any text containing the name counts as
		// present.
		if(!sql.contains(columnName)){
			Log.d(DBTaxi.class.getName(), "alter table add "+ columnName +" column!");
			db.execSQL("ALTER TABLE news_inf ADD " + columnName + " " + type);
		}else{
			Log.d(DBTaxi.class.getName(), type+" column exist!");
		}
	}
	
	private void initPath(){
		// External storage is used only when it is mounted and its root exists. For example, a
		// root of /sdcard gives /sdcard/com.zendedor.taxi.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard根目录
			Log.d(DBTaxi.class.getName(), "SD路径:"+ sdCardDir.getPath());
			if(!sdCardDir.exists()){
				this.path = ROOT_PATH + DB_PATH;
			}else{
				this.path = sdCardDir.getPath() + DB_PATH;
			}
		}else{
			Log.d(DBTaxi.class.getName(), "SD卡不存在！");
			this.path = ROOT_PATH + DB_PATH;
		}
		File f = new File(this.path);
		if(!f.exists()){
			// Creates any missing directories so that openOrCreateDatabase can create taxi.db3
			// inside.
			f.mkdirs();
		}
	}
	
	private void openDb() {
		// Opens only when there is no connection yet or the previous one was closed, so repeated
		// calls reuse one handle.
		if (null == this.db || (null != this.db && !this.db.isOpen())) {
			this.db = SQLiteDatabase.openOrCreateDatabase(this.path+File.separator+"taxi.db3", null);
		}
	}
	
	public void addMessage(String toTerminalCode, String title, String content, Date time, String msgID) {
		openDb();
		// Duplicate check: a message id already stored for the same terminal and kind is not
		// inserted again.
		Cursor cur = db.rawQuery("select * from news_inf where news_toTerminalCode = ? and news_flag = ? and news_msgid = ? ", new String[]{toTerminalCode, MSG_NORMAL + "", msgID});
		int length = cur.getCount();
		if(cur != null && !cur.isClosed()){
			cur.close();
		}
		if(length <= 0) {
			insertCommentMessage(toTerminalCode, title, content, time, msgID, MSG_NORMAL);
		}
	}
	
	public void addContestMessage(String toTerminalCode, String title, String content, Date time, String msgID, Long orderID, String lat, String lng) {
		// SQLite errors here are logged and not rethrown; a full-disk error also deletes every
		// dispatch message.
		try{
			openDb();
			Cursor cur = db.rawQuery("select * from news_inf where news_toTerminalCode = ? and news_flag = ? and news_msgid = ? ", new String[]{toTerminalCode, MSG_CONTEST + "", msgID});
			int length = cur.getCount();
			if(cur != null && !cur.isClosed()){
				cur.close();
			}
			if(length <= 0) {
				insertContestMessage(toTerminalCode, title, content, time, msgID, orderID, MSG_CONTEST, lat, lng); //派单消息
			}
		}catch(SQLiteException e){
			handleSQLiteException(e);
		}
	}
	
	private void handleSQLiteException(SQLiteException e) {
		Log.e(DBTaxi.class.getSimpleName(), e.getMessage(), e);
		// On SQLiteFullException all MSG_CONTEST rows are removed, while ordinary messages stay.
		if(e instanceof SQLiteFullException){
			delAllContest();
		}
	}

	private void insertCommentMessage(String toTerminalCode, String title, String content, Date time, String msgID, Integer flag){
		// news_time is stored as epoch milliseconds so that getAllMsg can sort by it and rebuild
		// the Date. news_orderid, news_lat and news_lng are left empty for ordinary messages.
		db.execSQL("insert into news_inf(news_toTerminalCode, news_title, news_content, news_time, news_msgid, news_flag, news_status)  values(?,?,?,?,?,?,?)",new Object[]{toTerminalCode, title, content, time.getTime(), msgID, flag, ToLiveStatus.NOT_READ});
	}
	
	private void insertContestMessage(String toTerminalCode, String title, String content, Date time, String msgID, Long orderID, Integer flag, String lat, String lng){
		try{
			db.execSQL("insert into news_inf(news_toTerminalCode, news_title, news_content, news_time, news_msgid, news_orderid, news_flag, news_status, news_lat, news_lng)  values(?,?,?,?,?,?,?,?,?,?)",new Object[]{toTerminalCode, title, content, time.getTime(), msgID, orderID , flag, ToLiveStatus.NOT_CONTEST, lat, lng});
		} catch(SQLiteException e){
			handleSQLiteException(e);
		}
	}

	public void updateStatus(String msgId, String status) {
		updateMsg(msgId, status, MSG_NORMAL);
	}

	/**
	 * Updates every row with this message id and flag; an id that matches nothing changes nothing.
	 */
	private void updateMsg(String msgId, String status, int flag) {
		openDb();
		db.execSQL("update news_inf set news_status = ? where news_msgid = ? and news_flag = ?", new Object[]{status, msgId, flag + ""});
	}

	public void updateContestStatus(String msgId, String status) {
		updateMsg(msgId, status, MSG_CONTEST);
	}
	
	public void updateResult(String msgId, String result, String phone) {
		openDb();
		// Applies only to dispatch rows; result and phone come back as the bean's infor and phones
		// on reads.
		db.execSQL("update news_inf set news_result = ?,news_phones = ?  where news_msgid = ? and news_flag = ?", new Object[]{result, phone, msgId, MSG_CONTEST + ""});
	}
	
	public void del(String msgId) {
		delMsg(msgId, MSG_NORMAL);
	}

	public void delContest(String msgId) {
		delMsg(msgId, MSG_CONTEST);
	}
	
	private void delMsg(String msgId, int flag) {
		openDb();
		db.execSQL("delete from news_inf where news_msgid = ? and news_flag = ?", new String[]{msgId, flag + ""});
	}
	
	public void delAll(){
		delAllData(MSG_NORMAL);
	}
	
	public void delAllContest(){
		delAllData(MSG_CONTEST);
	}

	private void delAllData(int flag) {
		openDb();
		db.execSQL("delete from news_inf where news_flag = ? ", new String[]{flag + ""});
	}
	
	public boolean checkMessageContest(String toTerminalCode) {
		return checkHas(toTerminalCode, MSG_CONTEST);
	}
	
	public boolean checkMessage(String toTerminalCode) {
		return checkHas(toTerminalCode, MSG_NORMAL);
	}
	
	private boolean checkHas(String toTerminalCode, Integer flag) {
		openDb();
		// True when at least one row of this kind exists for the terminal.
		Cursor cur = db.rawQuery("select * from news_inf where news_toTerminalCode = ? and news_flag = ? ", new String[]{toTerminalCode, flag.toString()});
		int length = cur.getCount();
		cur.close();
		return length > 0;
	}
	
	public void closeDB(){
		if(null != this.db && this.db.isOpen()){
			this.db.close();
		}
	}
	
	public List<ContestBean> getAllMessageContest(String toTerminalCode) {
		return getAllMsg(toTerminalCode, MSG_CONTEST);
	}

	public List<ContestBean> getAllMessage(String toTerminalCode) {
		return getAllMsg(toTerminalCode, MSG_NORMAL);
	}

	private List<ContestBean> getAllMsg(String toTerminalCode, Integer flag) {
		openDb();
		// Newest first by news_time and capped at 100 rows; a terminal with no rows gives an empty
		// list.
		Cursor cur = db.rawQuery("select news_msgid,news_title,news_content,news_time,news_status,news_result,news_phones,news_orderid from news_inf where news_toTerminalCode = ? and news_flag = ?  ORDER BY news_time DESC limit 100" , new String[]{toTerminalCode, flag + ""});
		List<ContestBean> result = new ArrayList<ContestBean>();
		while(cur.moveToNext()){
			ContestBean bean = new ContestBean();
			bean.setMsgID(cur.getString(0));
			bean.setTitle(cur.getString(1));
			bean.setContent(cur.getString(2));
			bean.setTime(new Date(cur.getLong(3)));
			bean.setStatus(cur.getString(4));
			bean.setInfor(cur.getString(5));
			bean.setPhones(cur.getString(6));
			bean.setOrderID(cur.getLong(7));
			result.add(bean);
		}
		cur.close();
		return result;
	}
	
	public ContestBean getMessage(String msgId) {
		return getMsg(msgId, MSG_CONTEST);
	}
	
	public ContestBean getCommonMessage(String msgId) {
		return getMsg(msgId, MSG_NORMAL);
	}
	
	private ContestBean getMsg(String msgId, int flag) {
		openDb();
		Cursor cur = db.rawQuery("select news_msgid, news_title,news_content,news_time,news_status,news_result,news_phones,news_lat,news_lng,news_orderid from news_inf where news_msgid = ? and news_flag = ?" , new String[]{msgId, flag + ""});
		// A bean is always returned. With no matching row its fields stay at ContestBean defaults,
		// and if several rows match, the last one read overwrites the others.
		ContestBean bean = new ContestBean();
		while(cur.moveToNext()){
			bean.setMsgID(cur.getString(0));
			bean.setTitle(cur.getString(1));
			bean.setContent(cur.getString(2));
			bean.setTime(new Date(cur.getLong(3)));
			bean.setStatus(cur.getString(4));
			bean.setInfor(cur.getString(5));
			bean.setPhones(cur.getString(6));
			bean.setLat(cur.getString(7));
			bean.setLng(cur.getString(8));
			bean.setOrderID(cur.getLong(9));
		}
		cur.close();
		return bean;
	}
	
	public static String changeTime(Date date){
		// Formats with a year-month-day, 24-hour pattern in the default time zone. A new formatter
		// is built on each call, so no formatter state is shared between callers.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA).format(date);
	}
}
