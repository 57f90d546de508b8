/*
 * Holds shared storage paths, topic type codes and cached user and settings rows, plus helpers
 * that open xUtils databases under /sdcard/weishe/. getUserInfo and getSystemSettings read the
 * first row of userinfo.db once and keep it in a static field. Later calls return that value
 * without touching the database, so a field has to be set to null to force a reload.
 * OpenAllUserInfoTble opens the shared userinfo.db, and openUserInfo opens a per-user database in
 * its own folder and migrates it from version 1.
 */
package com.alladex.ggsy_demo1.uitls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;

import com.alladex.ggsy_demo1.dbtable.SystemSettingsTable;
import com.alladex.ggsy_demo1.dbtable.TagTable;
import com.alladex.ggsy_demo1.dbtable.UserInfoTable;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class SQLTable {
	public static final String WeiShe_Local="/sdcard/weishe/";
	public static final String WeiShe_bag="weishe";
	/**
	 * Built once when the class loads, from the external storage root at that moment.
	 */
	public static String photos=Environment.getExternalStorageDirectory()+"/weishe/photos/";
	public static final String morenAlbum="默认相册";
	public static final String TOPIC_HEADIMAGE="/topic_headimage/";
	public static final String FRIENDS_HEADIMAGE="/friends_dheadimage/";
	
	public static final String CAMERA="weishe/camera/";
	public static final String TOPIC_PHOTO="/topic_photo/";
	public static final String TOPIC_PHOTOS="topic_photo/";
	public static final String SEARCH_TOPIC_PHOTO="/topic_photo_search/";
	public static final int FriendTopic=20;
	public static final int MyTopic=21;
	public static final int IndexTopic=10;
	public static final int seachTopic=11;
	
	public static final String Userinfo_db="userinfo.db";
	public static UserInfoTable userinfo;
	public static UserInfoTable friendUserinfo;
	public static SystemSettingsTable systemSettingsTable;
	public static final int DB_ALL_USER=1;
	public static final int DB_USER=2;
	public static Handler handler;
	/*
	 * 连接userinfo.db,并且返回一个UserInfoTable，其中保存userinfo.db中的第一行数据
	 * */
	public static UserInfoTable getUserInfo(Context context){
		if(userinfo!=null)
			return userinfo;
		else{
			DbUtils db = OpenAllUserInfoTble(context,DB_ALL_USER);
			try {
				// findFirst yields null on an empty table; userinfo then stays null, and the next
				// call queries again.
				userinfo=db.findFirst(UserInfoTable.class);
			} catch (DbException e) {
				// On a DbException, userinfo keeps its previous value, which is null here, and
				// that is what the method returns.
				e.printStackTrace();
			}
			return userinfo;
		}
	}
	/*
	 * 连接userinfo.db,并且返回一个systemSettingTable，其中保存userinfo.db中的第一行数据
	 * */
	public static SystemSettingsTable getSystemSettings(Context context){
		if(systemSettingsTable!=null)
			return systemSettingsTable;
		else{
			DbUtils db = OpenAllUserInfoTble(context,DB_ALL_USER);
			try {
				// As in getUserInfo, an empty table or a failed query leaves the field null, so
				// the read is retried on the next call.
				systemSettingsTable=db.findFirst(SystemSettingsTable.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			return systemSettingsTable;
		}
	}
	/*
	 * userinfo.db中所有标签的名称 (TagTable, SplashActivity下载)
	 * */
	public static List<String> getTagNames(Context context){
		// Always returns a list, never null; a missing table or a failed query gives an empty
		// list.
		List<String> names = new ArrayList<String>();
		DbUtils db = OpenAllUserInfoTble(context,DB_ALL_USER);
		try {
			List<TagTable> tags = db.findAll(TagTable.class);
			if (tags != null) {
				for (int i = 0; i < tags.size(); i++) {
					names.add(tags.get(i).getTagName());
				}
			}
		} catch (DbException e) {
		}
		// Closed after the read, so this method does not leave its connection open.
		db.close();
		return names;
	}
	/*
	 * 打开userinfo.db
	 * ***/
	public static DbUtils OpenAllUserInfoTble(Context mcContext,int edb_version){
		// The upgrade listener does nothing, so moving to a higher version leaves the schema
		// unchanged.
		return DbUtils.create(mcContext,WeiShe_Local,Userinfo_db,edb_version,new DbUtils.DbUpgradeListener() {
	         @Override
	         public void onUpgrade(DbUtils db, int oldVersion, int newversion) {
	         }
	    });
	}
	/*
	 * 打开对应用户的数据库
	 * **/
	public static DbUtils openUserInfo(Context mcContext,String edb_name,int edb_version){
		// The folder and the file share the name, e.g. edb_name "abc" opens
		// /sdcard/weishe/abc/abc.
		return DbUtils.create(mcContext,WeiShe_Local+edb_name+"/",edb_name,edb_version,new DbUtils.DbUpgradeListener() {
	         @Override
	         public void onUpgrade(DbUtils db, int oldVersion, int newversion) {
	        	  // Only an upgrade from version 1 migrates: it adds a cfrom column, with a
	        	  // default value, to both topic tables and then records the new version. Other
	        	  // old versions are left untouched.
	        	  if(oldVersion==1){
	        		  	String sql0 = "ALTER TABLE topicTable ADD COLUMN cfrom varchar default '微摄'";
	        		  	String sql1 = "ALTER TABLE myTopicTable ADD COLUMN cfrom varchar default '微摄'";
	        		  	SQLiteDatabase database = db.getDatabase();
	        		  	database.execSQL(sql0);
	        		  	database.execSQL(sql1);
	        		  	database.setVersion(newversion);
	        	  }
	         }
	    });
	}
}
