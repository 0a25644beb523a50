/*
 * A plain holder, filled field by field from one entry of the server's card list with opt getters,
 * so a missing key leaves "" for text, 0 for time and zan, and false for isZan. Its fields are
 * posted back when a card is added, and a like overwrites zan and isZan in place.
 */
package com.melvavik.hekashow.entity;

/**
 * A made card as the server lists it: who made it, its picture, sound and template file names,
 * its title, time (ms), type, whether it is published ("1") or kept ("0"), the device info, its
 * like count and whether the asking user liked it.
 */
public class Card {
	/**
	 * The server's "id"; sent as "id" to like or hide the card.
	 */
	private String cid;
	private String uid;
	private String userName;
	private String userAvatar;
	private String cardName;
	private String cardSoundName;
	/**
	 * Read from the "template" key; together with type it names the template to collect.
	 */
	private String cardTemplate;
	private String cardTitle;
	/**
	 * Turned into an age text by getMyTime.
	 */
	private long time;
	private String type;
	/**
	 * Read from and posted as "visiable".
	 */
	private String isVisable;
	private String info;
	/**
	 * Like count as the server last reported it.
	 */
	private int zan;
	/**
	 * Set from "isZan" and again after any like reply.
	 */
	private boolean isZan;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardSoundName() {
		return cardSoundName;
	}

	public void setCardSoundName(String cardSoundName) {
		this.cardSoundName = cardSoundName;
	}

	public String getCardTemplate() {
		return cardTemplate;
	}

	public void setCardTemplate(String cardTemplate) {
		this.cardTemplate = cardTemplate;
	}

	public String getCardTitle() {
		return cardTitle;
	}

	public void setCardTitle(String cardTitle) {
		this.cardTitle = cardTitle;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsVisable() {
		return isVisable;
	}

	public void setIsVisable(String isVisable) {
		this.isVisable = isVisable;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getZan() {
		return zan;
	}

	public void setZan(int zan) {
		this.zan = zan;
	}

	public boolean isZan() {
		return isZan;
	}

	public void setIsZan(boolean isZan) {
		this.isZan = isZan;
	}
}
