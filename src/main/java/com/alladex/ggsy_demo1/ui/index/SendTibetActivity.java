/*
 * Lets a user compose a post from up to nine photos, at least two labels and a title, then uploads
 * it in the background after the screen closes. Photos come from the camera or from AlbumActivity,
 * and labels come from SelectLabelActivity. All three return through onActivityResult into
 * photoUrlList and label_list. On submit, a SendTopic thread runs upLoadImage, which uploads one
 * image per request. Then getAcode, or getAlbum when no album code is cached, resolves an album
 * code. sendTibet posts the topic and getphotos fetches the stored photo paths. Progress is
 * reported to SQLTable.handler under the submit time, and a preview goes to
 * IndexFragment2.handler.
 */
package com.alladex.ggsy_demo1.ui.index;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.adapter.TibetGridAdapter;
import com.alladex.ggsy_demo1.common.AlbumComm;
import com.alladex.ggsy_demo1.common.PhotoUp;
import com.alladex.ggsy_demo1.common.TopicUp;
import com.alladex.ggsy_demo1.entity.Album;
import com.alladex.ggsy_demo1.entity.AlbumPhotos;
import com.alladex.ggsy_demo1.entity.Photo;
import com.alladex.ggsy_demo1.fragment.IndexFragment2;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.ui.AlbumActivity;
import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.uitls.DateOpen;
import com.alladex.ggsy_demo1.uitls.FileUtil;
import com.alladex.ggsy_demo1.uitls.ImageUtil;
import com.alladex.ggsy_demo1.uitls.RandomNumber;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.SharedConfig;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.TestManager;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.gjsy.weishoot.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class SendTibetActivity extends BaseActivity {
	private GridView gridView;
	private RelativeLayout layout_selectlabel;
	private RelativeLayout layout_back;
	private TextView textview_showlabel;
	private RelativeLayout submit;
	private EditText editTitle;
	private ImageButton sendTibet_btn_camera;

	/**
	 * Local file paths of the chosen photos, in display order; the grid adapter reads this same
	 * list and SendTopic receives this reference rather than a copy.
	 */
	private List<String> photoUrlList = new ArrayList<String>();
	/**
	 * Created in initViews over photoUrlList, so every change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	private TibetGridAdapter tgAdapter;
	/**
	 * Labels returned by SelectLabelActivity; checkTibet requires at least two, and sendTibet
	 * serialises them into the topic XML.
	 */
	private ArrayList<String> label_list = new ArrayList<String>();
	/**
	 * Names the upload server returned, one appended per successful upload response, later turned
	 * into the photo XML by sendTibet.
	 */
	private List<String> ImgName_list = new ArrayList<String>();
	/**
	 * File name of the pending camera shot, kept so onActivityResult can rebuild the same path
	 * that was passed as EXTRA_OUTPUT.
	 */
	private String cameraImage;
	private Dialog dialog;

	private Dialog dialog_selectalbum;
	private Dialog dialog_newalbum;

	private TextView textview_selectalbum;
	private ImageView imageview_selectalbumflag;

	/**
	 * Read by the album selection dialog and its adapter; getAlbum fills only its own local list,
	 * not this field.
	 */
	List<Album> albumlist = null;

	private SharedPreferences shared;

	/**
	 * Index of the next photo to upload; it only grows, and upLoadImage compares it with the path
	 * list size to decide between uploading and moving on.
	 */
	private int curIndex = 0;

	@Override
	public void initContentView() {
		setContentView(R.layout.sendtibet_layout);
		findById();
		click();
		// The submit control starts enabled; the submit handler disables it for the duration of
		// each attempt.
		submit.setEnabled(true);
		shared = new SharedConfig(this).GetConfig();
	}

	private void findById() {
		gridView = (GridView) findViewById(R.id.sendTibet_gridview_photos);
		layout_selectlabel = (RelativeLayout) findViewById(R.id.sendtibet_layout_label);
		layout_back = (RelativeLayout) findViewById(R.id.back);
		textview_showlabel = (TextView) findViewById(R.id.sendtibet_textview_label);
		textview_selectalbum = (TextView) findViewById(R.id.sendtibet_textview_selectalbum);
		submit = (RelativeLayout) findViewById(R.id.sendTibet_btn_submit);
		editTitle = (EditText) findViewById(R.id.sendTibet_editText_title);
		imageview_selectalbumflag = (ImageView) findViewById(R.id.sendtibet_imageview_selectalbumflag);
		sendTibet_btn_camera = (ImageButton) findViewById(R.id.sendTibet_btn_camera);
	}

	/**
	 * Wires the four top-level controls: label picker, back, submit and camera.
	 */
	private void click() {
		layout_selectlabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SendTibetActivity.this,
						SelectLabelActivity.class);
				// Only real label text is passed on; an empty view or the placeholder prompt is
				// sent as "invalid" so the picker starts with nothing selected.
				String str = textview_showlabel.getText().toString();
				if (str != null && !str.equals("")
						&& !str.equals("点击选择图集的标签(至少选择两项)")) {
					intent.putExtra("current_label", str);
				} else {
					intent.putExtra("current_label", "invalid");
				}

				// Request code 2 routes the returned labels to the matching branch in
				// onActivityResult.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SendTibetActivity.this.finish();
				SendTibetActivity.this.overridePendingTransition(0,
						R.anim.out_to_bottom);
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled first so repeated taps cannot start a second upload; it is re-enabled
				// only when checkTibet fails, because on success the activity finishes.
				submit.setEnabled(false);
				// 清除缓存
				FileUtil.cleanExternalCache(getApplicationContext());
				// The same createTime goes to the fragment as createDate and to every
				// SQLTable.handler message as dbCreate, so all of them refer to one entry.
				if (checkTibet()) {
					String createTime = DateOpen.date2String(new Date());

					// 指定一个图片上传线程
					SendTopic sendTopicThread = new SendTopic(photoUrlList,
							createTime);
					// The upload continues on this thread and its HTTP callbacks after the
					// activity finishes below, still reading fields such as editTitle and
					// label_list.
					sendTopicThread.start();

					HomeActivity.homeHandler.sendEmptyMessage(1);

					Message msg = new Message();
					Bundle b = new Bundle();
					// The cast holds because the field is always initialised as an ArrayList.
					b.putStringArrayList("photoUrl",
							(ArrayList<String>) photoUrlList);
					b.putString("title", editTitle.getText().toString());
					b.putString("createDate", createTime);
					msg.setData(b);
					msg.what = 4;
					IndexFragment2.handler.sendMessage(msg);
					// Finishing right away means the user never waits for the uploads; their
					// outcome is reported only through the handler messages.
					SendTibetActivity.this.finish();
					SendTibetActivity.this.overridePendingTransition(0,
							R.anim.out_to_bottom);
				} else {
					submit.setEnabled(true);
				}
			}
		});

		sendTibet_btn_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The limit is nine photos: with 9 already chosen, 9 > 8 shows the toast, while
				// with 8 the dialog opens.
				StaticAttribute.CUR_PHOTO_NUM = photoUrlList.size();
				if (StaticAttribute.CUR_PHOTO_NUM > 8) {
					UtilToast
							.showToastShort(
									getResources().getString(
											R.string.image_select_machmore_nine),
									getApplicationContext());
				} else {
					showImageSelectDialog();
				}
			}
		});
	}

	@Override
	public void initViews() {

		// The adapter and the click handler below both read photoUrlList directly.
		tgAdapter = new TibetGridAdapter(this, photoUrlList);
		gridView.setAdapter(tgAdapter);

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A position equal to the list size is the cell after the last photo and behaves
				// like the camera button; any lower position opens that photo.
				if (position != photoUrlList.size()) {
					// The shared static list is cleared and refilled so the viewer sees exactly
					// the current photos, with position as the start index.
					StaticAttribute.albumphotolist.removeAll(StaticAttribute.albumphotolist);
					for (int i = 0; i < photoUrlList.size(); i++) {
						AlbumPhotos photo = new AlbumPhotos();
						photo.setFileUrl(photoUrlList.get(i));
						StaticAttribute.albumphotolist.add(photo);
					}
					Intent intent = new Intent(SendTibetActivity.this,
							com.alladex.ggsy_demo1.ui.ShowPhotoActivity.class);
					intent.putExtra("curIndex", position);
					startActivity(intent);
				} else {
					StaticAttribute.CUR_PHOTO_NUM = photoUrlList.size();
					if (StaticAttribute.CUR_PHOTO_NUM > 8) {
						UtilToast
								.showToastShort(
										getResources()
												.getString(
														R.string.image_select_machmore_nine),
										getApplicationContext());

					} else {
						showImageSelectDialog();
					}
				}
			}
		});

		editTitle.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Returning true consumes Enter key events from the title field; IME actions that
				// arrive without a key event return false and get default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
	 * streams; an exception thrown by read leaves them open.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {

		byte[] buffer = new byte[1024];

		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();

		outStream.close();
		inStream.close();
		return data;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request codes: 0 is the camera, 1 the album picker and 2 the label picker. The picker
		// branches test for resultCode 1 rather than RESULT_OK.
		if (requestCode == 0) {

			if (resultCode == RESULT_OK) {
				// Rebuilt from cameraImage with the same directory used when launching the camera,
				// so it points at the file the camera wrote.
				String filepath = Environment.getExternalStorageDirectory()
						+ "/weishe/camera/" + cameraImage;
				photoUrlList.add(filepath);
				tgAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 1) {

			if (resultCode == 1) {

				// The picker hands back its selection through the shared static list, which is
				// appended to the current photos rather than replacing them.
				if (StaticAttribute.albumphotolist != null
						&& StaticAttribute.albumphotolist.size() != 0) {
					for (int i = 0; i < StaticAttribute.albumphotolist.size(); i++) {
						photoUrlList.add(StaticAttribute.albumphotolist.get(i)
								.getFileUrl());
					}
				}
				tgAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 2) {

			if (resultCode == 1) {
				// Replaces the whole label list; an empty result resets the view to the
				// placeholder prompt that the picker click handler recognises.
				label_list = data.getExtras().getStringArrayList("labels");
				if (label_list.size() != 0) {
					StringBuffer labels = new StringBuffer();
					// Joins with commas and no trailing separator, so ["a","b","c"] becomes
					// "a,b,c".
					for (int i = 0; i < label_list.size(); i++) {
						labels.append(label_list.get(i));
						if (i != label_list.size() - 1) {
							labels.append(",");
						}
					}
					textview_showlabel.setText(labels.toString());
				} else
					textview_showlabel.setText("点击选择图集的标签(至少选择两项)");
			}
		}
	}

	/**
	 * Checks labels first, then photos, then network, and shows a toast for the first failure
	 * only; true only when all three pass.
	 */
	private boolean checkTibet() {
		boolean checkFlag = false;

		if (label_list.size() < 2) {
			UtilToast.showToastShort(getResources().getString(
					R.string.select_table_Atlist_two), getApplicationContext());
		} else if (photoUrlList.size() == 0) {
			UtilToast
					.showToastShort(
							getResources().getString(
									R.string.at_list_one_image_submit),
							getApplicationContext());
		} else {
			if (!NetWorkContent.isNetworkAvailable(this)) {
				UtilToast.showToast_Network_unaviable(this);
			} else
				checkFlag = true;
		}

		return checkFlag;
	}

	private void showImageSelectDialog() {

		// Builds a new dialog on each call; the click listeners dismiss whichever dialog the field
		// holds.
		dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_addimage, null);
		TextView camera_textview = (TextView) view
				.findViewById(R.id.addimage_camera);
		TextView local_textview = (TextView) view
				.findViewById(R.id.addimage_local);

		camera_textview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The name is the current millisecond time plus three digits from RandomNumber, so
				// two shots in the same millisecond are unlikely to collide.
				String iamgeUrl = String.valueOf(System.currentTimeMillis())
						+ RandomNumber.getDigits(3) + ".jpg";
				cameraImage = iamgeUrl;
				// 指定存放拍摄照片的位置
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/weishe/camera/");
				// Creates the camera directory if needed so the camera app can write to the
				// EXTRA_OUTPUT path.
				if (!file.exists()) {
					file.mkdirs();
				}
				Uri imageUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "weishe/camera/"
						+ iamgeUrl));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, 0);
			}
		});

		local_textview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getApplicationContext(),
						AlbumActivity.class);
				// Caps the picker at nine photos. The picker's results are added to photos already
				// chosen, so the total can exceed nine.
				StaticAttribute.MAX_PHOTO_NUM = 9;
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		dialog.setContentView(view);
		// Dialog width is four fifths of the screen, e.g. 1080 pixels gives 864.
		int width = (StaticAttribute.ScreenWidth * 4) / 5;
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		lp.width = width; // 宽度
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	// 切换相册的选项
	private void showDilaog_selectAlbum() {
		// Reads the albumlist field, so that field must be non-null before this runs.
		dialog_selectalbum = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_selectalbum, null);
		RelativeLayout add = (RelativeLayout) view
				.findViewById(R.id.dialog_selectalbum_add);
		TextView instruction = (TextView) view
				.findViewById(R.id.dialog_selectalbum_instruction);
		ListView listview = (ListView) view
				.findViewById(R.id.dialog_selectalbum_listview);
		AlbumSelectAdapter adapter = new AlbumSelectAdapter();
		listview.setAdapter(adapter);
		// The instruction text is shown only when there are no albums to list.
		if (albumlist.size() == 0)
			instruction.setVisibility(View.VISIBLE);
		else
			instruction.setVisibility(View.GONE);
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog_selectalbum.dismiss();
				showDialog_newAlbum();
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				dialog_selectalbum.dismiss();
				textview_selectalbum.setText(albumlist.get(position).getAName());
				imageview_selectalbumflag.setImageDrawable(getResources()
						.getDrawable(R.drawable.submit_normal));
			}
		});

		dialog_selectalbum.setContentView(view);
		int width = (StaticAttribute.ScreenWidth * 4) / 5;
		// Height is three fifths of the screen, e.g. 1920 pixels gives 1152.
		int height = (StaticAttribute.ScreenHeight * 3) / 5;
		Window dialogWindow = dialog_selectalbum.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		lp.width = width; // 宽度
		lp.height = height;
		dialogWindow.setAttributes(lp);
		dialog_selectalbum.show();
	}

	private void showDialog_newAlbum() {
		dialog_newalbum = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_newalbum, null);

		final CheckBox isSetAsUploadAlbum = (CheckBox) view
				.findViewById(R.id.dialog_newalbum_checkbox);
		final TextView submit = (TextView) view
				.findViewById(R.id.dialog_newalbum_submit);
		TextView cancel = (TextView) view
				.findViewById(R.id.dialog_newalbum_cancel);
		final Button clean = (Button) view
				.findViewById(R.id.dialog_newalbum_emptyInput);
		final EditText input = (EditText) view
				.findViewById(R.id.dialog_newalbum_edittext);

		// Submit stays disabled until the text watcher sees non-empty input, so an empty album
		// name cannot be submitted.
		submit.setEnabled(false);
		isSetAsUploadAlbum.setChecked(true);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_newalbum.dismiss();
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog_newalbum.dismiss();
				// The album is created only when the checkbox, checked by default, is still
				// ticked; otherwise the dialog just closes.
				if (isSetAsUploadAlbum.isChecked()) {

					addAlbum(input.getText().toString());
				}
			}
		});

		clean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				input.setText("");
			}
		});

		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the clear button and submit in step with the input: both are off when it
				// is empty and on otherwise.
				if (s.length() == 0) {
					clean.setVisibility(View.GONE);
					submit.setEnabled(false);
				} else {
					clean.setVisibility(View.VISIBLE);
					submit.setEnabled(true);
				}
			}
		});

		dialog_newalbum.setContentView(view);
		int width = (StaticAttribute.ScreenWidth * 4) / 5;
		Window dialogWindow = dialog_newalbum.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		lp.width = width; // 宽度
		dialogWindow.setAttributes(lp);
		dialog_newalbum.show();
	}

	/**
	 * Lists albumlist by name for the selection dialog, recycling rows through a Holder kept in
	 * each row's tag.
	 */
	class AlbumSelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albumlist.size();
		}

		@Override
		public Object getItem(int position) {
			return albumlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A recycled row already carries its Holder in the tag, which avoids repeating
			// findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(
						R.layout.listitem_dialog_selectalbum, null);
				holder.content = (TextView) convertView
						.findViewById(R.id.listitem_dialog_selectalbum_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.content.setText(albumlist.get(position).getAName());
			return convertView;
		}

		class Holder {
			TextView content;
		}
	}

	/**
	 * Sends the new album name for the current user; the label updates only when
	 * AlbumComm.AddAlbum reports a positive status, and failures are ignored.
	 */
	private void addAlbum(final String albumName) {
		AsyncHttpClient httpclient = new AsyncHttpClient();
		if (httpclient != null) {
			RequestParams params = NetWorkParams.AddAlbumParams(
					SQLTable.userinfo.uCode, albumName);
			httpclient.post(NetWorkConfig.addAlbum, params,
					new AsyncHttpResponseHandler() {
						public void onSuccess(String content) {
							int status = AlbumComm.AddAlbum(content);
							if (status > 0) {
								textview_selectalbum.setText(albumName);
							}
						}

						public void onFailure(Throwable arg0) {
						};
					});
		}
	}

	/**
	 * Carries the path list and submit time onto a worker thread that starts the first upload.
	 */
	class SendTopic extends Thread {
		List<String> photoUrlList;
		String createTime;

		public SendTopic(List<String> photoUrlList, String createTime) {
			this.photoUrlList = photoUrlList;
			this.createTime = createTime;
		}

		@Override
		public void run() {
			upLoadImage(photoUrlList, createTime);
		}
	}

	/**
	 * Posts the topic XML and the photo XML together. The photo XML uses ImgName_list, so this
	 * must run only after every upload has appended its name.
	 */
	private void sendTibet(final String createTime, String acode) {
		AsyncHttpClient httpclient = new AsyncHttpClient();
		if (httpclient != null) {

			String Xml_Topic = TopicUp.getTopicXml(label_list,
					SQLTable.userinfo.getuCode(), editTitle.getText()
							.toString());
			String Xml_Photo = TopicUp.CreateXmlPhoto(ImgName_list, acode);
			RequestParams params = NetWorkParams.AddPhotoParams(Xml_Topic,
					Xml_Photo);
			httpclient.post(NetWorkConfig.addPhoto, params,
					new AsyncHttpResponseHandler() {
						public void onSuccess(String content) {

							// The last node named Msg supplies the topic code; with none found,
							// nothing is reported.
							String tcode = null;
							NodeList list = NetWorkContent
									.HttpGetNodeList(content);
							for (int i = 0; i < list.getLength(); i++) {
								if (list.item(i).getNodeName().equals("Msg")) {
									tcode = list.item(i).getTextContent();
								}
							}
							// Message 10 records the topic code for the entry keyed by createTime,
							// and getphotos then fetches the stored photos.
							if (tcode != null) {
								Message msg = new Message();
								msg.what = 10;
								Bundle b = new Bundle();
								b.putString("dbCreate", createTime);
								b.putString("tcode", tcode);
								msg.setData(b);
								SQLTable.handler.sendMessage(msg);
								getphotos(tcode, createTime);
							}
						}

						// Message 12 marks the entry keyed by createTime; the upload failure
						// handler sends the same message.
						public void onFailure(Throwable arg0) {
							Message msg = new Message();
							msg.what = 12;
							Bundle b = new Bundle();
							b.putString("dbCreate", createTime);
							msg.setData(b);
							SQLTable.handler.sendMessage(msg);
						};
					});
		}
	}

	/**
	 * Uses the album code cached under "Acode" plus the user code, e.g. "Acodeu1" for code "u1";
	 * with none cached it asks the server through getAlbum.
	 */
	private void getAcode(String createTime, String uCode) {
		shared = new SharedConfig(context).GetConfig();
		String acode = shared.getString("Acode" + uCode, "");
		if (acode != null && acode.length() > 0) {
			sendTibet(createTime, acode);
		} else {
			getAlbum(createTime, SQLTable.userinfo.uCode);
		}
	}

	private void getphotos(final String tcode, final String createTime) {
		AsyncHttpClient httpclient = new AsyncHttpClient();
		if (httpclient != null) {
			// Requests the photos of the new topic, passing "1" as the second parameter.
			RequestParams params = NetWorkParams.getPhotosParams(tcode, "1");
			httpclient.post(NetWorkConfig.getPhotos, params,
					new AsyncHttpResponseHandler() {
						public void onSuccess(String content) {
							List<Photo> photolist = new ArrayList<Photo>();
							// The first node of the response is taken as the container, and each
							// of its children becomes one Photo built field by field.
							Node photosNode = NetWorkContent
									.HttpGetNodeList(content).item(0);
							NodeList photoNodes = photosNode.getChildNodes();
							for (int i = 0; i < photoNodes.getLength(); i++) {
								Photo photo = new Photo();
								NodeList photoFields = photoNodes.item(i).getChildNodes();
								for (int j = 0; j < photoFields.getLength(); j++) {
									PhotoUp.UpdatePhotoAll(photo,
											photoFields.item(j));
								}
								photolist.add(photo);
							}
							String smallphoto = null;
							String bigphotos = null;
							// Builds comma-separated lists in photo order, e.g. small paths s1 and
							// s2 give "s1,s2", with image names joined the same way.
							for (int i = 0; i < photolist.size(); i++) {
								if (i == 0) {
									smallphoto = photolist.get(i)
											.getSmallPath();
									bigphotos = photolist.get(i).getImgName();
								} else {
									smallphoto += ","
											+ photolist.get(i).getSmallPath();
									bigphotos += ","
											+ photolist.get(i).getImgName();
								}
							}
							// With no photos parsed, smallphoto stays null and no message 11 is
							// sent.
							if (smallphoto != null) {
								Message msg = new Message();
								msg.what = 11;
								Bundle b = new Bundle();
								b.putString("dbCreate", createTime);
								b.putString("smallphoto", smallphoto);
								b.putString("bigphotos", bigphotos);
								msg.setData(b);
								SQLTable.handler.sendMessage(msg);
							}
						}
					});
		}
	}

	// 上传图片
	private void upLoadImage(final List<String> ImgPath_list,
			final String createTime) {
		// Once every path has been uploaded, the chain moves on to resolving the album code; the
		// next check is then false, so no further request is made.
		if (curIndex == ImgPath_list.size()) {
			getAcode(createTime, SQLTable.userinfo.uCode);
		}

		if (ImgPath_list.size() > curIndex) {

			final AsyncHttpClient httpclient = new AsyncHttpClient();
			if (httpclient != null) {

				// 清除缓存
				FileUtil.cleanExternalCache(getApplicationContext());
				// 手动释放内存
				System.gc();
				// One of two encodings of the current file is sent, chosen by
				// NetWorkContent.isUploadSmallImage. The setting is parsed with
				// Boolean.parseBoolean, which yields false for null or any text other than "true"
				// in any case.
				RequestParams params;

				// 根据网络情况决定是否上传小图
				if (NetWorkContent
						.isUploadSmallImage(
								getApplicationContext(),
								Boolean.parseBoolean(SQLTable.systemSettingsTable
										.getIsChangeUploadModeAccordingToNetwork())))
					params = NetWorkParams
							.fileUploadImageParams(ImageUtil
									.StirngFileToBase64Samll(
											ImgPath_list.get(curIndex),
											getApplicationContext()),
									SQLTable.userinfo.getuCode(),
									ImageUtil.fileExtension(ImgPath_list
											.get(curIndex)));
				else {
					params = NetWorkParams
							.fileUploadImageParams(
									ImageUtil.GetImageStr(ImgPath_list
											.get(curIndex)),
									SQLTable.userinfo.getuCode(),
									ImageUtil.fileExtension(ImgPath_list
											.get(curIndex)));
					TestManager.Log("SendTibetActivity", "------------->编码后");
				}
				TestManager.Log("SendTibetActivity", "------------->post");
				// Each upload starts only from the previous success callback, so files go one at a
				// time and in list order.
				httpclient.post(NetWorkConfig.fileUploadImage, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								TestManager.Log("SendTibetActivity",
										"------------->onSuccess");
								// Each child of the response root with non-null text adds one
								// server name and advances to the next file.
								Element Root = XmlDom
										.getElementRoot(response);
								NodeList nodelist = Root.getChildNodes();
								for (int i = 0; i < nodelist.getLength(); i++) {
									Node node = nodelist.item(i);
									String node_content = node.getTextContent();

									if (node_content != null) {
										ImgName_list.add(node_content);
										curIndex += 1;
										// Recursing here begins the next upload, or getAcode once
										// curIndex reaches the list size.
										upLoadImage(ImgPath_list, createTime);
									}
								}
							}

							@Override
							public void onFailure(Throwable e) {
								TestManager.Log("SendTibetActivity",
										"------------->onFailure");
								Message msg = new Message();
								msg.what = 12;
								Bundle b = new Bundle();
								b.putString("dbCreate", createTime);
								msg.setData(b);
								SQLTable.handler.sendMessage(msg);
							}
						});
			}
		}
	}

	/**
	 * Looks for the album named by the literal below. If found, caches its code and publishes into
	 * it; otherwise, or on request failure, the literal itself is passed to sendTibet as the album
	 * code.
	 */
	private void getAlbum(final String createTime, String ucode) {
		AsyncHttpClient httpclient = new AsyncHttpClient();
		RequestParams params = NetWorkParams.getAlbumParams(ucode);
		httpclient.post(NetWorkConfig.getAlbums, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						// A local list, separate from the albumlist field read by the selection
						// dialog.
						List<Album> albumlist = new ArrayList<Album>();
						Element root = XmlDom
								.getElementRoot(content);
						NodeList albumLists = root.getChildNodes();
						// Walks three levels: the root's children, each one's album nodes, and
						// each album's fields, from which only AName and ACode are read.
						for (int i = 0; i < albumLists.getLength(); i++) {
							NodeList albumNodes = albumLists.item(i).getChildNodes();
							for (int k = 0; k < albumNodes.getLength(); k++) {
								NodeList albumFields = albumNodes.item(k).getChildNodes();
								Album album = new Album();
								for (int j = 0; j < albumFields.getLength(); j++) {
									if (albumFields.item(j).getNodeName()
											.equals("AName")) {
										album.setAName(albumFields.item(j)
												.getTextContent());
									}
									if (albumFields.item(j).getNodeName()
											.equals("ACode")) {
										album.setACode(albumFields.item(j)
												.getTextContent());
									}
								}
								albumlist.add(album);
							}
						}
						if (albumlist.size() > 0) {
							for (int i = 0; i < albumlist.size(); i++) {
								// The first album whose name matches wins, and return skips the
								// fallback publish below.
								if (albumlist.get(i).getAName()
										.equals("默认相册")) {
									// Stored under the key getAcode reads, so later submits by
									// this user skip this request.
									Editor editer = shared.edit();
									editer.putString("Acode" + SQLTable.userinfo.uCode, albumlist.get(i)
											.getACode());
									editer.commit();
									sendTibet(createTime, albumlist.get(i)
											.getACode());
									return;
								}
							}
						}
						// 没有名为默认相册的相册时，与没有相册时一样发布
						sendTibet(createTime, "默认相册");

					}

					public void onFailure(Throwable arg0) {

						// A failed album request publishes with the literal name as album code,
						// the same as when no album matches.
						sendTibet(createTime, "默认相册");
					};
				});
	}

}
