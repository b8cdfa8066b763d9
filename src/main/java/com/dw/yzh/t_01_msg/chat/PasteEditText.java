package com.dw.yzh.t_01_msg.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.EditText;

import com.z.api.database.Expression2;
import com.z.api.pic.PicWallActivity;

/**
 * EditText that takes over paste: clipboard text starting with "EASEMOBIMG" is read as an image
 * path and sent to PicWallActivity as an image to forward, while other text is appended as
 * emoticon spans. Text that starts with the same prefix is cleared as soon as it lands in the
 * field. Each constructor stores the new view in a static field, so getInstance returns the most
 * recently built one.
 */
public class PasteEditText extends EditText implements		
MenuItem.OnMenuItemClickListener {



	private static PasteEditText instance;
	private Context context;
	
	public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		instance = this;
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		instance = this;
	}

	public PasteEditText(Context context) {
		super(context);
		this.context = context;
		instance = this;
	}

	public static PasteEditText getInstance() {
		return instance;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Menu clicks are routed through onTextContextMenuItem, so a paste from the menu follows
		// the same handling.
		return onTextContextMenuItem(item.getItemId());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		if (!TextUtils.isEmpty(text) && text.toString().startsWith("EASEMOBIMG")) {
			// The setText("") call re-enters this method with empty text, which the isEmpty check
			// skips, so it does not recurse further.
			setText("");
		}
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard == null || clipboard.getText() == null) {
				return false;
			}
			String pasteStr = clipboard.getText().toString();
			// a copied image is pasted by forwarding it instead of inserting text
			if (pasteStr.startsWith("EASEMOBIMG")) {
				// replace removes every occurrence of the prefix, so "EASEMOBIMG/sdcard/a.jpg"
				// becomes "/sdcard/a.jpg".
				String filePath = pasteStr.replace("EASEMOBIMG", "");
                Intent i = new Intent(context, PicWallActivity.class);
                i.putExtra("forwardImage", filePath);
                i.putExtra("cancel", true);
                context.startActivity(i);
			} else {
				append(Expression2.toEmoticonSpannable(context, pasteStr, 1));
			}
			return true;
		}
		// Every id other than paste, such as cut or copy, keeps the default behaviour.
		return super.onTextContextMenuItem(id);
	}
}
