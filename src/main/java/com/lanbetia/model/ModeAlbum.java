/*
 * Bundle handed to the photo pager: the photo list, the index to open at and the owner's nickname.
 */
package com.lanbetia.model;

import java.util.LinkedList;

/**
 * 交给照片翻页界面的相册：照片、起始位置和主人昵称。
 */
public class ModeAlbum {

	private LinkedList<ModeAlbumPhoto> albums;
	/**
	 * Index into albums, where 0 opens the first photo. Nothing here checks it against the list
	 * size.
	 */
	private int position;
	private String nickname;

	public LinkedList<ModeAlbumPhoto> getAlbums() {
		return albums;
	}

	public void setAlbums(LinkedList<ModeAlbumPhoto> albums) {
		this.albums = albums;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
