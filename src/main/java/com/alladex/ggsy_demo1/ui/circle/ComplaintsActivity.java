/*
 * Shows a complaint form with a text box; the back button finishes the activity and the submit
 * button only shows a toast, without reading the typed text.
 */
package com.alladex.ggsy_demo1.ui.circle;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.alladex.ggsy_demo1.BaseActivity;
import com.gjsy.weishoot.R;

public class ComplaintsActivity extends BaseActivity implements
		OnClickListener {

	EditText content;
	@Override
	public void initContentView() {
		setContentView(R.layout.complaints_layout);
	}

	@Override
	public void initViews() {
		findViewById(R.id.back).setOnClickListener(this);
		content = (EditText) findViewById(R.id.complaints_enditext_content);
		findViewById(R.id.complaints_btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (R.id.back == v.getId()) {
			finish();
		} else if (R.id.complaints_btn_submit == v.getId()) {
			Toast.makeText(this, "提交数据", Toast.LENGTH_LONG).show();
		}
		
	}
}
