/*
 * Shows one taxi-call notice, loaded from the local database by the message id in the launching
 * intent, and announces it either by speech synthesis or by playing a recorded audio file from
 * external storage. From here the driver can answer the call, ignore it, return an accepted order,
 * navigate to the passenger, phone the passenger, or open a map of the drivers who competed for
 * the order. Answering sends a Contest request through the application. Server pushes arrive in
 * onReceive, which updates the stored status and switches between the detail layout and the two
 * map layouts. Four AsyncTask classes POST to endpoints on the configured host for match info,
 * complaints, second-round matching and cancellation. The screen finishes itself in onStop and,
 * for new messages, fifteen seconds after the announcement ends.
 */
package com.zendedor.taxi;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.util.verify.BNKeyVerifyListener;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.base.command.TwoTimeContest;
import com.zendedor.server.base.error.ResponseError;
import com.zendedor.server.base.req.Contest;
import com.zendedor.server.base.sresponse.ContestResponse;
import com.zendedor.server.base.sresponse.TwoTimeContestResponse;
import com.zendedor.taxi.activity.NoDormantActivity;
import com.zendedor.taxi.client.ReceiveListener;
import com.zendedor.taxi.db.DBTaxi;
import com.zendedor.taxi.util.AppConfig;
import com.zendedor.taxi.util.ConfigUtil;
import com.zendedor.taxi.util.ContestBean;
import com.zendedor.taxi.util.DialogUtil;
import com.zendedor.taxi.util.DialogUtil.Confirm;
import com.zendedor.taxi.util.HttpUtil;
import com.zendedor.taxi.util.MessageUtil;
import com.zendedor.taxi.util.NaviUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReceiveListener so that responses and pushes the application dispatches while this
 * screen is registered reach onReceive.
 */
public class ToLiveDetailActivity extends NoDormantActivity implements ReceiveListener {

    /**
     * Request code passed to startActivityForResult in call() and checked in onActivityResult to
     * decide whether to fall back to the dialer.
     */
    private static final int REQUEST_CODE_CALL = 0;
    private TextView statusTv;
    private TextView timeTv;
    private TextView titleTv;
    private TextView contentTv;
    private MediaPlayer mPlayer;
    private AudioManager audioMgr = null;
    private Button toliveBtn;
    private Button backOrderBtn;
    private Button ignoreBtn;
    private Button navigatorBtn;
    private Button superviseBtn;
    private Button contactPassengersBtn;
    private LinearLayout tipLL;

    /**
     * Started before each remote request (answer, back order) and stopped when the matching
     * response or the cancellation result arrives.
     */
    private WaitingView waitingView;
    /**
     * Created on the main thread in onCreate; the ignore confirmation and processResponse post
     * their UI and database work through it.
     */
    private Handler handler;

    private Button jbBtn; // 投诉
    private ScrollView contentSc;

    /**
     * Only a successful init stores the flag through ConfigUtil; the start and failure callbacks
     * leave the stored flag as it was.
     */
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
        public void engineInitSuccess() {
            //导航初始化是异步的，需要一小段时间，以这个标志来识别引擎是否初始化成功，为true时候才能发起导航
            ConfigUtil.setInitNaviSuccess(ToLiveDetailActivity.this, true);
        }

        public void engineInitStart() {
        }

