/*
 * A field drawn as a rectangle with one Text child. The real text is kept in text, and displayText
 * shows the hint, the text itself, or stars for a password. When a touch is released on the UI
 * thread, an AlertDialog opens around an EditText configured from the stored limits and flags. On
 * confirm, the entered string goes back to the update thread through setText, and then the
 * optional listener is called.
 */
package com.symenix.entity.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.symenix.GameActivity;
import com.symenix.R;
import com.symenix.scene.BaseScene;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;

/**
 * A text field on the screen, such as a name or a search. The engine draws no caret and takes no
 * keys, so releasing a touch on the field opens Android's text input in a dialog; what is
 * confirmed there becomes the field's text on the update thread, and the confirm listener is told.
 * An empty field shows the hint in grey.
 */
public class InputText extends Rectangle {

	/**
	 * Called on the update thread after a confirmed entry has been stored.
	 */
	public interface OnConfirmListener {
		public void onConfirm();
	}

	private static final int TEXT_COLOR = 0xFF330504;
	private static final int HINT_COLOR = 0xFF8A7F70;

	private final GameActivity activity;
	private final Text displayText;
	/**
	 * Shown when the text is empty and also set as the EditText's hint; it must not be null, since
	 * its length sizes displayText.
	 */
	private final String hint;
	private final int maxLength;
	private final int maxLines;
	private final boolean singleLine;
	private final boolean password;
	private final int inputType;
	/**
	 * The real entry. For a password field displayText holds only stars of the same length.
	 */
	private String text;
	private OnConfirmListener confirmListener;

	public InputText(float pX, float pY, float pWidth, float pHeight, String text, String hint, int maxLength,
			int maxLines, Font font, BaseScene scene, boolean singleLine, boolean password, int inputType) {
		this(pX, pY, pWidth, pHeight, text, hint, maxLength, maxLines, font, scene, singleLine, password, inputType,
				true);
	}

	/**
	 * @param inputType
	 *            InputType flags added to plain text, 0 for none
	 * @param editable
	 *            false shows the text only, the field takes no touches
	 */
	public InputText(float pX, float pY, float pWidth, float pHeight, String text, String hint, int maxLength,
			int maxLines, Font font, BaseScene scene, boolean singleLine, boolean password, int inputType,
			boolean editable) {
		super(pX, pY, pWidth, pHeight, scene.getVbom());
		setColor(0xFFF3E3C3);
		this.activity = scene.getActivity();
		this.hint = hint;
		this.maxLength = maxLength;
		this.maxLines = maxLines;
		this.singleLine = singleLine;
		this.password = password;
		this.inputType = inputType;

		// displayText shows either the hint or the text, so its buffer is sized for the longer of
		// the two. For example, maxLength 12 with a 15-character hint reserves 15.
		displayText = new Text(pWidth * 0.5f, pHeight * 0.5f, font, "", Math.max(maxLength, hint.length()),
				scene.getVbom());
		attachChild(displayText);
		// Text must not be null, since setText calls isEmpty on it.
		setText(text);

		if (editable) {
			// A field that is never registered never reaches onAreaTouched, so it cannot open the
			// dialog.
			scene.registerTouchArea(this);
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		if (text.isEmpty()) {
			displayText.setText(hint);
			displayText.setColor(HINT_COLOR);
		} else {
			StringBuilder shown = new StringBuilder(text);
			// Each character becomes a star, so the masked form keeps the entry's length.
			if (password) {
				for (int i = 0; i < shown.length(); i++) {
					shown.setCharAt(i, '*');
				}
			}
			displayText.setText(shown);
			displayText.setColor(TEXT_COLOR);
		}
	}

	public void setConfirmListener(OnConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionUp()) {
			showInputDialog();
		}
		// True for every action, so no touch on the field passes to areas beneath it; only the
		// release opens the dialog.
		return true;
	}

	/**
	 * Android's dialogs and EditText are built on the UI thread.
	 */
	private void showInputDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText editText = new EditText(activity);
				// Starts from the current entry, so the user edits it rather than retyping it.
				editText.setText(text);
				editText.setHint(hint);
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
				editText.setSingleLine(singleLine);
				editText.setMaxLines(maxLines);
				// Plain text plus the caller's flags plus the password variation. For example,
				// inputType 0 with password gives TYPE_CLASS_TEXT combined with
				// TYPE_TEXT_VARIATION_PASSWORD.
				editText.setInputType(InputType.TYPE_CLASS_TEXT | inputType
						| (password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));

				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setView(editText);
				alert.setPositiveButton(activity.getText(R.string.common_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Read on the UI thread, where the EditText lives, then handed as a final
						// string to the update thread, where the engine's Text is changed.
						final String entered = editText.getText().toString();
						activity.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								setText(entered);
								if (confirmListener != null) {
									confirmListener.onConfirm();
								}
							}
						});
					}
				});
				// With no listener, cancel just closes the dialog, leaving the entry unchanged and
				// the confirm listener uncalled.
				alert.setNegativeButton(activity.getText(R.string.common_cancel), null);
				AlertDialog dialog = alert.create();
				// The keyboard is asked for once the dialog shows, so the field is ready to type into.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						editText.requestFocus();
						InputMethodManager imm = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// SHOW_IMPLICIT asks for the keyboard without forcing it to stay open.
						imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
					}
				});
				dialog.show();
			}
		});
	}
}
