/*
 * Collects user feedback text plus a phone number or email, validates both, and posts them to the
 * feedback endpoint with the async HTTP client. A progress dialog covers the request. The XML
 * reply is scanned for a Status node, and the screen closes only when that node reads "1". A text
 * watcher keeps a remaining-character counter beside the content box.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.uitls.StringUtil;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

/**
 * 用户反馈
 * 
 */
public class UserBackActivity extends Activity {

    private EditText edit_content, edit_mail;
    private TextView text_number;
    private Button btn_back, btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userback_layout);
        findById();
        click();
    }

    private void findById() {
        edit_content = (EditText) findViewById(R.id.userback_edit_content);
        edit_mail = (EditText) findViewById(R.id.userback_edit_mailbox);
        text_number = (TextView) findViewById(R.id.userback_text_number);
        btn_back = (Button) findViewById(R.id.back);
        btn_submit = (Button) findViewById(R.id.userback_btn_submit);
    }

    /**
     * 检测数据是否正确
     * 
     * @return
     */
    private boolean check() {
        // Returns true only when both checks pass; each failure shows its own toast, and only the
        // first failing check is reported.
        boolean flag = false;
        String content = edit_content.getText().toString().trim();
        // Content is trimmed before the length test, so whitespace-only input counts as empty; the
        // contact field below is tested untrimmed.
        if (content.length() == 0) {
            UtilToast.showToastShort(getResources().getString(R.string.please_input_backcontent), getApplicationContext());
        }
        else if (!StringUtil.isMobileNO(edit_mail.getText().toString())
                && !StringUtil.isEmail(edit_mail.getText().toString())) {
            UtilToast.showToastShort(getResources().getString(R.string.phonenumber_ormailbox_format_error),
                    getApplicationContext());
        }
        else {
            flag = true;
        }
        return flag;
    }

    private void click() {
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (check()) {
                    // Without a connection no request is built and no dialog is shown; only a
                    // toast appears.
                    if (NetWorkContent.isNetworkAvailable(getApplicationContext())) {
                        // The dialog opened here is dismissed in both callbacks, on success before
                        // the reply is parsed.
                        LogoDialog.show_Logo_Progress(UserBackActivity.this);
                        AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        params.put("errorType", getResources().getString(R.string.content_back));
                        // The untrimmed content is sent, although check() trimmed it only to test
                        // for emptiness.
                        params.put("errorConetnt", edit_content.getText().toString());
                        params.put("contact", edit_mail.getText().toString());
                        params.put("ip", "");
                        params.put("tokenKey", "YOUR_TOKEN_KEY");
                        client.post(NetWorkConfig.addErrorBack, params,
                                new AsyncHttpResponseHandler() {
                                    // The response body is parsed into nodes and each node is
                                    // checked by name, so the order of nodes in the reply does not
                                    // matter.
                                    public void onSuccess(String content) {
                                        LogoDialog.dismiss();
                                        NodeList nodeList = NetWorkContent.HttpGetNodeList(content);
                                        for (int i = 0; i < nodeList.getLength(); i++) {
                                            if (nodeList.item(i).getNodeName().equals("Status")) {
                                                // Only a Status of "1" shows the success toast and
                                                // closes the screen; any other status leaves the
                                                // user on this screen with no message.
                                                if (nodeList.item(i).getTextContent().equals("1")) {
                                                    UtilToast.showToastShort(
                                                            getResources().getString(R.string.userback_success),
                                                            getApplicationContext());
                                                    finish();
                                                    overridePendingTransition(R.anim.in_from_left,
                                                            R.anim.out_to_right);
                                                }
                                            }
                                        }
                                    }

                                    // Network failures show the generic network toast and keep the
                                    // typed content so the user can resubmit.
                                    public void onFailure(Throwable error) {
                                        UtilToast.showToast_Network_ungeilivable(getApplicationContext());
                                        LogoDialog.dismiss();
                                    }
                                });

                    }
                    else {
                        UtilToast.showToastShort("当前网络不可用", getApplicationContext());
                    }
                }
            }
        });

        edit_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                int len = s.length();
                // Shows 240 minus the current length, updated after every edit: 10 typed
                // characters display 230.
                text_number.setText(String.valueOf(240 - len));
            }
        });
    }
}
