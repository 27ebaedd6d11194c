/*
 * Lets the user edit one remark and hand it back to the activity that started it. onCreate fills
 * the edit box from the starting Intent. backtext checks the length and, if the text is accepted,
 * returns it with the same index as a RESULT_OK result. The back key and clickback both go through
 * BackDialog, so leaving without saving always asks first. onStart and onStop open and close the
 * Flurry session as a pair.
 */
package com.brivevik.school.haifu.kindersnips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.data.DataMessage_User;

/**
 * 新增备注
 * 
 */
public class KSRemarkActivity extends Activity {
	int index;
	String text;
	Context context;
	EditText edit;
	AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// index defaults to 0 when the extra is absent; it is only echoed back in the result so
		// the caller knows which entry the text belongs to.
		index = getIntent().getIntExtra("index", 0);
		text = getIntent().getStringExtra("remark_text");
		setContentView(R.layout.ksremark);
		edit = (EditText) findViewById(R.id.ks_editText);
		edit.setText(text);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	/**
	 * 要退回吗？
	 */
	protected void BackDialog() {
		builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.backtext2));
		builder.setTitle(getString(R.string.warning));
		builder.setNegativeButton(getString(R.string.backyes2),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface mdialog, int which) {
						finish();
					}
				});
		builder.setPositiveButton(getString(R.string.backno2),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void clickback(View v) {
		BackDialog();
	}

	public void backtext(View v) {
		String texte = edit.getText().toString().trim();
		int CharArray = texte.toCharArray().length;
		// The count is doubled whenever any character takes more than one byte in the default
		// charset. So 260 characters with one Chinese character count as 520 and are refused,
		// while 300 ASCII characters pass. The check uses trimmed text, but the result carries the
		// text as typed.
		int StringInt = texte.getBytes().length - texte.toCharArray().length;
		// 含多字節字符時按雙倍長度計算
		if (StringInt > 0) {
			CharArray = CharArray + CharArray;
		}
		if (CharArray >= 500) {
			Toast.makeText(context, R.string.ks_edit_remarks, 0).show();
		} else {
			Intent data = new Intent();
			data.putExtra("remark_text", edit.getText().toString());
			data.putExtra("index", index);
			this.setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Consuming the back key stops the default finish, so the dialog decides whether to leave.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			BackDialog();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
