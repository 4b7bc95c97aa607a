/*
 * Carries one folder's name and its image paths through a Parcel.
 */
package com.android.sys.component.photo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个图片文件夹：名称与其中图片的路径。
 */
public class FileTraversal implements Parcelable {
    public String folderName;
    public List<String> filePaths = new ArrayList<String>();

    public FileTraversal() {
    }

    protected FileTraversal(Parcel in) {
        folderName = in.readString();
        // Fields must be read in the same order writeToParcel writes them, name first and then
        // paths. The list is filled in place, which relies on filePaths being initialised before
        // this constructor body runs.
        in.readStringList(filePaths);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderName);
        dest.writeStringList(filePaths);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileTraversal> CREATOR = new Creator<FileTraversal>() {
        @Override
        public FileTraversal createFromParcel(Parcel in) {
            return new FileTraversal(in);
        }

        @Override
        public FileTraversal[] newArray(int size) {
            return new FileTraversal[size];
        }
    };
}
