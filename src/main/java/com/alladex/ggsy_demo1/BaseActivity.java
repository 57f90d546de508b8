package com.alladex.ggsy_demo1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the plain activities: onCreate sets context, then calls initContentView and initViews in
 * that order, so initViews can find the views of the content set before it.
 */
public abstract class BaseActivity extends Activity {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initContentView();
		initViews();
	}

	public abstract void initContentView();

	public abstract void initViews();
}
