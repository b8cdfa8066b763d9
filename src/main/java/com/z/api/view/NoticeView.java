/*
 * Badge view that inflates view_notice and starts invisible. It shows a count in its notice text,
 * is hidden at zero, and caps the display at 99+.
 */
package com.z.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;

public class NoticeView extends BaseRelativeLayout {

	public NoticeView(Context context) {
		super(context);
	}

	public NoticeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoticeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void hide() {
		// INVISIBLE keeps the badge's layout space, so neighbouring views don't shift when it
		// appears.
		setVisibility(View.INVISIBLE);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.view_notice;
	}

	@Override
	protected void initViews() {
		hide();
	}

	/**
	 * 超过99显示99+
	 * @param count 如果为0，会隐藏; 否则显示并设置值
	 */
	public void setCount(int count) {
		if (count == 0) {
			hide();
		} else {
			setVisibility(View.VISIBLE);
			// For example, 150 shows 99+ and 5 shows 5; any other nonzero value, including a
			// negative one, is shown as is.
			if (count > 99) {
				((TextView) findViewById(R.id.notice)).setText("99+");
			} else {
				((TextView) findViewById(R.id.notice)).setText(count + "");
			}
		}
	}
}
