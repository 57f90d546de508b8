/*
 * Shows the terms and privacy page, whose content comes entirely from its layout. The back button
 * closes it with a slide to the right.
 */
package com.alladex.ggsy_demo1.ui;

import android.view.View;

import com.alladex.ggsy_demo1.BaseActivity;
import com.gjsy.weishoot.R;

/**
 * 使用条款和隐私政策
 */
public class PactActivity extends BaseActivity {

	@Override
	public void initContentView() {
		setContentView(R.layout.pact_layout);
	}

	@Override
	public void initViews() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}
}
