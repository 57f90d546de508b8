/*
 * Shows the signed-in user's phone number in masked form and offers two ways out: back, which
 * closes with a slide-right animation, or unbind, which opens ChangeBinding on top of this screen.
 * onCreate binds the views, fills them and then attaches listeners, in that order, because init
 * and click both use the views that findById looks up. Closing after a successful rebind goes
 * through the static handler: any code holding it can send message what 1 to finish this screen.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StringUtil;
import com.gjsy.weishoot.R;

/**
 * 解绑手机号码
 * 
 */
public class UnboundPhoneNumberActivity extends Activity {

    private RelativeLayout layout_back;

    private Button btn_unbound;

    private TextView textview_phonenumber;

    /**
     * Static and reassigned in each init, so it always refers to the handler of the most recently
     * created instance of this screen.
     */
    public static MyHandler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unboundphonenumber_layout);
        findById();
        init();
        click();
    }

    private void findById() {
        textview_phonenumber = (TextView) findViewById(R.id.unboundphonenumber_textview_phonenumber);
        layout_back = (RelativeLayout) findViewById(R.id.back);
        btn_unbound = (Button) findViewById(R.id.unboundphonenumber_btn_unbound);
    }

    private void init() {
        // Requires SQLTable.userinfo to hold the current user when this screen is created; the
        // number is shown only in the masked form from getPhotoStar.
        textview_phonenumber.setText(StringUtil.getPhotoStar(SQLTable.userinfo.getPhoneNumber()));
        myHandler = new MyHandler();
    }

    private void click() {
        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        btn_unbound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This screen is not finished here, so it stays underneath ChangeBinding and is
                // closed later through myHandler.
                startActivity(new Intent(UnboundPhoneNumberActivity.this, ChangeBinding.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    public class MyHandler extends Handler {
        public MyHandler() {
            super();
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 has an effect; any other message is ignored.
            switch (msg.what) {
                case 1:
                    // 销毁Activity
                    finish();
                    break;

                default:
                    break;
            }
        }
    }
}
