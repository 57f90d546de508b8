/*
 * Builds the fixed list of six share targets for the share grid, each given a sequential id from 1
 * to 6, a logo drawable and a display name.
 */
package cn.sharesdk.onekeyshare.share;

import com.alladex.ggsy_demo1.entity.SettingsShare;
import com.gjsy.weishoot.R;

import java.util.ArrayList;
import java.util.List;

public class GenerateShareItem {
	/**
	 * Returns a new list on every call, in the fixed order QQ空间, QQ, 腾讯微博, 新浪微博, 微信, 微信朋友圈, and
	 * the grid shows tiles in this order. The names set here are the exact strings that
	 * ShareOnclick and showShare compare against. Changing one makes its tile do nothing when
	 * tapped.
	 */
	public List<SettingsShare> getShareData(List<SettingsShare> settingsList){
		List<SettingsShare> shareItems = new ArrayList<SettingsShare>();
		SettingsShare share1 = new SettingsShare();
		share1.setId(1);
		share1.setImageId(R.drawable.logo_qzone);
		share1.setName("QQ空间");
		shareItems.add(share1);
		SettingsShare share2 = new SettingsShare();
		share2.setId(2);
		share2.setImageId(R.drawable.logo_qq);
		share2.setName("QQ");
		shareItems.add(share2);
		SettingsShare share3 = new SettingsShare();
		share3.setId(3);
		share3.setImageId(R.drawable.logo_tencentweibo);
		share3.setName("腾讯微博");
		shareItems.add(share3);
		SettingsShare share4 = new SettingsShare();
		share4.setId(4);
		share4.setImageId(R.drawable.logo_sinaweibo);
		share4.setName("新浪微博");
		shareItems.add(share4);
		SettingsShare share5 = new SettingsShare();
		share5.setId(5);
		share5.setImageId(R.drawable.logo_wechat);
		share5.setName("微信");
		shareItems.add(share5);
		SettingsShare share6 = new SettingsShare();
		share6.setId(6);
		share6.setImageId(R.drawable.logo_wechatmoments);
		share6.setName("微信朋友圈");
		shareItems.add(share6);
		return shareItems;
	}
}
