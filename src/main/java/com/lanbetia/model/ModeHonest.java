/*
 * Integrity rating reply: a total and integrity score, plus separate star counts for integrity,
 * mobile, ID card and album. All are ints, so fields missing from the JSON read as 0.
 */
package com.lanbetia.model;

/**
 * 诚信星级应答。
 */
public class ModeHonest extends ModeError {

	private int total;
	private int integrity;
	private int integrity_stars;
	private int mobile_stars;
	private int idcard_stars;
	private int album_stars;

	public int getTotal() {
		return total;
	}

	public int getIntegrity() {
		return integrity;
	}

	public int getIntegrity_stars() {
		return integrity_stars;
	}

	public int getMobile_stars() {
		return mobile_stars;
	}

	public int getIdcard_stars() {
		return idcard_stars;
	}

	public int getAlbum_stars() {
		return album_stars;
	}
}
