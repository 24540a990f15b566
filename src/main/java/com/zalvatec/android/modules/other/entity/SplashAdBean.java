/*
 * Plain data holder for a string id and five string fields, each read and written through its own
 * getter and setter with no checks, so any field may be null; it extends UnProguard and implements
 * Serializable, so instances can go through Java serialization.
 */
package com.zalvatec.android.modules.other.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

public class SplashAdBean extends UnProguard implements Serializable{

	/**
	 * Fixed so that Java serialization stays compatible across builds; changing this value makes
	 * instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 7387466157287281391L;

	private String id;
	private String sizeFour;
	private String sizeSevenTwo;
	private String sizeTen;
	private String sizeSix;
	private String sizeSevenFive;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSizeFour() {
		return sizeFour;
	}

	public void setSizeFour(String sizeFour) {
		this.sizeFour = sizeFour;
	}

	public String getSizeSevenTwo() {
		return sizeSevenTwo;
	}

	public void setSizeSevenTwo(String sizeSevenTwo) {
		this.sizeSevenTwo = sizeSevenTwo;
	}

	public String getSizeTen() {
		return sizeTen;
	}

	public void setSizeTen(String sizeTen) {
		this.sizeTen = sizeTen;
	}
	public String getSizeSix() {
		return sizeSix;
	}

	public void setSizeSix(String sizeSix) {
		this.sizeSix = sizeSix;
	}
	public String getSizeSevenFive() {
		return sizeSevenFive;
	}

	public void setSizeSevenFive(String sizeSevenFive) {
		this.sizeSevenFive = sizeSevenFive;
	}
}
