/*
 * Shows the shooting details of one photo and a dimmed, blurred copy of that photo as the
 * background, under the owner's avatar and nickname. getData reads the intent extras, starts a
 * worker thread that loads the image at "url", and calls getExifInfo when "pcode" is present.
 * getExifInfo posts pcode to the server and parses the XML reply into a PhotoExif. initExifInfo
 * then copies its non-empty fields into the text views. Worker threads store their result in the
 * drawable field and signal the handler, which dismisses the progress dialog and sets the
 * background on the main thread.
 */
package com.alladex.ggsy_demo1.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alladex.ggsy_demo1.entity.PhotoExif;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.ui.circle.UserinfoDetailActivity2;
import com.alladex.ggsy_demo1.uitls.BitmapFuzzy;
import com.alladex.ggsy_demo1.uitls.Options;
import com.alladex.ggsy_demo1.uitls.TestManager;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.CircleImageViewHome;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

/**
 * 实现用户照片对应的Exif等信息
 */
public class PhotoExifActivity extends Activity{
	
	private ImageView iv_bg;
	private CircleImageViewHome iv_headimage;
	/**
	 * Views for the owner line and the Exif values; findById fills them, so it has to run before
	 * getData and click use them.
	 */
	private TextView tv_nickname,tv_createDate,tv_files,tv_equipment,tv_pattern,tv_exposure,tv_focallength,tv_focalplane
			,tv_colour,tv_scenetype,tv_flash,tv_ver;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Written only by the background thread that getExifInfo starts, which clears it once the
	 * dimmed copy exists.
	 */
	private Bitmap bm;
	/**
	 * Shared between the worker threads, which write it, and the handler, which reads it on the
	 * main thread; it stays null if loading or blurring fails.
	 */
	private Drawable drawable;
	private String url;
	/**
	 * Scale factor applied to each of red, green and blue by LightnessBitmap; for example a
	 * channel value of 200 becomes 140 at 0.7.
	 */
	private float degrees = 0.7f;  // 图片亮度对照度，范围是0.0-1.0  1.0的时候亮度是最大的
	
