/*
 * Shows a topic's photos in a swipeable gallery and lets a viewer buy or download the photo on
 * screen. onCreate first reads the Topic and its comma-separated per-photo lists from the
 * launching Intent through getData, then fills the pager from the big-photo URLs. Each page change
 * shows or hides the button from that photo's sale and purchase flags. A purchase asks for the
 * balance and fee, confirms in a dialog, then posts through buyPhoto, whose accepted replies lead
 * to downLoadImage; myHandler mirrors download progress in a notification. Updated purchase flags
 * are saved to the local database and handed back to the caller on Back.
 */
package com.alladex.ggsy_demo1.ui.index;

import android.os.Environment;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.TopicTable;
import com.alladex.ggsy_demo1.entity.Topic;
import com.alladex.ggsy_demo1.libs.GalleryWidget.BasePagerAdapter.OnItemChangeListener;
import com.alladex.ggsy_demo1.libs.GalleryWidget.GalleryViewPager;
import com.alladex.ggsy_demo1.libs.GalleryWidget.GalleryViewPager.OnItemClickListener;
import com.alladex.ggsy_demo1.libs.GalleryWidget.UrlPagerAdapter;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.RandomNumber;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

@SuppressLint("HandlerLeak")
public class ShowPhotoActivity4 extends Activity {
	
	private Topic topic;
	private GalleryViewPager viewpage;
	private Button photobuy_btn;
	/**
	 * Set to true by any buyPhoto reply, whatever its status; onKeyDown returns the purchase flags
	 * to the caller only when it is true.
	 */
	private boolean IS_BUY_FALGE = false;
	/**
	 * BUY_SECCESS (1) and DOWN_SECCESS (2) are passed as the type through buyPhoto to
	 * downLoadImage, where 2 picks the download title and anything else the purchase title; the
	 * value 1 is also the what code myHandler reacts to.
	 */
	private final int BUY_SECCESS=1;
	private final int DOWN_SECCESS=2;
	/**
	 * notification and remoteViews are built in showNotification and then updated by myHandler on
	 * every progress message; manager is obtained in onCreate.
	 */
	private Notification notification;
	private RemoteViews remoteViews;
	private NotificationManager manager;
	
