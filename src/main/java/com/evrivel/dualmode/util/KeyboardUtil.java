/*
 * Drives an on-screen VIN keyboard for one EditText. The constructor loads keyboard_vin into the
 * keyboard_view found in the activity and routes key events to the listener, which edits the text
 * at the cursor. showKeyboard reveals the view; the Done key hides it and then notifies the
 * optional OnFinishKeyCodeListener. Only onKey does any work.
 */
package com.evrivel.dualmode.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.bravovex.R;

/**
 * 车架号（VIN）自定义键盘：数字、字母、删除、完成
 */
public class KeyboardUtil {

	private KeyboardView keyboardView;
	private Keyboard keyboard;
	private EditText ed;
	private OnFinishKeyCodeListener onFinishKeyCodeListener;

	/**
	 * The activity's layout must already contain keyboard_view. The listener field is assigned
	 * before this body runs, because field initializers run first, so it is not null here.
	 */
	public KeyboardUtil(Activity act, Context ctx, EditText edit) {
		this.ed = edit;
		keyboard = new Keyboard(ctx, R.xml.keyboard_vin);
		keyboardView = act.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
	}

	private OnKeyboardActionListener listener = new OnKeyboardActionListener() {
		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = ed.getText();
			int start = ed.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_DELETE) {// 删除
				if (editable.length() > 0 && start > 0) {
					// Removes the character just before the cursor; at the start of the text
					// nothing happens.
					editable.delete(start - 1, start);
				}
			} else if (primaryCode == Keyboard.KEYCODE_DONE) {// 完成
				hideKeyboard();
				if (onFinishKeyCodeListener != null) {
					onFinishKeyCodeListener.onFinishKeyClick();
				}
			} else {
				// Every other key code is inserted at the cursor as the character with that code,
				// for example 65 inserts "A".
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}
	};

	public void showKeyboard() {
		if (keyboardView.getVisibility() != View.VISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	private void hideKeyboard() {
		if (keyboardView.getVisibility() == View.VISIBLE) {
			keyboardView.setVisibility(View.GONE);
		}
	}

	public void setOnFinishKeyCodeListener(OnFinishKeyCodeListener onFinishKeyCodeListener) {
		this.onFinishKeyCodeListener = onFinishKeyCodeListener;
	}

	public interface OnFinishKeyCodeListener {
		void onFinishKeyClick();
	}
}
