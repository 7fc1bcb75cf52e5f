/*
 * Data holder for one post, filled by the fragment's parsing loop from the JSON fields and read
 * when a row is drawn.
 */
package com.music.tamilkaraoke;

import android.graphics.Bitmap;

public class RecentPostsInfo {
	
	/**This class represents the properties of a recent post*/
	
	private int ID;
	private String postlink;
	/**
	 * The date is kept as the server's raw string and displayed as-is.
	 */
	private String postDate;
	private String postTitle;
	private String postStatus;
	private String postImagePath;
	/**
	 * Read with getLong from "post_views" and shown after "Total Views : ".
	 */
	private long postViews;
	/**
	 * The fragment's parser leaves postImage and viewSet at their defaults, null and false.
	 */
	private Bitmap postImage;
	private boolean viewSet;
	
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	
	public String getPostlink() {
		return postlink;
	}
	public void setPostlink(String postlink) {
		this.postlink = postlink;
	}
	public String getPostDate() {
		return postDate;
	}
	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}
	public String getPostImagePath() {
		return postImagePath;
	}
	public void setPostImagePath(String postImagePath) {
		this.postImagePath = postImagePath;
	}
	public String getPostTitle() {
		return postTitle;
	}
	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}
	public String getPostStatus() {
		return postStatus;
	}
	public void setPostStatus(String postStatus) {
		this.postStatus = postStatus;
	}
	public long getPostViews() {
		return postViews;
	}
	public void setPostViews(long postViews) {
		this.postViews = postViews;
	}
	public Bitmap getPostImage() {
		return postImage;
	}
	public void setPostImage(Bitmap postImage) {
		this.postImage = postImage;
	}
	public boolean isViewSet() {
		return viewSet;
	}
	public void setViewSet(boolean viewSet) {
		this.viewSet = viewSet;
	}

}