	/**
	 * One entry per comma-separated big-photo URL; page positions and curIndex index this list,
	 * isSail_list and isBuyed_list alike.
	 */
	private List<String> url_big_list=new ArrayList<String>();
	private List<String> url_small_list=new ArrayList<String>();
	/**
	 * Holds one sale flag per photo, and only the text "True" counts as on sale; it is filled only
	 * under the condition checked in getData.
	 */
	private List<String> isSail_list=new ArrayList<String>();
	/**
	 * Per-photo purchase flags; "False" means not yet bought. buyPhoto sets entries to "True", and
	 * saveDB and onKeyDown join the list back with commas.
	 */
	private ArrayList<String> isBuyed_list=new ArrayList<String>();
	private List<String> photo_list=new ArrayList<String>();
	/**
	 * Starts at the index passed by the caller (-1 if absent) and then follows the pager, so
	 * buyPhoto always acts on the photo being shown.
	 */
	private int curIndex=0;
	/**
	 * Only the value 10 lets the buy/download button appear.
	 */
	private int topicFrom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showphoto_layout);
		this.manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		viewpage=(GalleryViewPager) findViewById(R.id.vp_guide);
		photobuy_btn=(Button) findViewById(R.id.photo_buy);
		// getData must run first, because the copy loop below and the page listener read the lists
		// it fills.
		getData();
		
		for(int i=0;i<url_big_list.size();i++){
			photo_list.add(url_big_list.get(i));
		}
		UrlPagerAdapter pageadapter=new UrlPagerAdapter(this, photo_list);
		pageadapter.setOnItemChangeListener(new OnItemChangeListener() {
			
			@Override
			public void onItemChange(int currentPosition) {
				curIndex=currentPosition;
				// The button is only considered for a topic of type "1" with an owner code, opened
				// with topicFrom 10; the owner never sees it on their own topic.
				if(topic.getTType().equals("1")&&topic.getUCode()!=null&&topicFrom==10){
					if(topic.getUCode().equals(SQLTable.userinfo.getuCode())){
						photobuy_btn.setVisibility(View.GONE);
					}else{
						// Any sale flag other than "True" hides the button; for photos on sale,
						// "False" offers 购买 (buy) and every other value offers 下载 (download).
						if(!isSail_list.get(currentPosition).equals("True")){
							photobuy_btn.setVisibility(View.GONE);
						}else{
							photobuy_btn.setVisibility(View.VISIBLE);
							if(isBuyed_list.get(currentPosition)!=null&&isBuyed_list.get(currentPosition).equals("False")){
								photobuy_btn.setText("购买");
							}else{
								photobuy_btn.setText("下载");
							}
						}
					}
				}else{
					photobuy_btn.setVisibility(View.GONE);
				}
				
			}
		});
		viewpage.setOffscreenPageLimit(3);
		viewpage.setAdapter(pageadapter);
		// Must follow setAdapter so the pager opens on the photo index the caller passed.
		viewpage.setCurrentItem(curIndex);
		viewpage.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClicked(View view, int position) {

				// Tapping a photo of one's own topic hides the button again.
				if(topic.getUCode()!=null&&topic.getUCode().equals(SQLTable.userinfo.getuCode())){
					photobuy_btn.setVisibility(View.GONE);
					}

			}
		});
		photobuy_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hiding the button first keeps a second request from starting; every response,
				// failure and no-network path in GetCoinAndFee and buyPhoto makes it visible
				// again.
				photobuy_btn.setVisibility(View.GONE);
				if(photobuy_btn.getText().equals("购买")){
					GetCoinAndFee();
				}else if(photobuy_btn.getText().equals("下载")){
					// Download also goes through buyPhoto, since the server reply supplies the
					// file address to download.
					buyPhoto(DOWN_SECCESS);
				}
			}
		});
		
		
	}
	
	/**
	 * Posts the user code, then reads the direct children Status, Coin and Fee of the XML reply. A
	 * Status above 0 opens a confirm dialog showing the fee and balance, and confirming calls
	 * buyPhoto(BUY_SECCESS); otherwise a toast reports failure.
	 */
	private void GetCoinAndFee() {
		if(NetWorkContent.isNetworkAvailable(getApplicationContext())){
			AsyncHttpClient client=new AsyncHttpClient();
			RequestParams params=NetWorkParams.getCoinAndFee(SQLTable.userinfo.getuCode());
			client.post(NetWorkConfig.getCoinAndFee, params,new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					// The progress logo opened here is dismissed in both onSuccess and onFailure.
					LogoDialog.show_Logo_Progress(ShowPhotoActivity4.this);
				}
				@Override
				public void onSuccess(String content) {
					photobuy_btn.setVisibility(View.VISIBLE);
					LogoDialog.dismiss();
					Element root=XmlDom.getElementRoot(content);
					NodeList nodelist = root.getChildNodes();
					// Starts at 0, so a reply without a Status element is treated as a failure.
					int status=0;
					String coin = "";
					String fee = "";
					for (int i = 0; i < nodelist.getLength(); i++) {
						
						Node node = nodelist.item(i);
							if(node.getNodeName().equals("Status")){
								status=Integer.parseInt(node.getTextContent());
							}
								if(node.getNodeName().equals("Coin")){
									coin=node.getTextContent().toString();
								}
								if(node.getNodeName().equals("Fee")){
									fee=node.getTextContent().toString();
								}
							}
					if(status>0){
						   final Dialog dialog=new Dialog(ShowPhotoActivity4.this,R.style.dialog);
						   LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						   final View view=inflater.inflate(R.layout.dialog_buyphoto, null);
						   TextView title=(TextView) view.findViewById(R.id.dialog_buyphoto_title);
						   TextView photoprice=(TextView) view.findViewById(R.id.dialog_buyphoto_photoprice_number);
						   TextView lavetb=(TextView) view.findViewById(R.id.dialog_buyphoto_lavetb_number);
						   TextView cancle_textview=(TextView) view.findViewById(R.id.dialog_buyphoto_cancel);
						   TextView submit_textview=(TextView) view.findViewById(R.id.dialog_buyphoto_submit);
						   title.setText("是否购买当前图片");
						   // Fee and coin are shown exactly as the server sent them, followed by
						   // the unit 图贝.
						   photoprice.setText(fee+"图贝");
						   lavetb.setText(coin+"图贝");
						   	cancle_textview.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();	
								}
							});
							submit_textview.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
									buyPhoto(BUY_SECCESS);
									
								}
							});
						        dialog.setContentView(view);
							    /**调整dialog背景大小  **/
								int width=StaticAttribute.ScreenWidth *4/5;
								Window dialogWindow = dialog.getWindow();
					            WindowManager.LayoutParams params = dialogWindow.getAttributes();
					            params.width=width;
					            dialogWindow.setAttributes(params);
					            dialog.show();
					 }else{
						   UtilToast.showToastShort("获取当前照片信息失败", getApplicationContext());
						   return;}

				}
					
				
			    public void onFailure(Throwable error) {
			    	LogoDialog.dismiss();
			    	photobuy_btn.setVisibility(View.VISIBLE);
			    	  UtilToast.showToast_Network_ungeilivable(getApplicationContext());
			    }
			    });
			
			}else{
			 // Without a network no request is sent; the button is simply restored.
			 photobuy_btn.setVisibility(View.VISIBLE);
			 UtilToast.showToast_Network_unaviable(getApplicationContext());
	    }
	}
	
	
	/**
	 * 购买图片
	 * @param type  type=2  下载    type为BUY_SECCESS=1  购买
	 * */
	private void buyPhoto(final int type) {
       if(NetWorkContent.isNetworkAvailable(getApplicationContext())){
    	   AsyncHttpClient client=new AsyncHttpClient();
    	   String photoMsg=url_big_list.get(curIndex).substring(url_big_list.get(curIndex).lastIndexOf("/")+1);
    	   RequestParams params=NetWorkParams.buyPhoto(SQLTable.userinfo.getuCode(),photoMsg,topic.getUCode());
    	     client.post(NetWorkConfig.buyPhoto, params,new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String content) {
					photobuy_btn.setVisibility(View.VISIBLE);
					// Set on any reply, including failure statuses, so Back will return the flags.
					IS_BUY_FALGE=true;
					Element root=XmlDom.getElementRoot(content);
					NodeList nodelist = root.getChildNodes();
					int status=0;
					String Msg = "";
					for (int i = 0; i < nodelist.getLength(); i++) {
						
						Node node = nodelist.item(i);
						if(node.getNodeName().equals("Status")){
							status=Integer.parseInt(node.getTextContent());
						}
						if(node.getNodeName().equals("Msg")){
							Msg=node.getTextContent().toString();
						}
						
					}
					// Status above 0 marks the photo bought, saves and downloads from Msg; -5
					// downloads the shown big URL; -6 reports a failed coin deduction; -10
					// downloads from Msg without changing the flags; anything else reports
					// failure.
					if(status>0){
						// Must precede saveDB so the joined string it stores includes this
						// purchase, and the button text switches so a later tap downloads.
						isBuyed_list.set(curIndex, "True");
						photobuy_btn.setText("下载");
						saveDB();
						downLoadImage(Msg,type);
					}else if(status==-5){
						//照片无原图
						  Msg=url_big_list.get(curIndex);
						  downLoadImage(Msg,type);
					}else if(status==-6){
						UtilToast.showToastShort("图贝扣除失败", getApplicationContext());
					}else if(status==-10){
						//有图片已经被购买
						downLoadImage(Msg,type);
					}else{
						UtilToast.showToastShort("购买失败",getApplicationContext());
					}
				}
			    public void onFailure(Throwable error) {
			    	photobuy_btn.setVisibility(View.VISIBLE);
			    	  UtilToast.showToast_Network_ungeilivable(getApplicationContext());
			    }
	    });
    	   
       }else{
    	   photobuy_btn.setVisibility(View.VISIBLE);
    	   UtilToast.showToast_Network_unaviable(getApplicationContext());
       }
		
	}
	
	
	/**
	 * 充值图贝
	 * */
	private void showRechargeTB() {
			final Dialog dialog = new Dialog(ShowPhotoActivity4.this, R.style.dialog);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.dialog_all, null);
			TextView title = (TextView) view.findViewById(R.id.dialog_all_title);
			TextView cancle_textview = (TextView) view.findViewById(R.id.dialog_all_cancel);
			TextView submit_textview = (TextView) view.findViewById(R.id.dialog_all_submit);
			title.setText("当前图贝不够支付,是否进行充值");
			cancle_textview.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			submit_textview.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					UtilToast.showToastShort("充值暂不可用，即将开放", getApplicationContext());
				}
			});
			dialog.setContentView(view);
			/** 调整dialog背景大小 **/
			int width = StaticAttribute.ScreenWidth * 4 / 5;
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			params.width = width;
			dialogWindow.setAttributes(params);
			dialog.show();

}
	
	
	private void downLoadImage(String imageUrl,final int type){
		String photoUrl=Environment.getExternalStorageDirectory() + "/weishe/"+System.currentTimeMillis()+RandomNumber.getDigits(3)+imageUrl.substring(imageUrl.lastIndexOf("."));
		HttpUtils http =new HttpUtils();
		//imageUrl为网址，photoUrl为本地存储图片的路径
		http.download(imageUrl, photoUrl, true, true, new RequestCallBack<File>() {
			
		       @Override
		       public void onStart() {
		    	 // Posts a 0% update before any progress arrives.
		    	 showNotification();
		       }
		       @Override
		       public void onSuccess(ResponseInfo<File> responseInfo) {
		    	   photobuy_btn.setVisibility(View.VISIBLE);
		    	   final Dialog dialog=new Dialog(ShowPhotoActivity4.this,R.style.dialog);
				   LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				   final View view=inflater.inflate(R.layout.dialog_ok, null);
				   TextView title=(TextView) view.findViewById(R.id.dialog_ok_title);
				   TextView content=(TextView) view.findViewById(R.id.dialog_ok_content);
				   TextView submit_textview=(TextView) view.findViewById(R.id.dialog_ok_submit);
				   // Type 2 gets the download title and any other type the purchase title; both
				   // show the saved local path.
				   if(type==2){
					   title.setText("图片下载成功");
					   content.setText("已下载到本地 地址为\n"+photoUrl);
				   }else{
					   title.setText("图片购买成功");
					   content.setText("已下载到本地 地址为\n"+photoUrl);
				   }
				   submit_textview.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							
						}
					});
					 dialog.setContentView(view);
					    /**调整dialog背景大小  **/
						int width=StaticAttribute.ScreenWidth *4/5;
						Window dialogWindow = dialog.getWindow();
			            WindowManager.LayoutParams params = dialogWindow.getAttributes();
			            params.width=width;
			            dialogWindow.setAttributes(params);
			            dialog.show();
		       }
		       @Override
		       public void onFailure(HttpException error, String msg) {
		           UtilToast.showToastShort("图片下载失败", getApplicationContext());
		       }
		       @Override
		       public void onLoading(long total, long current, boolean isUploading) {
		    	        // Long arithmetic before the cast, e.g. 512 of 2048 bytes gives 51200/2048
		    	        // = 25.
		    	        int percent= (int) (current*100/total);  
		    	        Message msg=new Message();
		    	        msg.what=1;
		    	        msg.obj=percent;
		    	        // Uses what code 1 so myHandler updates the notification on the main
		    	        // thread, 100 ms later.
		    	        myHandler.sendMessageDelayed(msg, 100);
		       }
		      
		 });
		
	}

	 /**
	  * Builds the notification with a custom RemoteViews layout and an empty-Intent PendingIntent;
	  * nothing is shown until myHandler calls notify.
	  */
	 private void showNotification(){
	       //定义Notification的各种属性
	    notification = new Notification(R.drawable.icon_app_withcorner,"文件开始下载",System.currentTimeMillis());
		PendingIntent contentIntent = 
			PendingIntent.getActivity(
			this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews = new RemoteViews(getPackageName(),R.layout.layout);
			//指定个性化视图
			notification.contentView = remoteViews;            
			notification.contentIntent = contentIntent;
			Message msg = new Message();
			msg.what = 1;
			msg.obj = 0;
			myHandler.sendMessage(msg);
			}
	
	/**
	 * Reacts only to what code 1, whose obj must be an Integer percent; it redraws the progress
	 * bar out of 100 and the status text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==BUY_SECCESS){
				int percent=(Integer) msg.obj;
				//更新进度
				remoteViews.setProgressBar(R.id.progreeBar, 100, percent, false);
				//更新状态
				remoteViews.setTextViewText(R.id.textView, "正在下载..."+percent+"%");
				// At 100% the running text is replaced by a success message.
				if(percent==100){
					remoteViews.setTextViewText(R.id.textView, "图片下载成功");
				}
				// Replaces any earlier flags with auto-cancel; posting under the fixed id 1 makes
				// every update replace the same notification.
				notification.flags=Notification.FLAG_AUTO_CANCEL;
				manager.notify(1, notification);
				
			}
		}
	};

	/**
	 * Opens the user's database for the current user code with mode 2, finds the first TopicTable
	 * row whose tcode matches, and rewrites only its isBuyed column with the joined flags, e.g.
	 * ["True","False"] becomes "True,False".
	 */
	private void saveDB() {
		
		DbUtils db=SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), 2);
		if(topic.getTCode()!=null){
			String tcode=topic.getTCode();
		try {
			
			// This local topic hides the field; tcode was read from the field before this point.
			TopicTable topic=db.findFirst(Selector.from(TopicTable.class).where(WhereBuilder.b("tcode", "=", tcode)));
			String isBuyed="";
			for(int i=0;i<isBuyed_list.size();i++){
				if(i==0){
					isBuyed=isBuyed_list.get(i);
				}else{
					isBuyed+=","+isBuyed_list.get(i);
				}
			}
			topic.setIsBuyed(isBuyed);
			db.update(topic,"isBuyed");
		} catch (DbException e) {
			e.printStackTrace();
		}
		db.close();}
		
	}

	/**
	 * Reads the Serializable "topicentity" extra and splits its photo strings on commas. A value
	 * without a comma gives one entry, and String.split drops trailing empty parts, so "a,b,"
	 * gives two entries.
	 */
	private void getData(){
		topic=(Topic) getIntent().getSerializableExtra("topicentity");
		if(topic.getSmallPhotonetwork()!=null){
			if(topic.getSmallPhotonetwork().contains(",")){
				String[] s = topic.getSmallPhotonetwork().split(",");
				if(s!=null){
					for(int i=0;i<s.length;i++){
						url_small_list.add(s[i]);
					}
				}
			}else{
				url_small_list.add(topic.getSmallPhotonetwork());
			}
		}
		
		if(topic.getBigphonenetworkurl()!=null){
		if(topic.getBigphonenetworkurl().contains(",")){
			String[] s =topic.getBigphonenetworkurl().split(",");
			if(s!=null){
				for(int i=0;i<s.length;i++){
					url_big_list.add(s[i]);
				}
			}
		}else{
			url_big_list.add(topic.getBigphonenetworkurl());
		}
		}
		
		// Both extras default to -1 when the caller does not supply them.
		curIndex=getIntent().getIntExtra("curIndex", -1);
		topicFrom =getIntent().getIntExtra("topicFrom", -1);
		// Sale and purchase flags are loaded only for a type "1" topic owned by another user and
		// opened with topicFrom 10, the same case in which the page listener reads them.
		if(topic.getTType().equals("1")&&topic.getUCode()!=null&&!topic.getUCode().equals(SQLTable.userinfo.getuCode())&&topicFrom==10){
			  if(topic.getIsSail()!=null){
				  if(topic.getIsSail().contains(",")){
					String [] s=topic.getIsSail().split(",");
					if(s!=null){
						for(int i=0;i<s.length;i++){
							isSail_list.add(s[i]);
						}
					}
				  }else{
					  isSail_list.add(topic.getIsSail());
				  }
		}
			  if(topic.getIsBuyed()!=null){
				  if(topic.getIsBuyed().contains(",")){
						String [] s=topic.getIsBuyed().split(",");
						if(s!=null){
							for(int i=0;i<s.length;i++){
								isBuyed_list.add(s[i]);
							}
						}
					  }else{
						  isBuyed_list.add(topic.getIsBuyed());
					  }
			  }
	}
	}

	  /**
	   * On Back after any purchase reply, the flags are joined with commas and put on the
	   * launching Intent with the topic code, returned with result code 4, and the activity
	   * finishes. Any other key, or Back with no purchase reply, goes straight to default
	   * handling.
	   */
	  @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && IS_BUY_FALGE) {
	        	Intent intent=getIntent();
	        	String isBuyed="";
				for(int i=0;i<isBuyed_list.size();i++){
					if(i==0){
						 isBuyed=isBuyed_list.get(i);
					}else{
						isBuyed+=","+isBuyed_list.get(i);
					}
					}
				intent.putExtra("isBuyed",isBuyed);
				if(topic.getTCode()!=null){
                   intent.putExtra("tcode",topic.getTCode());
				}
				setResult(4, intent);
				finish();
	        }  
	        
	        return super.onKeyDown(keyCode, event);  
	    } 

}
