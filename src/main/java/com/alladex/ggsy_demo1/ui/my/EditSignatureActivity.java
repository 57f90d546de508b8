/*
 * Lets the user edit a personal signature, prefilled from SQLTable.userinfo, with a live
 * "length/30" counter. Pressing submit with changed text builds an XML body with XmlDom and posts
 * it to NetWorkConfig.updateUser. A positive Status in the reply copies the text into userinfo and
 * the local database's signature column, returns result 1 and closes the screen. Back also returns
 * result 1, but adds an "edited_signature" extra set to "invalid". findById must run before init
 * and click because both read the view fields it fills.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class EditSignatureActivity extends Activity {
	private Button insertsimleysbutton;
	private EditText editsignature_editText;
	private RelativeLayout submitbutton;
	private RelativeLayout backbutton;
	/**
	 * Used only as the denominator of the counter text, so 12 typed characters show as "12/30".
	 */
	private final int MAX_SIGNATURE_LENGTH = 30;
	private TextView count_textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editsignature_layout);
		findById();
		init();
		click();
	}
	
	private void findById(){
		submitbutton = (RelativeLayout)findViewById(R.id.editsignature_btn_submit);
		backbutton = (RelativeLayout)findViewById(R.id.back);
		insertsimleysbutton = (Button)findViewById(R.id.editsignature_btn_insertsimleys);
		editsignature_editText = (EditText)findViewById(R.id.editsignature_edittext_inputSignature);
		count_textView = (TextView)findViewById(R.id.editsignature_textview_count);
	}
	
	private void click(){
		editsignature_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only key events carrying Enter are consumed, which keeps a hardware Enter from
				// acting on the field; IME action buttons pass a null event and fall through to
				// the default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		
		editsignature_editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field disables submit and any positive length enables it, so the state
				// follows every edit, including deletions back to zero.
				int len = s.length();
				if (len == 0) {
					submitbutton.setEnabled(false);
				}
				if (len > 0) {
					submitbutton.setEnabled(true);
				}
				String str_count = (String.valueOf(len)).concat("/").concat(String.valueOf(MAX_SIGNATURE_LENGTH));
				count_textView.setText(str_count); 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		submitbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * 该处可添加对输入内容过滤
				 */
				if (!editsignature_editText.getText().toString().equals(SQLTable.userinfo.getSignature())) {
					HttpPostSignature();
				} else {
					finish();  
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			}
		});
		
		insertsimleysbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 不做操作直接返回
				 */
				Intent intent=new Intent(EditSignatureActivity.this,PersonalInfoActivity.class);
				// Uses the same result code 1 as a successful save, so the caller tells the two
				// apart by this extra alone.
				intent.putExtra("edited_signature", "invalid");
				EditSignatureActivity.this.setResult(1,intent);  
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}
	
	private void init(){
		// A null stored signature leaves the field empty and the counter at "0/30".
		if (SQLTable.userinfo.getSignature() != null) {
			editsignature_editText.setText(SQLTable.userinfo.getSignature());
		}
		editsignature_editText.setFocusable(true);
		// The TextWatcher is only attached later in click(), so the setText above does not update
		// the counter and it has to be computed here.
		String str_count = (String.valueOf(editsignature_editText.getText().toString().length())).concat("/").concat(String.valueOf(MAX_SIGNATURE_LENGTH));
		count_textView.setText(str_count);
	}
	
	private void HttpPostSignature(){
		// Sends the current field text and the user's uCode; the request is not filtered or
		// trimmed first.
		String strXml = XmlDom.getUserSingatureXml(editsignature_editText.getText().toString(), 4,SQLTable.userinfo.getuCode());
		HttpSignature(strXml);
	}
	
	private void HttpSignature(String xml) {
		AsyncHttpClient client = NetWorkContent.AsyncHttpClient(this);
		// When no client is returned, nothing happens: no dialog, no toast, and the screen stays
		// open.
		if (client != null) {
			RequestParams params = new RequestParams();
			params.put("userXml", xml);
			params.put("tokenKey", "YOUR_TOKEN_KEY");
			String urlString =NetWorkConfig.updateUser;
			// The progress dialog opened here is dismissed first thing in both onSuccess and
			// onFailure.
			LogoDialog.show_Logo_Progress(this);
			client.post(urlString, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							LogoDialog.dismiss();
							Element alluserinfo = XmlDom
									.getElementRoot(content);
							NodeList nodelist = alluserinfo.getChildNodes();
							// Scans the root's direct children for the Status element. Above 0
							// means saved, -1 and -2 show a failure toast, and other values give
							// no feedback.
							for (int i = 0; i < nodelist.getLength(); ++i) {
								Node node = nodelist.item(i);
								if (node.getNodeName().equals("Status")) {
									int state = Integer.parseInt(node
											.getTextContent());
									if (state > 0) {
										// userinfo is updated in memory before db.update, so the
										// write restricted to the "signature" column stores the
										// new text.
										DbUtils db = SQLTable.OpenAllUserInfoTble(getApplicationContext(), SQLTable.DB_ALL_USER);
										SQLTable.userinfo.setSignature(editsignature_editText.getText().toString());
										try {
											db.update(SQLTable.userinfo, "signature");
										} catch (DbException e) {
										}
										db.close();
										// Returns the launching Intent unchanged, so no
										// "edited_signature" extra is set on success.
										setResult(1, getIntent());  
										finish();
										overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
									} else if (state == -2) {
										UtilToast.showToast_Submit_failure(getApplicationContext());
									} else if (state == -1) {
										UtilToast.showToast_Submit_failure(getApplicationContext());
									}
								}
							}
						}

						@Override
						public void onFailure(Throwable error) {
							LogoDialog.dismiss();
							UtilToast.showToast_Network_ungeilivable(getApplicationContext());
						}

					});
		}
	}
}
