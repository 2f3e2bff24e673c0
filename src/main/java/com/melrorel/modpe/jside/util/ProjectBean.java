/*
 * Pairs an editor view with the file it edits, and uses the file alone for identity and parceling.
 * equals and hashCode compare only the file. A bean rebuilt from a Parcel restores the File but
 * has no CodeView, so getCodeView returns null for it.
 */
package com.melrorel.modpe.jside.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.melrorel.modpe.jside.view.CodeView;

import java.io.File;

public class ProjectBean implements Parcelable {
	public ProjectBean(CodeView code, File file) {
		this.mCode = code;
		this.mFile = file;
	}

	public ProjectBean(Parcel source) {
		// Only the path travels through a Parcel; mCode stays null.
		mFile = new File(source.readString());
	}

	public ProjectBean(Context context, ViewGroup parent, File file) {
		// Creates a new CodeView through CodeView.createInstance and pairs it with the file.
		this(CodeView.createInstance(context, parent, true, false), file);
	}

	public CodeView getCodeView() {
		return mCode;
	}

	public File getFile() {
		return mFile;
	}

	@Override
	public boolean equals(Object obj) {
		// Two beans for the same file are equal even when they hold different editors.
		return obj instanceof ProjectBean
				&& mFile.equals(((ProjectBean) obj).mFile);
	}

	@Override
	public int hashCode() {
		return mFile.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFile.getPath());
	}

	private CodeView mCode;
	private File mFile;

	/**
	 * Android reads this static CREATOR field to rebuild beans from a Parcel.
	 */
	public static final Parcelable.Creator<ProjectBean> CREATOR = new Creator();

	private static class Creator implements
			android.os.Parcelable.Creator<ProjectBean> {
		public ProjectBean createFromParcel(Parcel source) {
			return new ProjectBean(source);
		}

		public ProjectBean[] newArray(int size) {
			return new ProjectBean[size];
		}
	}
}
