/*
 * Holds one letter group: a name string and its list of thumbnail records, filled by the A-to-Z
 * fragment from the server response.
 */
package com.music.tamilkaraoke;

import java.util.ArrayList;

public class AToZThumPostDetailsInfo {
	private String postName;
	private ArrayList<AToZThumnailPostsInfo> objAToZThumnailPostsInfo;
	
	public String getPostName() {
		return postName;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller affect this group.
	 */
	public ArrayList<AToZThumnailPostsInfo> getObjAToZThumnailPostsInfo() {
		return objAToZThumnailPostsInfo;
	}
	public void setObjAToZThumnailPostsInfo(ArrayList<AToZThumnailPostsInfo> objAToZThumnailPostsInfo) {
		this.objAToZThumnailPostsInfo = objAToZThumnailPostsInfo;
	}
	public void setPostName(String postName) {
		this.postName = postName;
	}

}
