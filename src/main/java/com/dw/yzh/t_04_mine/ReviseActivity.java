/*
 * A generic one-field editor set up entirely by intent extras: title, length limit (default 20),
 * line count, single-line mode, initial text, hint, input type, right-button label and whether
 * empty input is allowed. A counter shows how many characters are left as the user types. The
 * right action-bar button returns the text to the caller in the "data" extra with RESULT_OK.
 */
package com.dw.yzh.t_04_mine;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._PageName;
import com.app.api.BaseActivity2;

@_PageName("信息编辑页面")
public class ReviseActivity extends BaseActivity2 implements
		View.OnClickListener {

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent(getIntent().getStringExtra("title"));
		getActionBarController().setBackButtonEnabled(true);
		getActionBarController().setRightContent("保存");
		getActionBarController().setRightClickListener(this);

		EditText et = (EditText) findViewById(R.id.etRevise);
		// The length filter limits typing and also applies to setText below, so an initial text
		// longer than the limit is cut to the limit.
		final int limit = getIntent().getIntExtra("length", 20);
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
		et.setLines(getIntent().getIntExtra("lines",1));
		et.setMaxLines(getIntent().getIntExtra("lines",1));
		et.setSingleLine(getIntent().getBooleanExtra("singleLine", false));
		if(getIntent().getStringExtra("text") != null){
			et.setText(getIntent().getStringExtra("text"));
			// The cursor moves to the end only when the given text is shorter than the limit; with
			// a limit of 20, a 5-character text puts the cursor at 5, and a 25-character text
			// leaves it unmoved.
			if(getIntent().getStringExtra("text").length() < limit) {
				et.setSelection(getIntent().getStringExtra("text").length());
			}
		}
		et.setHint(getIntent().getStringExtra("hint"));

		// -1 means the caller gave no input type, so the one from the layout stays.
		if(getIntent().getIntExtra("inputType",-1) != -1){
			et.setInputType(getIntent().getIntExtra("inputType",-1));
		}
		final TextView limit_tv = (TextView) findViewById(R.id.tvLeftLength);
		// The counter starts from the text already shown; with a limit of 20 and "abc", it reads
		// 17.
		limit_tv.setText(""+(limit - et.getText().length()));
		// Shows how many characters are still allowed
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				limit_tv.setText("" + (limit - s.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// A caller-supplied label replaces the default "保存" set above.
		if(getIntent().getStringExtra("right_btn") != null){
			getActionBarController().setRightContent(getIntent().getStringExtra("right_btn"));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_revise;
	}
	/**
	 * The result carries only the "data" extra, so the caller must read that key.
	 */
	protected void finishWithData(String data){
		Intent in = new Intent();
		in.putExtra("data", data);
		setResult(RESULT_OK, in);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarRightRl:
			EditText et = (EditText) findViewById(R.id.etRevise);
			// allowNull defaults to true, so empty text is returned unless the caller passes
			// false; text of only spaces counts as non-empty.
			if(!getIntent().getBooleanExtra("allowNull",true)){
				if("".equals(et.getText().toString())){
					showMessage("修改不能为空");
					return;
				}
			}
			finishWithData(et.getText().toString());
			break;
		}
	}
}