        public void engineInitFail() {
        }
    };
    /**
     * Both key-verification callbacks are empty, so the verification result has no effect on this
     * screen.
     */
    private BNKeyVerifyListener mKeyVerifyListener = new BNKeyVerifyListener() {
        @Override
        public void onVerifySucc() {

        }

        @Override
        public void onVerifyFailed(int errorCode, String msg) {

        }
    };

    private TextView orderTitleTv;
    private TextView orderContentTv;
    private LinearLayout orderLl;
    private LinearLayout wordLl;
    private LinearLayout soundLl;
    private LinearLayout btnGroupLL;
    private ImageView playIv;
    private RelativeLayout mapRL;
    private RelativeLayout twoMapRl;
    private RelativeLayout titleRl; // 带时间 标题和内容的模块的外部布局
    private Button button;
    private Button mapCloseBtn;
    private TextView tipTv;
    /**
     * Map used by the supervise view that DataTask fills; its overlays are cleared before each
     * refill.
     */
    private BaiduMap mBaiduMap;
    /**
     * Rebuilt by addPop on every marker tap and then shown on whichever map received the tap.
     */
    private InfoWindow mInfoWindow;
    /**
     * Last number passed to call(); onActivityResult reuses it to open the dialer when the direct
     * call is cancelled.
     */
    private String phone;
    private TextView twoTipTv;
    private Button mapCloseTwoBtn;
    private Button jbTwoBtn;
    private MapView mMapView;
    private MapView mMapViewTwo;
    /**
     * taxi marks other drivers, taxi1 marks the successful or own vehicle, and wave marks the
     * passenger; all three are decoded once in loadView and reused for every marker.
     */
    private BitmapDescriptor taxi;
    private BitmapDescriptor taxi1;
    private BitmapDescriptor wave;
    /**
     * Map used by the second-round layout that TwoDataTask fills.
     */
    private BaiduMap mBaiduMapTwo;
    /**
     * Set by DataTask from the match info and sent by JBDataTask; it stays null until a supervise
     * fetch has succeeded.
     */
    private String driverIDCard; // 司机身份证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the notice wake the screen and appear above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); // 开启屏幕
        setContentView(R.layout.taxi_tolivedetail);
        // Registers this screen with the application's activity list; onDestroy removes it again.
        getApp().addStartedActivity(this);

        // Navigation engine setup is asynchronous; its outcome is reported to
        // mNaviEngineInitListener.
        BaiduNaviManager.getInstance().initEngine(this, NaviUtil.getSdcardDir(),
                mNaviEngineInitListener, "YOUR_BAIDU_NAVI_KEY", mKeyVerifyListener);

        waitingView = new WaitingView();
        if (handler == null) {
            handler = new Handler();
        }
        // Binds all views, wires the back-order and return buttons, and prepares marker icons and
        // map references used later by the tasks.
        loadView();

        addListener();

        // onSpeechFinish of this listener starts the auto-close timer once the notice text has
        // been spoken.
        this.getApp().getSpeaker().setSpeechSynthesizerListener(speechSynthesizerListener);
        sound();

        /**
         * 解除锁屏
         */
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Disables the keyguard through a KeyguardLock with an empty tag so that the driver can
        // act on the notice without unlocking first.
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
        kl.disableKeyguard();
    }

    /**
     * Binds views only; visibility per order status is set later by changeView from onStart.
     */
    private void loadView() {
        titleRl = (RelativeLayout) findViewById(R.id.taxi_title);
        contentSc = (ScrollView) findViewById(R.id.taxi_tolivedetail_scroll);
        tipLL = (LinearLayout) findViewById(R.id.taxi_supervise_tip_ll);
        mapRL = (RelativeLayout) findViewById(R.id.taxi_bdmap_rl);
        twoMapRl = (RelativeLayout) findViewById(R.id.taxi_two_bdmap_rl);
        btnGroupLL = (LinearLayout) findViewById(R.id.taxi_button_group_ll); // 外部按钮布局

        twoTipTv = (TextView) findViewById(R.id.taxi_two_wait_tip_tv);
        statusTv = (TextView) findViewById(R.id.tv_detail_status);
        timeTv = (TextView) findViewById(R.id.tv_detail_time);
        titleTv = (TextView) findViewById(R.id.tv_detail_title);
        contentTv = (TextView) findViewById(R.id.tv_detail_content);
        orderLl = (LinearLayout) findViewById(R.id.ll_detail_order_info);
        orderTitleTv = (TextView) findViewById(R.id.tv_detail_order_title);
        orderContentTv = (TextView) findViewById(R.id.tv_detail_order_content);
        wordLl = (LinearLayout) findViewById(R.id.ll_detaile_word);
        soundLl = (LinearLayout) findViewById(R.id.ll_detail_sound);
        tipTv = (TextView) findViewById(R.id.taxi_supervise_tip_tv);

        playIv = (ImageView) findViewById(R.id.iv_detaile_play);
        // Stays disabled until the player is prepared, so a tap cannot reach a player that has no
        // data source yet.
        playIv.setEnabled(false);
        toliveBtn = (Button) findViewById(R.id.btn_detail_contest);

        ignoreBtn = (Button) findViewById(R.id.btn_detail_ignore);
        navigatorBtn = (Button) findViewById(R.id.btn_detail_navigator);
        superviseBtn = (Button) findViewById(R.id.btn_supervise);

        backOrderBtn = (Button) findViewById(R.id.btn_back_order);
        // The confirmation dialog cannot be dismissed by tapping outside it; only the positive
        // button starts the cancellation.
        backOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ToLiveDetailActivity.this).setTitle("提示").setMessage("提示：您确定要退单吗？一旦确定提交，将不能撤销，请勿随意退单！")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The waiting view is shown until BackDataTask.onPostExecute stops it,
                        // whether cancellation succeeded or not.
                        waitingView.start(ToLiveDetailActivity.this, getApp().doRemoteBefore(ToLiveDetailActivity.this));
                        new BackDataTask().execute();
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
            }
        });
        Button backBtn = (Button) findViewById(R.id.btn_taxi_return_a);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speech is stopped before finishing so the announcement does not keep playing
                // after the screen closes.
                stopSpeak();
                finish();
                System.gc();
            }
        });
        contactPassengersBtn = (Button) findViewById(R.id.contract_passanger);

        // Decoded once here and shared by every marker that DataTask and TwoDataTask add.
        taxi = BitmapDescriptorFactory
                .fromResource(R.drawable.taxi);
        taxi1 = BitmapDescriptorFactory
                .fromResource(R.drawable.taxi1);
        wave = BitmapDescriptorFactory.fromResource(R.drawable.wave1);

        mMapView = (MapView) findViewById(R.id.taxi_bmapView);
        mBaiduMap = mMapView.getMap();

        mMapViewTwo = (MapView) findViewById(R.id.taxi_two_bmapView);
        mBaiduMapTwo = mMapViewTwo.getMap();
        mapCloseBtn = (Button) findViewById(R.id.taxi_bmap_close_btn);
        jbBtn = (Button) findViewById(R.id.taxi_bmap_jb_btn);
        mapCloseTwoBtn = (Button) findViewById(R.id.taxi_two_bmap_close_btn);
        jbTwoBtn = (Button) findViewById(R.id.taxi_two_bmap_jb_btn);
    }

    /**
     * Chooses how to announce the notice. If external storage is mounted and /Taxi/<msgId>.amr
     * exists with nonzero length, the recording is prepared for playback. A text order also speaks
     * its text and plays the file once. A voice order speaks a short prompt, plays the file three
     * times, and disables the answer button until playback ends. Without the file only the text is
     * spoken. With no storage a toast is shown and nothing is spoken, so no close timer starts
     * from speech.
     */
    private void sound() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File speechFile = new File(Environment
                    .getExternalStorageDirectory()
                    + "/Taxi/" + getMsgId() + ".amr");
            // getExistBean loads the bean from the database only if it has not been cached yet.
            ContestBean bean = getExistBean();
            if (hasSpeechFile(speechFile)) {
                if (!isSpeechOrder(bean)) { // 文字单
                    // mPlayerCount is the number of plays still to make; the completion listener
                    // decrements it and replays while it is above one.
                    mPlayerCount = 1;
                    String content = MessageUtil.getSpeakerContent(bean.getTitle(), bean.getContent());
                    getApp().getSpeaker().speak(content, UTTERANCE_ID_CONTEST);
                } else { // 语音单
                    getApp().getSpeaker().speak("留言！留言！");
                    // With a count of 3, completion replays at 3→2 and again at 2→1, and at 1
                    // starts the close timer, which gives three plays in total.
                    mPlayerCount = 3;
                    // The answer button stays disabled until the completion listener or the
                    // prepare-failure branch re-enables it.
                    toliveBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.d));
                    toliveBtn.setText("语音播报完毕可应召");
                    toliveBtn.setEnabled(false);
                }
                soundLl.setVisibility(View.VISIBLE);

                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
                int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                mPlayer.setVolume(maxVolume, maxVolume);

                // If setting the source or preparing fails, the button is restored at once so the
                // driver can still answer without the recording.
                try {
                    mPlayer.setDataSource(speechFile.getPath());
                    mPlayer.prepare();
                } catch (Exception e) {
                    Log.e(TaxiApplication.class.getSimpleName(), "prepare speech file error", e);
                    toliveBtn.setEnabled(true);
                    toliveBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonup));
                    toliveBtn.setText("我应召");
                }
                mPlayer.setOnPreparedListener(new OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        if (isSpeechOrder(getExistBean())) { // 语音单
                            // Playback starts on this handler's thread. The TimerTask below runs
                            // on the Timer's own thread and only sends a message here.
                            Handler playHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    //当handler收到消息的时候开始播放语音
                                    stopSpeak();
                                    mPlayer.start();
                                    playIv.setImageResource(R.drawable.soundstop);
                                    playIv.setEnabled(true);
                                }
                            };

                            // Stored in fields so that onStop can cancel a pending delayed start.
                            endTask = new TimerTask() {
                                @Override
                                public void run() {
                                    //发送消息
                                    playHandler.sendEmptyMessage(1);
                                }
                            };
                            endTimer = new Timer();
                            // The recording starts 2000 ms after the prepared callback.
                            endTimer.schedule(endTask, 2000);
                        } else {
                            playIv.setEnabled(true);
                        }
                    }
                });
                // Runs after every play. It re-enables the answer button each time, restarts
                // playback while plays remain, and after the last play resets the icon and starts
                // the auto-close timer.
                mPlayer.setOnCompletionListener(new OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        toliveBtn.setEnabled(true);
                        toliveBtn.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.buttonup));
                        toliveBtn.setText("我应召");
                        if (mPlayerCount > 1) {
                            mPlayerCount--;
                            mPlayer.start();
                            playIv.setImageResource(R.drawable.soundstop);
                        } else {
                            playIv.setImageResource(R.drawable.soundstart);
                            startCloseTimer();
                        }
                    }
                });
            } else { // 文字单
                String content = MessageUtil.getSpeakerContent(bean.getTitle(), bean.getContent());
                getApp().getSpeaker().speak(content, UTTERANCE_ID_CONTEST);
            }
        } else {
            Toast.makeText(ToLiveDetailActivity.this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * endTask and endTimer hold the delayed voice-order start; mPlayerCount defaults to one play.
     */
    private TimerTask endTask;
    private Timer endTimer;
    private int mPlayerCount = 1;

    /**
     * A notice counts as a voice order when its latitude is null, empty, or parses below 0.0001.
     * For example, "0.0" gives a voice order and "31.2" gives a text order. A negative latitude
     * also counts as voice, and text that is not a number throws NumberFormatException from
     * Double.valueOf.
     */
    private boolean isSpeechOrder(ContestBean bean) {
        return bean.getLat() == null || "".equals(bean.getLat()) ||
                Double.valueOf(bean.getLat()) < 0.0001;
    }

    /**
     * A zero-length file counts as absent, so sound() falls back to speaking the text.
     */
    private boolean hasSpeechFile(File speechFile) {
        return speechFile != null && speechFile.exists() && speechFile.length() > 0;
    }

    /**
     * Sets button and panel visibility from the stored status. On success it shows order info plus
     * the contact, navigate and back-order buttons. On failure it shows info plus the supervise
     * button. For not-yet-answered and any other status it shows only answer and ignore. A null
     * bean leaves the view untouched.
     */
    private void changeView(ContestBean bean) {
        if (bean != null) {

            if (DBTaxi.ToLiveStatus.HAS_CONTEST_SUCCESS.equals(bean.getStatus())) {
                orderLl.setVisibility(View.VISIBLE);

                toliveBtn.setVisibility(View.GONE);
                ignoreBtn.setVisibility(View.GONE);

                contactPassengersBtn.setVisibility(View.VISIBLE);
                navigatorBtn.setVisibility(View.VISIBLE);

                orderTitleTv.setText(R.string.taxi_tolive_order_detail_title);
                orderContentTv.setText(bean.getInfor());
                superviseBtn.setVisibility(View.GONE);
                backOrderBtn.setVisibility(View.VISIBLE);
            } else if (DBTaxi.ToLiveStatus.HAS_CONTEST_FAIL.equals(bean.getStatus())) {
                orderLl.setVisibility(View.VISIBLE);

                toliveBtn.setVisibility(View.GONE);
                ignoreBtn.setVisibility(View.GONE);

                contactPassengersBtn.setVisibility(View.GONE);
                navigatorBtn.setVisibility(View.GONE);

                orderTitleTv.setText(R.string.taxi_tolive_order_detail_fail);
                orderContentTv.setText(bean.getInfor());
                superviseBtn.setVisibility(View.VISIBLE);
                backOrderBtn.setVisibility(View.GONE);
            } else if (DBTaxi.ToLiveStatus.NOT_CONTEST.equals(bean.getStatus())) {
                orderLl.setVisibility(View.GONE);

                toliveBtn.setVisibility(View.VISIBLE);
                ignoreBtn.setVisibility(View.VISIBLE);

                contactPassengersBtn.setVisibility(View.GONE);
                navigatorBtn.setVisibility(View.GONE);

                superviseBtn.setVisibility(View.GONE);
                backOrderBtn.setVisibility(View.GONE);
            } else {
                orderLl.setVisibility(View.GONE);

                toliveBtn.setVisibility(View.VISIBLE);
                ignoreBtn.setVisibility(View.VISIBLE);

                contactPassengersBtn.setVisibility(View.GONE);
                navigatorBtn.setVisibility(View.GONE);

                superviseBtn.setVisibility(View.GONE);
                backOrderBtn.setVisibility(View.GONE);
            }


            statusTv.setText(getString(R.string.tolive_status) + bean.getStatus());
            // changeTime turns a null time into a zero-filled placeholder instead of failing.
            timeTv.setText(getString(R.string.tolive_time) + changeTime(bean.getTime()));
            titleTv.setText(getString(R.string.tolive_title) + bean.getTitle());
            // A null content shows as empty text; other content is trimmed.
            contentTv.setText(bean.getContent() == null ? "" : bean.getContent().trim());
        }
    }

    /**
     * 创建一个view来显示InfoWindow
     *
     * @param title
     * @param position
     */
    private void addPop(String title, LatLng position) {
        LinearLayout popLl = new LinearLayout(this);
        LayoutParams mParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mParam.gravity = Gravity.CENTER;
        popLl.setBackgroundResource(R.drawable.popup);
        popLl.setLayoutParams(mParam);
        button = new Button(this);
        button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        button.setBackgroundDrawable(getResources().getDrawable(R.drawable.taxi_alpha_color));
        button.setTextColor(getResources().getColor(R.color.black));
        // The button is stored in a field and replaced on each call, so only the latest popup's
        // button is referenced.
        button.setText(title.split("@")[0]);
        button.setTextSize(16); // 字体大小

        ImageButton phoneBtn = new ImageButton(this);
        // The phone button is a fixed 120 by 120 pixel square, centred in the popup row.
        LayoutParams phoneParam = new LinearLayout.LayoutParams(120, 120);
        phoneParam.gravity = Gravity.CENTER;
        phoneBtn.setLayoutParams(phoneParam);
        phoneBtn.setBackgroundResource(R.drawable.phone);
        popLl.addView(button);
        if (title.split("@").length > 1) {
            popLl.addView(phoneBtn);
        }

        // Built with a y offset of -30 above the marker position. The caller shows it with
        // showInfoWindow on the map that was tapped.
        mInfoWindow = new InfoWindow(popLl, position, -30);

        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splits the title again when tapped, so the number dialled is the second "@"
                // piece of this marker's title.
                call(title.split("@")[1]);
            }
        });
    }

    /**
     * Attaches click behaviour to every control bound in loadView. It must run after loadView and
     * before the user can interact.
     */
    private void addListener() {
        playIv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Pause followed by seekTo(0) acts as a stop, so the next tap replays the
                // recording from the start. Starting playback also silences speech.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    mPlayer.seekTo(0);
                    playIv.setImageResource(R.drawable.soundstart);
                } else {
                    mPlayer.start();
                    playIv.setImageResource(R.drawable.soundstop);
                    stopSpeak();
                }
                playIv.invalidate();
            }
        });
        // Closing the supervise map brings back the scroll content, button group and title.
        mapCloseBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mapRL.setVisibility(View.GONE);
                contentSc.setVisibility(View.VISIBLE);
                btnGroupLL.setVisibility(View.VISIBLE);
                titleRl.setVisibility(View.VISIBLE);
            }
        });

        jbBtn.setOnClickListener(new OnClickListener() { // 详情页面的 布局
            public void onClick(View v) {
                new AlertDialog.Builder(ToLiveDetailActivity.this).setTitle("提示").setMessage("提示：您确定投诉成功抢单司机？一旦确定提交，将不能撤销，请配合公司后续核实。")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new JBDataTask().execute(); // 投诉司机
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
            }
        });
        mapCloseTwoBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                twoMapRl.setVisibility(View.GONE);
                contentSc.setVisibility(View.VISIBLE);
                btnGroupLL.setVisibility(View.VISIBLE);
                titleRl.setVisibility(View.VISIBLE);
            }
        });
        // Sends a second-round answer through toLive(true) and returns to the detail layout; the
        // result arrives later through onReceive.
        jbTwoBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                stopSpeak();
                toLive(true);
                twoMapRl.setVisibility(View.GONE);
                contentSc.setVisibility(View.VISIBLE);
                btnGroupLL.setVisibility(View.VISIBLE);
                titleRl.setVisibility(View.VISIBLE);
            }
        });
        toliveBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                stopSpeak();
                toLive(false);
            }
        });
        ignoreBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                stopSpeak();
                // Only a positive answer changes anything. The status text, the stored status
                // HAS_IGNORE and finish() run together in one posted runnable.
                DialogUtil.confirm(ToLiveDetailActivity.this, "您确认忽略当前消息吗?", new Confirm() {
                    public void confirm(boolean yes) {
                        if (yes) {
                            handler.post(new Runnable() {
                                public void run() {
                                    statusTv.setText(getString(R.string.tolive_status) + "已忽略");
                                    getApp().getDbtaxi().updateContestStatus(getMsgId(), DBTaxi.ToLiveStatus.HAS_IGNORE);
                                    finish();
                                    System.gc();
                                }
                            });
                        }
                    }
                });
            }
        });
        navigatorBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSpeak();
                // The driver's last position is read as strings from the "location" preferences.
                // An empty value for either coordinate means the position is not known yet.
                SharedPreferences pre = getSharedPreferences("location",
                        MODE_PRIVATE);
                String startLat = pre.getString("locLat", "");
                String startLng = pre.getString("locLng", "");
                ContestBean bean = getExistBean();
                if ("".equals(startLat) || "".equals(startLng)) {
                    Toast
                            .makeText(ToLiveDetailActivity.this, "暂时无法确定您的位置，请稍后再试",
                                    Toast.LENGTH_LONG).show();
                } else if (bean.getLat() == null || bean.getLng() == null
                        || "".equals(bean.getLat()) || "".equals(bean.getLng())) {
                    Toast.makeText(ToLiveDetailActivity.this, "暂时无法确定乘客位置，请稍后再试",
                            Toast.LENGTH_LONG).show();
                } else {
                    // All four strings are parsed with Double.valueOf; text that is not a number
                    // throws NumberFormatException.
                    NaviUtil.launchNavigator(ToLiveDetailActivity.this, Double
                            .valueOf(startLat), Double.valueOf(startLng), Double
                            .valueOf(bean.getLat()), Double.valueOf(bean.getLng()));
                }
            }
        });
        superviseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip is shown while DataTask runs. DataTask hides it on success or replaces
                // its text on failure.
                tipLL.setVisibility(View.VISIBLE);

                new DataTask().execute(); // 监督司机
            }
        });

        // A single builder is shared by every tap; each tap replaces its title and items before
        // showing it again.
        AlertDialog.Builder builder = new Builder(this);
        contactPassengersBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final ContestBean bean = getExistBean();
                // The phones string is "phone,tel" as stored by processResponse. String.split
                // drops trailing empty strings, so "139," gives one entry and dials it directly.
                // ",0571" gives an empty first entry and dials the second. "139,0571" offers a
                // choice between both.
                final String[] phones = bean.getPhones().split(",");
                if (phones.length == 1) {
                    call(phones[0]);
                } else if (phones[0] != "" && !phones[0].equals("")) {
                    builder.setTitle("请选择乘客的电话");
                    String mobileItem = "手 机 号  ：" + phones[0];
                    String telItem = "固定电话：" + phones[1];
                    String[] items = {mobileItem, telItem};
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    call(phones[0]);
                                    break;
                                case 1:
                                    call(phones[1]);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    builder.show();
                } else {
                    call(phones[1]);
                }
            }
        });
    }

    /**
     * Cancels any pending auto-close so the screen stays open while the answer is pending. It
     * builds a Contest from this terminal's phone number and the notice id, then sends it. The id
     * must be numeric, or Long.parseLong throws. The twice flag is set only for a second-round
     * answer. processResponse later matches the reply to this notice by id.
     */
    private void toLive(boolean two) {
        if (autoCloseTimer != null) {
            autoCloseTimer.cancel();
        }
        Contest con = new Contest();
        con.setFromTerminalCode(getApp().getPhoneNo());
        String msgId = getMsgId();
        con.setId(Long.parseLong(msgId));
        if (two) {
            con.setTwice(two);
        }
        getApp().sendRequest(con);
        // The waiting view is started after the request is handed off and is stopped in
        // processResponse or on the second-round response.
        waitingView.start(this, getApp().doRemoteBefore(this));
    }

    /**
     * getIntent() still returns the intent this screen was created with, so the current notice
     * stays shown. For a new-message screen, a notice with a different id only triggers a spoken
     * prompt pointing the driver to the list.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isNewMessage() && !getMsgId().equals(intent.getStringExtra(TOLIVE_MSG_ID))) {
            stopSpeak();
            getApp().getSpeaker().speak("您收到一条新的召车通知！请到通知栏或召车信息列表查看。");
        }
    }

    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Reloads the notice from the database on every start, which refreshes the cached bean and the
     * layout for the current status.
     */
    protected void onStart() {
        super.onStart();
        ContestBean bean = getBean();
        changeView(bean);
    }

    private Timer autoCloseTimer = null;
    /**
     * 15 * 1000 = 15000 ms between the end of the announcement and the automatic close.
     */
    public static final int TIMER_CLOSE_DURATION = 15 * 1000;

    /**
     * Only screens opened for a new message close themselves. Any earlier timer is cancelled
     * first, so repeated calls restart the 15-second count rather than stacking. The finish call
     * runs on the Timer's thread.
     */
    private void startCloseTimer() {
        if (this.isNewMessage()) {
            if (autoCloseTimer != null) {
                autoCloseTimer.cancel();
            }
            autoCloseTimer = new Timer();
            TimerTask autoCloseTask = new TimerTask() {
                public void run() {
                    ToLiveDetailActivity.this.finish();
                    Log.d(ToLiveDetailActivity.class.getSimpleName(),
                            "Auto close activity");
                }
            };
            autoCloseTimer.schedule(autoCloseTask, TIMER_CLOSE_DURATION);
        }
    }

    /**
     * Any stop ends this screen. Speech, the delayed voice start and the auto-close timer are
     * cancelled, and the player is released before finish() is called.
     */
    protected void onStop() {
        super.onStop();
        stopSpeak();
        if (endTask != null) {
            endTask.cancel();
        }
        if (endTimer != null) {
            endTimer.cancel();
        }
        if (autoCloseTimer != null) {
            autoCloseTimer.cancel();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        finish();
        System.gc();
    }

    /**
     * Day key in "yyyy/MM/dd" form, used by processResponse to reset the daily order count when
     * the date changes.
     */
    private SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Removes this screen from the application's list and restores the default receive listener
     * before destroying both map views.
     */
    protected void onDestroy() {
        getApp().removeActivity(this);
        getApp().restoreDefaultListener();
        mMapView.onDestroy();
        mMapViewTwo.onDestroy();
        super.onDestroy();
    }

    /**
     * Only the utterance tagged ID_CONTEST starts the close timer; the short prompts spoken
     * without an id do not.
     */
    private SpeechSynthesizerListener speechSynthesizerListener = new SpeechSynthesizerAdapter() {
        @Override
        public void onSpeechFinish(String id) {
            if (UTTERANCE_ID_CONTEST.equals(id)) {
                startCloseTimer();
            }
        }
    };

    /**
     * Intent extra keys: the server order id used in HTTP queries, the local notice id used for
     * database lookups, and the flag marking a newly arrived notice.
     */
    public static final String ORDER_ID = "order_id";
    public static final String TOLIVE_MSG_ID = "tolive_msgId";
    public static final String NEW_MESSAGE = "new_message";

    public static final String UTTERANCE_ID_CONTEST = "ID_CONTEST";

    /**
     * Dispatches on the pushed type. ContestResponse goes to processResponse. A
     * TwoTimeContestResponse for this notice switches to the second-round layout and stops the
     * waiting view, and any such response pauses the player. A TwoTimeContest switches layouts and
     * fetches the second-round drivers without checking the notice id.
     */
    public void onReceive(IToTerminalData data) {

        if (data instanceof ContestResponse) { // 司机是否接单
            processResponse((ContestResponse) data);
        } else if (data instanceof TwoTimeContestResponse) { // 第二次 应召 终端 司机
            TwoTimeContestResponse ttcr = (TwoTimeContestResponse) data;
            if (ttcr.getNoitceId().equals(getMsgId())) {
                twoMapRl.setVisibility(View.VISIBLE);
                contentSc.setVisibility(View.GONE);
                btnGroupLL.setVisibility(View.GONE);
                titleRl.setVisibility(View.GONE);
                waitingView.stop();
            }
            if (mPlayer != null) {
                mPlayer.pause();
            }
        } else if (data instanceof TwoTimeContest) { // 第二次 应召 服务器 司机
            twoMapRl.setVisibility(View.VISIBLE);
            contentSc.setVisibility(View.GONE);
            btnGroupLL.setVisibility(View.GONE);
            titleRl.setVisibility(View.GONE);
            new TwoDataTask().execute(); // 请求第二次应召的司机
        }

    }

    /**
     * Cache of the current notice; getBean always refreshes it and getExistBean reuses it.
     */
    private ContestBean contestBean;

    private ContestBean getBean() {
        String msgId = getMsgId();
        contestBean = getApp().getDbtaxi().getMessage(msgId);
        return contestBean;
    }

    private ContestBean getExistBean() {
        return contestBean == null ? getBean() : contestBean;
    }

    private String getMsgId() {
        return getIntent().getStringExtra(TOLIVE_MSG_ID);
    }

    /**
     * Returns 0 when the intent carries no order id, and that 0 is then used in the HTTP query
     * strings.
     */
    private Long getOrderId() {
        return getIntent().getLongExtra(ORDER_ID, 0L);
    }

    /**
     * False unless the launcher set the flag; it gates both the auto-close timer and the
     * new-notice prompt.
     */
    private boolean isNewMessage() {
        return getIntent().getBooleanExtra(NEW_MESSAGE, false);
    }

    private void stopSpeak() {
        getApp().getSpeaker().stop();
    }

    /**
     * Creates a formatter per call. A null time yields the fixed zero string rather than an
     * exception.
     */
    private static final String changeTime(Date timestamp) {
        if (timestamp == null) {
            return "0000-00-00 00:00:00";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA);
        return sdf.format(timestamp);
    }

    /**
     * Responses for other notices are ignored, so a late reply cannot change this screen. On
     * success it stores the status, the info text and the "phone,tel" pair, refreshes the layout,
     * and counts the order for today. On failure it stores the error text for the result code with
     * an empty phone list.
     */
    private void processResponse(ContestResponse response) {
        String noticeId = response.getNoitceId();
        final String msgId = getMsgId();
        if (noticeId != null && noticeId.equals(msgId)) {
            waitingView.stop();
            handler.post(new Runnable() {
                public void run() {
                    if (response.isSuccess()) {
                        getApp().getDbtaxi().updateContestStatus(msgId,
                                DBTaxi.ToLiveStatus.HAS_CONTEST_SUCCESS);
                        String phones = response.getPhone() + ","
                                + response.getTel();
                        getApp().getDbtaxi().updateResult(msgId,
                                response.getInfo(), phones);
                        ContestBean bean = getBean();
                        changeView(bean);
                        // Daily counter example: if the stored day equals today and the stored
                        // count is 4, it writes 5. If the day differs, it stores today's day and
                        // writes 1.
                        SharedPreferences orderCountSP = ConfigUtil
                                .getOrderCount(ToLiveDetailActivity.this);
                        String day = orderCountSP.getString("day", "");
                        int orderCount = 1;
                        if (sdfDay.format(new Date()).equals(day)) {
                            orderCount += orderCountSP.getInt("orderCount", 0);
                        } else {
                            orderCountSP.edit().putString("day",
                                    sdfDay.format(new Date())).commit();
                        }
                        orderCountSP.edit().putInt("orderCount", orderCount)
                                .commit();
                    } else {
                        getApp().getDbtaxi().updateContestStatus(msgId,
                                DBTaxi.ToLiveStatus.HAS_CONTEST_FAIL);
                        getApp().getDbtaxi().updateResult(msgId,
                                ResponseError.getMessage(response.getResultStatus()),"");
                        ContestBean bean = getBean();
                        changeView(bean);
                    }
                }
            });
        }
    }

    /**
     * Remembers the number, then places the call through ACTION_CALL with a result request so
     * onActivityResult can react to a cancellation.
     */
    private void call(String phone) {
        this.phone = phone;
        Intent intentCall = new Intent(Intent.ACTION_CALL);
        Uri uri = Uri.parse("tel:" + phone);
        intentCall.setData(uri);
        this.startActivityForResult(intentCall, REQUEST_CODE_CALL);
    }

    /**
     * If the direct call comes back cancelled, the dialer opens with the same number prefilled so
     * the driver can dial by hand.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CALL && resultCode == RESULT_CANCELED) {
            Intent intentDial = new Intent(Intent.ACTION_DIAL);
            Uri uri = Uri.parse("tel:" + phone);
            intentDial.setData(uri);
            startActivity(intentDial);
        }
    }

    /**
     * Fetches the match info for this order for the supervise map. A null result, a status other
     * than "SUCCESS", or a JSON error shows the retry tip instead of the map.
     */
    private class DataTask extends AsyncTask<Object, Object, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                tipTv.setText(R.string.taxi_supervise_tip_r_tv);
                tipLL.setVisibility(View.VISIBLE);
            } else {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getString("status").equals("SUCCESS")) {
                        // A null or missing id card is stored as an empty string, so the complaint
                        // always sends a value after a successful fetch.
                        driverIDCard = jo.isNull("driverIDCard") ? "" : jo.getString("driverIDCard"); // 司机身份证

                        // Clearing first keeps repeated supervise taps from stacking duplicate
                        // markers and circles.
                        mBaiduMap.clear();
                        mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // The passenger marker is titled "people" and opens no popup;
                                // every other marker shows its popup, and all taps are consumed.
                                if (!"people".equals(marker.getTitle())) {
                                    String title = marker.getTitle();
                                    LatLng position = marker.getPosition();
                                    addPop(title, position);
                                    mBaiduMap.showInfoWindow(mInfoWindow);
                                }
                                return true;
                            }
                        });
                        // Any touch on the map hides the open popup.
                        mBaiduMap.setOnMapTouchListener(new OnMapTouchListener() {
                            @Override
                            public void onTouch(MotionEvent event) {
                                mBaiduMap.hideInfoWindow();
                            }
                        });
                        // 添加覆盖物
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.CHINA);
                        LatLng point = new LatLng(jo.getDouble("lat"), jo.getDouble("lng"));
                        // The title is the vehicle number, a newline and the formatted successTime
                        // in milliseconds, with "@phone" appended when present so that addPop can
                        // offer a call button.
                        String title = jo.getString("vehicleNo") + "\n" + sdf.format(jo.getLong("successTime"));
                        if (!jo.isNull("driverPhone")) {
                            title += ("@" + jo.getString("driverPhone")); // 司机电话，拨打电话用
                        }

                        // zIndex values put the passenger (9) above the successful driver (8) and
                        // the others (7).
                        OverlayOptions oo = new MarkerOptions().position(point).icon(taxi1).anchor(0.5f, 0.5f).title(title).zIndex(8);
                        mBaiduMap.addOverlay(oo);
                        LatLng centerP = point;

                        String lat = getExistBean().getLat();
                        String lng = getExistBean().getLng();
                        // A passenger marker is added only when the latitude is not null, not
                        // empty and not "0.0". In that case the map and the rings centre on the
                        // passenger instead of the successful driver. The longitude is not checked
                        // separately.
                        if (lat != null && !"".equals(lat) && !"0.0".equals(lat)) { // 有乘客位置时添加乘客覆盖物
                            LatLng pointP = new LatLng(Double.valueOf(lat),
                                    Double.valueOf(lng));
                            OverlayOptions ooP = new MarkerOptions().position(pointP).icon(wave).zIndex(9).anchor(0.5f, 0.5f).title("people");
                            mBaiduMap.addOverlay(ooP);
                            centerP = pointP;
                        }
                        // 更新地图状态
                        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(14.5f).target(centerP).build());
                        mBaiduMap.setMapStatus(msu);

                        // 添加圆形
                        OverlayOptions ooCircle = new CircleOptions().fillColor(0x000000FF).center(centerP).stroke(new Stroke(5, getResources().getColor(R.color.red))).radius(1000);
                        mBaiduMap.addOverlay(ooCircle);

                        ooCircle = new CircleOptions().fillColor(0x000000FF).center(centerP).stroke(new Stroke(5, getResources().getColor(R.color.red))).radius(2000);
                        mBaiduMap.addOverlay(ooCircle);

                        ooCircle = new CircleOptions().fillColor(0x000000FF).center(centerP).stroke(new Stroke(5, getResources().getColor(R.color.red))).radius(3000);
                        mBaiduMap.addOverlay(ooCircle);

                        // The "others" array is required. If it is missing, a JSONException sends
                        // control to the catch block, which shows the tip, although markers added
                        // before that point remain.
                        JSONArray array = jo.getJSONArray("others");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject joN = array.getJSONObject(i);
                            LatLng pointN = new LatLng(joN.getDouble("lat"),
                                    joN.getDouble("lng"));

                            // Other drivers' markers use answerTime rather than successTime, with
                            // the same optional "@phone" suffix.
                            String otherTitle = joN.getString("vehicleNo") + "\n" + sdf.format(joN.getLong("answerTime"));
                            if (!joN.isNull("driverPhone")) { // 司机电话，拨打电话用
                                otherTitle += ("@" + joN.getString("driverPhone"));
                            }

                            OverlayOptions ooN = new MarkerOptions().position(pointN)
                                    .icon(taxi).anchor(0.5f, 0.5f).title(otherTitle).zIndex(7);
                            mBaiduMap.addOverlay(ooN);
                        }

                        // On success the map replaces the detail layout until the close button
                        // restores it.
                        mapRL.setVisibility(View.VISIBLE);

                        tipLL.setVisibility(View.GONE);
                        contentSc.setVisibility(View.GONE);
                        btnGroupLL.setVisibility(View.GONE); // 按钮组
                        titleRl.setVisibility(View.GONE); // 标题

                    } else {
                        tipTv.setText(R.string.taxi_supervise_tip_r_tv);
                        tipLL.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tipTv.setText(R.string.taxi_supervise_tip_r_tv);
                    tipLL.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(Object... arg) {
            JSONObject jo = new JSONObject();
            String result = HttpUtil.getHttpPostResultForUrl("http://" + AppConfig.getInstance().getHost()
                    + "/taxi-call/AudioOrderCtrl/getOrderMatchInfo.do?orderId="
                    + getOrderId(), jo.toString());
            return result;
        }
    }

    /**
     * Sends the order id, this terminal's phone number and the stored driver id card. Any response
     * containing "SUCCESS" counts as success for the toast.
     */
    private class JBDataTask extends AsyncTask<Object, Object, String> { // 司机举报

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Toast.makeText(ToLiveDetailActivity.this, result != null && result.contains("SUCCESS") ? "投诉成功" : "投诉失败", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(Object... arg) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("orderId", getOrderId());
                jo.put("terminalCode", getApp().getPhoneNo());
                jo.put("driverIDCard", driverIDCard);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = HttpUtil.getHttpPostResultForUrl("http://" + AppConfig.getInstance().getHost()
                    + "/taxi-call/TelOrderComplaintCtrl/addComp.do", jo.toString());
            return result;
        }
    }

    /**
     * Fetches all second-round drivers for this order. A null result or a JSON error hides the map
     * and restores the detail layout with the failure tip. Otherwise it reveals the map controls
     * and adds one marker per entry.
     */
    private class TwoDataTask extends AsyncTask<Object, Object, String> { // 应召司机

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                twoMapRl.setVisibility(View.GONE);
                tipTv.setText(R.string.taxi_fail_tip_w_tv);
                tipLL.setVisibility(View.VISIBLE);

                contentSc.setVisibility(View.VISIBLE);
                btnGroupLL.setVisibility(View.VISIBLE);
                titleRl.setVisibility(View.VISIBLE);
            } else {
                twoTipTv.setVisibility(View.GONE);
                mMapViewTwo.setVisibility(View.VISIBLE);
                jbTwoBtn.setVisibility(View.VISIBLE);
                mapCloseTwoBtn.setVisibility(View.VISIBLE);
                try {
                    JSONObject jo = new JSONObject(result);

                    // Every marker opens a popup. Titles here are bare vehicle numbers without
                    // "@", so the popup has no phone button.
                    mBaiduMapTwo.setOnMarkerClickListener(new OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            String title = marker.getTitle();
                            LatLng position = marker.getPosition();
                            addPop(title, position);
                            mBaiduMapTwo.showInfoWindow(mInfoWindow);
                            return true;
                        }
                    });
                    mBaiduMapTwo.setOnMapTouchListener(new OnMapTouchListener() {
                        @Override
                        public void onTouch(MotionEvent event) {
                            mBaiduMapTwo.hideInfoWindow();
                        }
                    });
                    // 添加覆盖物
                    LatLng centerP = null;
                    JSONArray array = jo.getJSONArray("others");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject joN = array.getJSONObject(i);
                        LatLng pointN = new LatLng(joN.getDouble("lat"),
                                joN.getDouble("lng"));
                        String otherTitle = joN.getString("vehicleNo");
                        BitmapDescriptor icon = taxi;
                        // The entry whose terminalCode equals this device's phone number gets the
                        // taxi1 icon and becomes the map centre.
                        if (getApp().getPhoneNo().equals(joN.getString("terminalCode"))) {
                            icon = taxi1;
                            centerP = pointN;
                        }

                        OverlayOptions ooN = new MarkerOptions().position(pointN)
                                .icon(icon).anchor(0.5f, 0.5f).title(otherTitle).zIndex(7);
                        mBaiduMapTwo.addOverlay(ooN);
                    }
                    // 更新地图状态
                    MapStatus ms = new MapStatus.Builder().zoom(15.5f).target(centerP).build();
                    MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(ms);
                    mBaiduMapTwo.setMapStatus(msu);

                } catch (JSONException e) {
                    e.printStackTrace();
                    twoMapRl.setVisibility(View.GONE);
                    tipTv.setText(R.string.taxi_fail_tip_w_tv);
                    tipLL.setVisibility(View.VISIBLE);

                    contentSc.setVisibility(View.VISIBLE);
                    btnGroupLL.setVisibility(View.VISIBLE);
                    titleRl.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(Object... arg) {
            JSONObject jo = new JSONObject();
            String result = HttpUtil.getHttpPostResultForUrl("http://" + AppConfig.getInstance().getHost()
                    + "/taxi-call/AudioOrderCtrl/getOrderMatchingInfo.do?orderId="
                    + getOrderId(), jo.toString());
            return result;
        }
    }

    /**
     * Asks the server to cancel the order. A response containing lowercase "success" marks the
     * notice failed with the DATA_IS_OVERDUE message and refreshes the layout.
     */
    private class BackDataTask extends AsyncTask<Object, Object, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.contains("success")) {
                result = "操作成功";
                getApp().getDbtaxi().updateContestStatus(getMsgId(),
                        DBTaxi.ToLiveStatus.HAS_CONTEST_FAIL);
                getApp().getDbtaxi().updateResult(getMsgId(),
                        ResponseError.getMessage(ResponseError.DATA_IS_OVERDUE),"");
                ContestBean bean = getBean();
                changeView(bean);
            }
            waitingView.stop();
            // After a success the toast shows the replaced confirmation text; otherwise it shows
            // the raw server response.
            Toast.makeText(ToLiveDetailActivity.this, result, Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(Object... arg) {
            JSONObject jo = new JSONObject();
            String result = HttpUtil.getHttpPostResultForUrl("http://" + AppConfig.getInstance().getHost()
                    + "/taxi-call/AskServiceCtrl/cancelOrder.do?orderId="
                    + getOrderId(), jo.toString());
            return result;
        }
    }

}
