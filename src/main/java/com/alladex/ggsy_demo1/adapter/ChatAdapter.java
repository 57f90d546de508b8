/*
 * Binds chat messages to a ListView with two row layouts: received messages, where isComMeg() is
 * true, use the left layout and sent ones the right. Each message text gets a long-click listener
 * that opens an options dialog for that row. In it, copy puts the text on the clipboard, forward
 * opens ForwardingActivity with it, delete hands the position to the ChatBack supplied by the
 * owner, and more just closes the dialog. The dialog's row is kept in the index field, which the
 * buttons read when clicked. The context must be an Activity, because forward casts it.
 */
package com.alladex.ggsy_demo1.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alladex.ggsy_demo1.entity.MessageEntity;
import com.alladex.ggsy_demo1.interfaceBack.ChatBack;
import com.alladex.ggsy_demo1.ui.circle.ForwardingActivity;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.gjsy.weishoot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 和我聊天 中的chatList适配器
 * 
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * Built anew on each long click; only the latest dialog is referenced.
	 */
	private Dialog dialog_chatdetail;
	
	/**
	 * The constructor replaces this empty list with the caller's list itself.
	 */
	private List<MessageEntity> mlist = new ArrayList<MessageEntity>();

	private LayoutInflater mLayout;

	private Context mContext;
	
	private ChatBack back;
	
	/**
	 * Row of the dialog that is open; the button handlers read this field at click time.
	 */
	private int index = 0;
	 /**
	  * Values returned by getItemViewType; ListView requires them to lie in 0 to ITEMCOUNT - 1.
	  */
	 public interface IMsgViewType
	    {
	        int IMVT_COM_MSG = 0;
	        int IMVT_TO_MSG = 1;
	    }

	/**
	 * Must equal the number of IMsgViewType values.
	 */
	private static final int ITEMCOUNT = 2;// 消息类型的数量

	public ChatAdapter(Context context, List<MessageEntity> list,ChatBack back) {
		mLayout = LayoutInflater.from(context);
		mlist = list;
		mContext = context;
		this.back = back;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With two view types, ListView only passes a convertView built for the same type, so a left
	 * row is never reused for a sent message.
	 */
	@Override
	public int getItemViewType(int position)
    {
        MessageEntity mes = mlist.get(position);
        if (mes.isComMeg())
        {
            return IMsgViewType.IMVT_COM_MSG;
        }
        return IMsgViewType.IMVT_TO_MSG;
    }
	
	@Override
    public int getViewTypeCount()
    {
        return ITEMCOUNT;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageEntity mes = mlist.get(position);
        boolean isComMsg = mlist.get(position).isComMeg();
		ChatHolder holder;
		if (convertView == null) {
			holder= new ChatHolder();
            
             if (isComMsg)
                {
                    convertView = mLayout.inflate(R.layout.listitem_msg_text_left, null);
                }
                else
                {
                    convertView = mLayout.inflate(R.layout.listitem_msg_text_right, null);
                }

            holder.mesContent = (TextView) convertView
                        .findViewById(R.id.chat_mescontent);
            holder.mesData = (TextView) convertView.findViewById(R.id.chat_sendtime);
            holder.isComMsg = isComMsg;
            convertView.setTag(holder);
			
		} else {
			holder = (ChatHolder) convertView.getTag();
		}
		// GONE, unlike INVISIBLE, also removes the date's space when the entity hides it.
		if (mes.isDateVisibility())
		{
		    holder.mesData.setVisibility(View.VISIBLE);
		    holder.mesData.setText(mes.getData());
		}
		else
		{
		    holder.mesData.setVisibility(View.GONE);
		}
		
		holder.mesContent.setText(mes.getMessage());
		// A fresh listener each bind captures the current position, so a recycled row opens the
		// dialog for the message it now shows.
		holder.mesContent.setOnLongClickListener(new OnLongClick(position));
		
		return convertView;
	}
	
	/**
	 * Records the row, then builds the dialog, wires its four buttons and shows it at four fifths
	 * of the screen width.
	 */
	private void showDilaog_chatdetail(int i) {
		index = i;
		dialog_chatdetail = new Dialog(mContext, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view_dialog_chatdetail = inflater.inflate(
				R.layout.dialog_chatdetail, null);
		
		TextView copy = (TextView) view_dialog_chatdetail.findViewById(R.id.dialog_chatdetail_copy);
		TextView forward = (TextView) view_dialog_chatdetail.findViewById(R.id.dialog_chatdetail_forward);
		TextView delete = (TextView) view_dialog_chatdetail.findViewById(R.id.dialog_chatdetail_delete);
		TextView more = (TextView) view_dialog_chatdetail.findViewById(R.id.dialog_chatdetail_more);
		
		copy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_chatdetail.dismiss();
				ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);     
				// Reads index when clicked, so it copies whatever message sits at that position at
				// that moment.
				clipboard.setText(mlist.get(index).getMessage());  //复制
			}
		});
		
		forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_chatdetail.dismiss();
				Intent i = new Intent(mContext, ForwardingActivity.class);
				// The text goes under the extra "chatContent"; request code 0 sends the result to
				// the hosting activity.
				i.putExtra("chatContent", mlist.get(index).getMessage());
				((Activity) mContext).startActivityForResult(i, 0);
				((Activity) mContext).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_chatdetail.dismiss();
				// Removal is left to ChatBack; this adapter changes nothing in mlist itself.
				back.deletePosition(index);
			}
		});
		
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_chatdetail.dismiss();
			}
		});

		dialog_chatdetail.setContentView(view_dialog_chatdetail);
		// Multiplies before dividing in integer math: a ScreenWidth of 1080 gives 864 pixels.
		int width = StaticAttribute.ScreenWidth * 4 / 5;
		// 获取对话框当前的参数值
		Window dialogWindow = dialog_chatdetail.getWindow();
		WindowManager.LayoutParams params = dialogWindow
				.getAttributes();
		// 改变对话框的大小
		params.width = width;
		dialogWindow.setAttributes(params);
		dialog_chatdetail.show();
	}
	
	class OnLongClick implements View.OnLongClickListener{
		int position;
		
		
		public OnLongClick(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			showDilaog_chatdetail(position);
			// Returning false leaves the long click unconsumed.
			return false;
		}
		
	}
	
}
