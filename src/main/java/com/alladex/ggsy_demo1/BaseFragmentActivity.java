package com.alladex.ggsy_demo1;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the activities that hold support fragments: onCreate calls initContentView.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
	}

	public abstract void initContentView();
}