	private String pcode;
	//个人用户信息
	DisplayImageOptions headoptions; 
	private String nickname,ucode,userhead;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoexif_layout);
		// Must be set before getData, which uses it for the avatar.
		headoptions = Options.getHeadOptions();
		// findById must come first, because getData and click dereference the view fields.
		findById();
		getData();
		click();
	}

	/**
	 * 获取从上一个Activity传过来的数据
	 */
	private void getData(){
		// Any of these extras may be absent; each later use checks for null.
		url = getIntent().getStringExtra("url");
		pcode = getIntent().getStringExtra("pcode");
		nickname = getIntent().getStringExtra("nickname");
		ucode = getIntent().getStringExtra("ucode");
		userhead = getIntent().getStringExtra("userhead");
		// The progress dialog is shown before any loading starts, when there is something to load.
		// It is dismissed by the handler, by the no-network branch, or by either HTTP callback,
		// whichever runs first.
		if(url!=null||pcode!=null){
			LogoDialog.show_Logo_Progress(this);
		}
		if(userhead!=null){
			imageLoader.displayImage(userhead, iv_headimage,headoptions);
		}
		if(nickname!=null){
			tv_nickname.setText(nickname);
		}
		if(url!=null){
			/**
			 * 开启线程从网络上获取图片，并处理图片的对应模糊
			 */
			new Thread(){
				@Override
				public void run() {
					// Requests a 200 by 200 target size, because the image only has to feed a
					// blurred background.
					ImageSize imageSize = new ImageSize(200, 200);
					// A local bitmap, so the Exif thread's clearing of the field cannot reach it.
					Bitmap bm = imageLoader.loadImageSync(url,imageSize);
					if(bm!=null){
						// Dim first and then blur, so BoxBlurFilter receives the darker bitmap.
						Bitmap lightnessbm = LightnessBitmap(bm);
						if(lightnessbm!=null){
							drawable = BitmapFuzzy.BoxBlurFilter(lightnessbm);
						}
					}
					// Sent also when loading fails, so the dialog is dismissed.
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
		if(pcode!=null){
			TestManager.Log("PhotoExifActivity", "pcode!=null");
			// Runs on the main thread right after the worker thread is started; the two requests
			// proceed in parallel.
			getExifInfo();
		}
	}

	/**
	 * 处理图片后的线程返回处理
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before checking the result, so a failed load still closes the dialog.
			LogoDialog.dismiss();
			if(msg.what ==0){
				if(drawable!=null){
					iv_bg.setImageDrawable(drawable);
				}
			}
		};
	};
	
	/**
	 * 设置图片的对照度大小
	 * @param bm 原图
	 * @return 调整对照度后的图片
	 */
	private Bitmap LightnessBitmap(Bitmap bm){
        // Draws into a new ARGB_8888 bitmap the same size as the source rather than changing the
        // source.
        Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(),
                bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap); //设置要绘图的Bitmap
        Paint paint = new Paint();
        paint.setAntiAlias(true); //设置抗锯齿、使画面更加清晰
        ColorMatrix allMatrix = new ColorMatrix();  
       /**
        * <pre>
        * setScale 参数
        * 参数1  红色对照度
        * 参数2  绿色对照度
        * 参数3  蓝色对照度
        * 参数4  层的不透明度
        * 0.0-1.0  1.0的时候亮度是最大的
        * 本文使用设置RGB色彩的不同来改变对照度   （对照度为0的时候，图片没有颜色）
        * </pre>
        */
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.reset();
        // Scales R, G and B by degrees and leaves alpha at 1; ColorMatrix clamps results to 0–255.
        cMatrix.setScale(degrees, degrees, degrees, 1f);
        allMatrix.reset();
        // allMatrix was just reset to identity, so after this call it equals cMatrix.
        allMatrix.postConcat(cMatrix);
        paint.setColorFilter(new ColorMatrixColorFilter(allMatrix));
        canvas.drawBitmap(bm, 0, 0, paint);
		return bitmap;
	}
	
	/**
	 * 接口交互，通过pcode获取Exif信息
	 */
	private void getExifInfo(){
		// With no network, no request is made, so the dialog opened in getData is closed here.
		if(!NetWorkContent.isNetworkAvailable(getApplicationContext())){
			 UtilToast.showToast_Network_unaviable(getApplicationContext());
			 LogoDialog.dismiss();
			 TestManager.Log("PhotoExifActivity", "-------->noNetWork");
		}else{
			AsyncHttpClient client = new AsyncHttpClient();
			// The request body comes from NetWorkParams.getPhotoExif with pcode as the only input.
			RequestParams params = NetWorkParams.getPhotoExif(pcode);
			client.post(NetWorkConfig.getPhotoExif, params, new AsyncHttpResponseHandler() {
						/**
						 * -------->success
						 */
						@Override
						public void onSuccess(String content) {
							TestManager.Log("PhotoExifActivity", "-------->success");
							TestManager.Log("PhotoExifActivity", content);
							// Closes the dialog before parsing, so it is gone even if the parse
							// below throws.
							LogoDialog.dismiss();
							//放进数据载体对象中
							PhotoExif photoExif = new PhotoExif();
							Element root = XmlDom.getElementRoot(content);
							NodeList nodelist = root.getChildNodes();
							// Only direct children of the root are read; tag names must match
							// exactly, including case, and any tag that is not listed is ignored.
							for(int i=0;i<nodelist.getLength();i++){
								Node node = nodelist.item(i);
								if(node.getNodeName().equals("CreateDate")){
									photoExif.setCreateDate(node.getTextContent());
								}
								if(node.getNodeName().equals("Files")){
									photoExif.setFiles(node.getTextContent());
								}
								if(node.getNodeName().equals("Equipment")){
									photoExif.setEquipment(node.getTextContent());
								}
								if(node.getNodeName().equals("Pattern")){
									photoExif.setPattern(node.getTextContent());
								}
								if(node.getNodeName().equals("Exposure")){
									photoExif.setExposure(node.getTextContent());
								}
								if(node.getNodeName().equals("FocalLength")){
									photoExif.setFocalLength(node.getTextContent());
								}
								if(node.getNodeName().equals("FocalPlane")){
									photoExif.setFocalPlane(node.getTextContent());
								}
								if(node.getNodeName().equals("Colour")){
									photoExif.setColour(node.getTextContent());
								}
								if(node.getNodeName().equals("SceneType")){
									photoExif.setSceneType(node.getTextContent());
								}
								if(node.getNodeName().equals("Flash")){
									photoExif.setFlash(node.getTextContent());
								}
								if(node.getNodeName().equals("Ver")){
									photoExif.setVer(node.getTextContent());
								}
							}
							// The callback runs on the thread that created the client, here the
							// main thread, so it may update the text views directly.
							initExifInfo(photoExif);
							//初始化背景，如果url不为空
							if(url!=null){
								// Loads, dims and blurs the background again on a second worker
								// thread, the same way getData does.
								new Thread(){
									@Override
									public void run() {
										ImageSize imageSize = new ImageSize(200, 200);
										bm = imageLoader.loadImageSync(url,imageSize);
										if(bm!=null){
											Bitmap lightnessbm = LightnessBitmap(bm);
											// The field is cleared once the dimmed copy exists.
											bm = null;
											if(lightnessbm!=null){
												drawable = BitmapFuzzy.BoxBlurFilter(lightnessbm);
											}
											// Unlike the first loader, this one signals the
											// handler only when the image loaded.
											handler.sendEmptyMessage(0);
										}
									}
								}.start();
							}
						}
						/**
						 * -------->onFailure
						 */
						@Override
						public void onFailure(Throwable error) {
							// Shows a failure toast and closes the dialog; the Exif views keep
							// their layout text.
							UtilToast.showToast_Network_ungeilivable(getApplicationContext());
							LogoDialog.dismiss();
						}
					});
		}
	}
	
	/**
	 * 控件定义
	 */
	private void findById(){
		iv_bg = (ImageView) findViewById(R.id.photoexif_iv_bg);
		iv_headimage = (CircleImageViewHome) findViewById(R.id.photoexif_iv_headimage);
		tv_nickname = (TextView) findViewById(R.id.photoexif_tv_nickname);
		tv_createDate = (TextView) findViewById(R.id.dialog_photo_exif_createtime);
		tv_files = (TextView) findViewById(R.id.dialog_photo_exif_file);
		tv_equipment = (TextView) findViewById(R.id.dialog_photo_exif_equipment);
		tv_pattern = (TextView) findViewById(R.id.dialog_photo_exif_pattern);
		tv_exposure = (TextView) findViewById(R.id.dialog_photo_exif_exposure);
		tv_focallength = (TextView) findViewById(R.id.dialog_photo_exif_focallength);
		tv_focalplane = (TextView) findViewById(R.id.dialog_photo_exif_focalplane);
		tv_colour = (TextView) findViewById(R.id.dialog_photo_exif_colour);
		tv_scenetype = (TextView) findViewById(R.id.dialog_photo_exif_scenetype);
		tv_flash = (TextView) findViewById(R.id.dialog_photo_exif_flash);
		tv_ver = (TextView) findViewById(R.id.dialog_photo_exif_ver);
	}
	
	/**
	 * 控件点击事件
	 */
	private void click(){
		// The avatar and the nickname open the same profile screen with the same extras; nothing
		// happens unless ucode is set.
		iv_headimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoExifActivity.this, UserinfoDetailActivity2.class);
				if(nickname!=null){
					intent.putExtra("nickName", nickname);
				}
				if(userhead!=null){
					intent.putExtra("headImage", userhead);
				}
				if(ucode!=null){
					intent.putExtra("uCode", ucode);
					// Starting the profile screen depends only on ucode; nickname and head image
					// are optional extras.
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		tv_nickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoExifActivity.this, UserinfoDetailActivity2.class);
				if(nickname!=null){
					intent.putExtra("nickName", nickname);
				}
				if(userhead!=null){
					intent.putExtra("headImage", userhead);
				}
				if(ucode!=null){
					intent.putExtra("uCode", ucode);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
	}
	
	/**
	 * 初始化Exif信息
	 */
	private void initExifInfo(PhotoExif photoexif){
		// Each field is shown only when it is non-null and non-empty; otherwise the view keeps
		// whatever text the layout gave it.
		if((photoexif.getCreateDate()!=null)&&(!photoexif.getCreateDate().equals(""))){
			tv_createDate.setText(photoexif.getCreateDate());
		}
		if((photoexif.getFiles()!=null)&&(!photoexif.getFiles().equals(""))){
			tv_files.setText(photoexif.getFiles());
		}
		if((photoexif.getEquipment()!=null)&&(!photoexif.getEquipment().equals(""))){
			tv_equipment.setText(photoexif.getEquipment());
		}
		if((photoexif.getPattern()!=null)&&(!photoexif.getPattern().equals(""))){
			tv_pattern.setText(photoexif.getPattern());
		}
		if((photoexif.getExposure()!=null)&&(!photoexif.getExposure().equals(""))){
			tv_exposure.setText(photoexif.getExposure());
		}
		if((photoexif.getFocalLength()!=null)&&(!photoexif.getFocalLength().equals(""))){
			tv_focallength.setText(photoexif.getFocalLength());
		}
		if((photoexif.getFocalPlane()!=null)&&(!photoexif.getFocalPlane().equals(""))){
			tv_focalplane.setText(photoexif.getFocalPlane());
		}
		if((photoexif.getColour()!=null)&&(!photoexif.getColour().equals(""))){
			tv_colour.setText(photoexif.getColour());
		}
		if((photoexif.getSceneType()!=null)&&(!photoexif.getSceneType().equals(""))){
			tv_scenetype.setText(photoexif.getSceneType());
		}
		if((photoexif.getFlash()!=null)&&(!photoexif.getFlash().equals(""))){
			tv_flash.setText(photoexif.getFlash());
		}
		if((photoexif.getVer()!=null)&&(!photoexif.getVer().equals(""))){
			tv_ver.setText(photoexif.getVer());
		}
	}
}
