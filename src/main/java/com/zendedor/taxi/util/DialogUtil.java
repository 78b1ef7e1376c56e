/*
 * Wraps a modal confirm dialog: OK reports true and Cancel reports false through the caller's
 * Confirm. Because the dialog is not cancelable, neither the back key nor a touch outside closes
 * it.
 */
package com.zendedor.taxi.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zendedor.taxi.R;

/**
 * 确认对话框
 */
public class DialogUtil {

	/** 对话框的回答 */
	public interface Confirm {
		void confirm(boolean yes);
	}

	/**
	 * 弹出“确定/取消”对话框，选择结果交给confirm
	 */
	public static void confirm(Context context, String message, final Confirm confirm) {
		// The title comes from a string resource, while the two button labels are fixed text.
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.taxi_all_view_title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirm.confirm(true);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirm.confirm(false);
					}
				})
				.setCancelable(false)
				.show();
	}
}
