/*
 * Builds dialogs for the app: a plain, title-less, semi-transparent centred Dialog, a two-button
 * message dialog built on it from R.layout.dialog_message, a ProgressDialog and an AlertDialog.
 * The progress and alert dialogs are kept in static fields so dismissDialog can close them later
 * without the caller holding a reference. Each show call overwrites its field, so dismissDialog
 * reaches only the most recently shown dialog of each kind.
 */
package com.telderex.sgztcm.qigong.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;

/**
 * 对话框工具类
 */
public class DialogUtil {
	private static ProgressDialog dialog;
	private static AlertDialog alertDialog;

	/**
	 * 创建一个无标题、半透明、居中显示的对话框
	 * 
	 * @param context
	 */
	public static Dialog createDialog(Context context) {
		// 创建对象
		Dialog dialog = new Dialog(context);

		Window window = dialog.getWindow();

		// The no-title feature must be requested before any content is set, which is why
		// getMessageDialog calls setContentView only after createDialog returns.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// 获取窗口属性
		WindowManager.LayoutParams params = window.getAttributes();
		// 修改透明度
		params.alpha = 0.8f;
		// 修改显示位置
		params.gravity = Gravity.CENTER;
		// 窗口属性更改
		window.setAttributes(params);
		// 点击外部可关闭
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * 获取一个显示消息的Dialog
	 * 
	 * @param pContext
	 *            上下文
	 * @param pTitle
	 *            标题
	 * @param pMessage
	 *            消息内容（可为空）
	 * @param pConfirmString
	 *            确定按钮的文字
	 * @param pCancelString
	 *            取消按钮的文字
	 * @param pConfirmListener
	 *            确定按钮的Click事件
	 * @param pCancelListener
	 *            取消按钮的Click事件
	 * @return
	 */
	public static Dialog getMessageDialog(Context pContext, String pTitle, String pMessage, String pConfirmString,
			String pCancelString, View.OnClickListener pConfirmListener, View.OnClickListener pCancelListener) {
		Dialog dialog = createDialog(pContext);
		View contentView = LayoutInflater.from(pContext).inflate(R.layout.dialog_message, null);
		((TextView) contentView.findViewById(R.id.tv_title)).setText(pTitle);
		// A null or empty message hides the message view entirely (GONE), so the layout takes no
		// space for it.
		if (TextUtils.isEmpty(pMessage)) {
			((TextView) contentView.findViewById(R.id.tv_message)).setVisibility(View.GONE);
		} else {
			((TextView) contentView.findViewById(R.id.tv_message)).setText(pMessage);
		}
		TextView btnConfirm = ((TextView) contentView.findViewById(R.id.tv_confirm));
		TextView btnCancel = ((TextView) contentView.findViewById(R.id.tv_cancel));
		// Empty or null button labels keep whatever text the layout already defines.
		if (!TextUtils.isEmpty(pConfirmString)) {
			btnConfirm.setText(pConfirmString);
		}
		if (!TextUtils.isEmpty(pCancelString)) {
			btnCancel.setText(pCancelString);
		}
		// Clicks go straight to the caller's listeners; nothing here dismisses the dialog, so a
		// listener must do that itself.
		btnConfirm.setOnClickListener(pConfirmListener);
		btnCancel.setOnClickListener(pCancelListener);
		dialog.setContentView(contentView);
		return dialog;
	}

	/**
	 * 显示弹出窗
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param cancelable
	 */
	public static void showDialog(Context context, String title, String msg, boolean cancelable) {
		// The previous progress dialog reference is replaced without being dismissed first.
		dialog = new ProgressDialog(context);
		dialog.setCancelable(cancelable);
		if (title != null) {
			dialog.setTitle(title);
		}
		if (msg != null) {
			dialog.setMessage(msg);
		}
		dialog.show();
	}

	/**
	 * 关闭弹出窗
	 */
	public static void dismissDialog() {
		// isShowing is checked so dismiss is called only on a dialog that is currently visible.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	/**
	 * 弹出alert框
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param cancelable
	 * @param listener
	 */
	public static void showAlertDialog(Context context, String title, String msg, boolean cancelable,
			DialogInterface.OnClickListener listener) {
		// The cancel button has no listener; an AlertDialog button still closes the dialog when
		// clicked, so it simply dismisses.
		alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton("确定", listener).setNegativeButton("取消", null).create();
		alertDialog.show();
	}
}
