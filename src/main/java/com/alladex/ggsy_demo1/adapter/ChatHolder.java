/*
 * Holds one chat row's views so ChatAdapter can reuse them through the view tag.
 */
package com.alladex.ggsy_demo1.adapter;

import android.widget.TextView;

import com.alladex.ggsy_demo1.view.RoundImageView;

/**
 * 和我聊天
 * 
 */
class ChatHolder {
	RoundImageView userHead;
	TextView mesData, mesContent;// 时间 ,内容
	
    public boolean isComMsg = true;

}
