/*
 * Confirms unbinding QQ by showing a success toast and closing with a slide-right animation, the
 * same exit the back button uses. No request is sent and no stored state is changed here.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.gjsy.weishoot.R;

/**
 * 解绑QQ
 * 
 */
public class UnboundQQActivity extends Activity {

    private Button btn_back, btn_unbound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unboundqq_layout);
        findById();
        click();
    }

    private void findById() {
        // Here the back view is cast to Button, so this layout's R.id.back must be a Button or the
        // cast throws.
        btn_back = (Button) findViewById(R.id.back);
        btn_unbound = (Button) findViewById(R.id.unboundqq_btn_unbound);
    }

    private void click() {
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
                UtilToast.showToastShort(getResources().getString(R.string.unbound_success), getApplicationContext());
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }
}
