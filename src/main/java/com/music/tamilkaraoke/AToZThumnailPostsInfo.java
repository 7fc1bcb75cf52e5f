/*
 * Holds one thumbnail post: its numeric ID and image URL, read from the "ID" and "post_thumbnail"
 * keys.
 */
package com.music.tamilkaraoke;

public class AToZThumnailPostsInfo {
	private int ID;
	private String postImagePath;
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getPostImagePath() {
		return postImagePath;
	}
	public void setPostImagePath(String postImagePath) {
		this.postImagePath = postImagePath;
	}
	
}
