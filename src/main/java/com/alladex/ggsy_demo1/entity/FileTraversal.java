/*
 * Carries one folder's name and its image paths between activities as a Parcelable. writeToParcel
 * and CREATOR must keep the same order: the name first, then the list.
 */
package com.alladex.ggsy_demo1.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One local image folder, passed to PhotoGridActivity under the extra "date".
 */
public class FileTraversal implements Parcelable {

	/**
	 * 相册（文件夹）名称
	 */
	public String filename;
	/**
	 * 文件夹中图片的绝对路径
	 */
	public List<String> filecontent = new ArrayList<String>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filename);
		dest.writeStringList(filecontent);
	}

	public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {

		@Override
		public FileTraversal createFromParcel(Parcel source) {
			FileTraversal ft = new FileTraversal();
			ft.filename = source.readString();
			// readStringList fills the list that the field initialiser already created, so a
			// rebuilt object's list is never null.
			source.readStringList(ft.filecontent);
			return ft;
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return new FileTraversal[size];
		}
	};
}
