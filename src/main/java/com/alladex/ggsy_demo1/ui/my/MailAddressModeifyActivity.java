/*
 * Shows the mail address screen with back and unbind buttons. Both buttons close the screen with
 * the same slide animation. Unbind only shows the "unbound_success" toast first; it makes no
 * network call and writes no data.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.gjsy.weishoot.R;

public class MailAddressModeifyActivity extends Activity {
	private Button btn_back;
	private Button btn_unbound;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailaddressmodeify_layout);
		findById();
		click();
	}
	
	private void findById(){
		btn_back = (Button)findViewById(R.id.back);
		btn_unbound = (Button)findViewById(R.id.mailaddressmodeify_btn_unbound);
	}
	
	private void click(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		btn_unbound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toast is the only effect of unbinding; no stored account data is touched
				// before finishing.
				UtilToast.showToastShort(getResources().getString(R.string.unbound_success), getApplicationContext());
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}
}
