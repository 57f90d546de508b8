/*
 * Phone contact detail screen; both BaseActivity hooks are left empty.
 */
package com.alladex.ggsy_demo1.ui.circle;

import com.alladex.ggsy_demo1.BaseActivity;

//电话联系人的详情
public class PhoneContactsDetails extends BaseActivity{

	@Override
	public void initContentView() {
		
	}

	@Override
	public void initViews() {
		
	}

 
}
