/*
 * Builds, but does not show, a full-width popup from the photo layout. Take-photo and pick-photo
 * share the caller's listener, which must tell them apart by view ID, and cancel only dismisses.
 * The caller shows it, e.g. with showAtLocation.
 */
package com.zendedor.taxi.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zendedor.taxi.R;

/**
 * 选择照片的弹出窗口：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_photo, null);
		// 拍照和相册交给调用者处理
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes touch and key input, including the back key that dismisses
		// it.
		setFocusable(true);
		// 有背景时点击窗口外部可关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
