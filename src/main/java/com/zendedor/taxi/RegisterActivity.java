/*
 * Runs driver sign-up: the phone number is checked and locked first, then a card photo is taken or
 * picked, cropped and saved, and the form is validated field by field before a remote request is
 * started. The check button stores the number in the phone field, which submit later leaves as is.
 * The photo flow is a chain of activity results: camera or gallery leads to a crop request, and
 * the crop result shows the bitmap and writes it to a file. A waiting view starts on a valid
 * submit and stops when onReceive gets the server reply.
 */
package com.zendedor.taxi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendedor.server.base.IToTerminalData;
import com.zendedor.taxi.activity.NoDormantActivity;
import com.zendedor.taxi.client.ReceiveListener;
import com.zendedor.taxi.util.SelectPicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends NoDormantActivity implements ReceiveListener{

	private EditText phone_et, pass_et,name_et, company_et,carnum_et,drivernum_et,captcha_et;
	private TextView phone_tv;
	private ImageView card;
	private Button take_bt, submit_bt, check_bt;
	// client related
	private WaitingView waitingView;
	/**
	 * Values read from the form; phone is set only by the check button, and the other fields are
	 * set on each submit.
	 */
	private String phone, captcha, pass, name, company, carNum, driverNum;
	private String captchaRes;

	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
	 */
	private static final int PHOTOGRAPH = 1;// 拍照
	private static final int PHOTOGALLERY = 2; // 相册
	private static final int PHOTORESULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		((TaxiApplication)getApplication()).addStartedActivity(this);
		setContentView(R.layout.taxi_register);
		
		waitingView = new WaitingView();
				
		Button backBtn = (Button)this.findViewById(R.id.btn_taxi_return_a);
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// 返回
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
			}	
		});

		take_bt = (Button) this.findViewById(R.id.register_take);
		take_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built anew on each tap and kept in menuWindow, because itemsOnClick dismisses it
				// later.
				menuWindow = new SelectPicPopupWindow(RegisterActivity.this,itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation((View) RegisterActivity.this.findViewById(R.id.register_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
			}
		});

		card = (ImageView) this.findViewById(R.id.register_card);
		phone_et = (EditText) this.findViewById(R.id.register_phone_et);
		captcha_et = (EditText) this.findViewById(R.id.register_captcha_et);
		pass_et = (EditText) this.findViewById(R.id.register_pass_et);
		name_et = (EditText) this.findViewById(R.id.register_name_et);
		company_et = (EditText) this.findViewById(R.id.register_company_et);
		carnum_et = (EditText) this.findViewById(R.id.register_carnum_et);
		drivernum_et = (EditText) this.findViewById(R.id.register_drivernum_et);
		phone_tv = (TextView) this.findViewById(R.id.register_phone_tv);
		submit_bt = (Button) this.findViewById(R.id.register_submit);
		check_bt = (Button) this.findViewById(R.id.register_check_bt);
		check_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = phone_et.getText().toString();
				// Accepts 11 digits: a 13, 15 or 18 prefix group from the classes, then eight
				// digits; for example, 13912345678 passes and 14012345678 fails.
				Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
				Matcher m = p.matcher(phone);
				if(!m.matches()) {// 手机号不合要求
					Toast.makeText(RegisterActivity.this, R.string.phone_register, Toast.LENGTH_SHORT).show();
				} else {
					// After a valid number, the button and edit field are hidden and the number is
					// shown read-only, so it can't be edited later.
					check_bt.setVisibility(View.GONE);
					phone_et.setVisibility(View.GONE);
					phone_tv.setVisibility(View.VISIBLE);
					phone_tv.setText(phone_et.getText().toString());
				}
			}
		});


		submit_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				captcha = captcha_et.getText().toString();
				pass = pass_et.getText().toString();
				name = name_et.getText().toString();
				company = company_et.getText().toString();
				carNum = carnum_et.getText().toString();
				driverNum = drivernum_et.getText().toString();
				
				// Password rule: 6 to 12 characters, each a letter, digit or underscore; "ab_12"
				// has length 5 and is rejected.
				String regEx = "^[A-Za-z0-9_]+$";
				Pattern p = Pattern.compile(regEx);
				// Checks run in form order, and only the first failing field shows its toast; the
				// empty check comes first, so an empty entry never reaches the compare.
				if ("".equals(captcha) || !captcha.equals(captchaRes)) { // 验证码未输入或不对
					     Toast.makeText(RegisterActivity.this, R.string.captcha_register, Toast.LENGTH_LONG).show();
				} else if ("".equals(pass) || pass.length()>12 || pass.length()<6 || !p.matcher(pass).matches()) { // 密码不合要求
					     Toast.makeText(RegisterActivity.this, R.string.pass_register, Toast.LENGTH_LONG).show();
				} else if ("".equals(name) || name.length()>4) { // 姓名不合要求
					     Toast.makeText(RegisterActivity.this, R.string.name_register, Toast.LENGTH_LONG).show();
				} else if ("".equals(company) || company.length()>20) { // 公司信息不合要求
					     Toast.makeText(RegisterActivity.this, R.string.company_register, Toast.LENGTH_LONG).show();
				} else if ("".equals(carNum) || carNum.length()>15) { // 车牌号不合要求
					     Toast.makeText(RegisterActivity.this, R.string.carNum_register, Toast.LENGTH_LONG).show();
				} else if ("".equals(driverNum) || driverNum.length()>25) { // 司机证号不合要求
					     Toast.makeText(RegisterActivity.this, R.string.driverNum_register, Toast.LENGTH_LONG).show();
				} else {// 申请服务器资源
					// The value from doRemoteBefore is passed to the waiting view; onReceive stops
					// it when the reply arrives.
					waitingView.start(RegisterActivity.this, ((TaxiApplication)getApplication()).doRemoteBefore(RegisterActivity.this));
				}
			}
		});
	}

	/**
	 * Handles the popup buttons: it dismisses the popup first, then starts the camera or gallery
	 * with its own request code.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full photo to temp.jpg on external storage, and the
				// PHOTOGRAPH branch later reads that same path.
				i.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(i, PHOTOGRAPH);
				break;
			case R.id.btn_pick_photo:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOGALLERY);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set only when the take button shows the popup; itemsOnClick depends on it being set.
	 */
	private SelectPicPopupWindow menuWindow;
	
	/**
	 * Path of the cropped card image, written in the PHOTORESULT branch.
	 */
	private String cardPath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branch runs before the null check because a capture using EXTRA_OUTPUT may come
		// back with no data Intent. The crop starts only when the photo was taken.
		if (requestCode == PHOTOGRAPH && resultCode == RESULT_OK) {// 拍照
			File temp = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
			startPhotoZoom(Uri.fromFile(temp));
		}
		if (data == null) {
			return;
		}
		// 读取相册缩放图片
		if (requestCode == PHOTOGALLERY) {
			// A gallery pick returns the image URI in the data Intent, and it goes straight to
			// cropping.
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop returns its bitmap under the "data" extra, because startPhotoZoom sets
				// return-data.
				Bitmap photo = (Bitmap) extras.getParcelable("data");
				cardPath = Environment.getExternalStorageDirectory() + "/tempResult.jpg";
				
				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				int quality = 100;
				OutputStream stream = null;
				try {
					// Writes the cropped bitmap as a full-quality JPEG to tempResult.jpg,
					// replacing any earlier file.
					stream = new FileOutputStream(cardPath);
					photo.compress(format, quality, stream);
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// The bitmap is shown even if the file write failed, since the catch only logs.
				card.setImageBitmap(photo);
			}
		}
	}

	/**
	 * Requests a square 1:1 crop scaled to 200x200 pixels. The result comes back under
	 * PHOTORESULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 输出X方向的像素
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);// return-data为true时,会直接返回bitmap
		// The crop reply comes back through onActivityResult, where the PHOTORESULT branch handles
		// it.
		startActivityForResult(intent, PHOTORESULT);
	}


	@Override
	public void onReceive(IToTerminalData result) {
		
		// Stops the waiting view; the server result itself isn't read here.
		waitingView.stop();
	}

}
