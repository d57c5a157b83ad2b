/*
 * Wraps a CountDownTimer around a button. start disables the button, and each tick shows the
 * remaining whole seconds plus the suffix. On finish the button is re-enabled, gets back the text
 * captured at construction, and the optional listener is called.
 */
package com.telderex.sgztcm.qigong.common.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 按钮倒计时：倒计时期间按钮不可用，显示“剩余秒数+后缀”，结束后恢复原文字
 */
public class CountDownButtonHelper {

	public interface OnFinishListener {
		void finish();
	}

	private final Button button;
	private final CharSequence defaultText;
	private final CountDownTimer timer;
	private OnFinishListener listener;

	/**
	 * @param max 倒计时秒数
	 * @param interval 间隔秒数
	 */
	public CountDownButtonHelper(final Button button, final String suffix, int max, int interval) {
		this.button = button;
		this.defaultText = button.getText();
		timer = new CountDownTimer(max * 1000L, interval * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up, so 4200 ms left shows as 5 and the label never reads 0 before
				// onFinish runs.
				button.setText((millisUntilFinished + 999) / 1000 + "秒" + suffix);
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
				button.setText(defaultText);
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public void start() {
		button.setEnabled(false);
		timer.start();
	}
}
