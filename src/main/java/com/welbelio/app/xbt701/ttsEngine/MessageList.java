/*
 * Turns the per-app on/off flags kept in the shared TTS preferences file into a list of Appinfo
 * entries, each with a group code, a display name and an app package. setList reads every flag
 * into the public boolean fields. It then calls listHandle once per entry, so messageListAll gains
 * entries whose flag is on and loses those whose flag is off. Because messageListAll lives as long
 * as the instance, a later setList call brings the existing list up to date rather than starting
 * from empty. The caller gets a de-duplicated copy, not messageListAll itself.
 */
package com.welbelio.app.xbt701.ttsEngine;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.Appinfo;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.utils.CrLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MessageList {
	
	/**
	 * Group codes passed as the first Appinfo argument: messenger entries get 1 and social entries
	 * get 0.
	 */
	public static final int SNS_TYPE = 0;
	public static final int MESSENGER_TYPE = 1;
	SharedPreferences sp;
	
	/**
	 * Snapshot of the stored flags. setList overwrites every one of these on each call, so a value
	 * assigned straight to a field is replaced by the stored value at the next call.
	 */
	public boolean KAKAOTALK;
	public boolean LINE;
	public boolean BETWEEN;
	public boolean HANGOUT;
	public boolean FBMESSENGER;
	public boolean WHATSAPP;
	public boolean WECHAT;
	public boolean QQ;
	public boolean KIK;
	public boolean TELEGRAM;
	public boolean BBM;
	public boolean GROUPME;
	public boolean MMS1;
	public boolean MMS2;
	public boolean NOTIFYDEMO;
	
	public boolean KAKAOSTORY;
	public boolean FACEBOOK;
	public boolean BAND;
	public boolean TWITTER;
	public boolean INSTAGRAM;
	public boolean DAUMCAFE;
	public boolean PATH;
	public boolean SNAPCHAT;
	public boolean WEIBO;
	
	/**
	 * Package names handed to each Appinfo. Both display-name variants of an app share one package
	 * string.
	 */
	String package_kakaotalk = "com.kakao.talk";
	String package_line = "jp.naver.line.android";
	String package_between = "kr.co.vcnc.android.couple";
	String package_hangout = "com.google.android.talk";
	String package_fbmessenger = "com.facebook.orca";
	String package_whatsapp = "com.whatsapp";
	String package_wechat = "com.tencent.mm";
	String package_qq = "com.tencent.mobileqqi";
	String package_kik = "kik.android";
	String package_telegram = "org.telegram.messenger";
	String package_bbm = "com.bbm";
	String package_groupme = "com.groupme.android";
	String package_mms1 = "";
	String package_mms2 = "";
	
	String package_kakaostroy = "com.kakao.story";
	String package_facebook = "com.facebook.katana";
	String package_band = "com.nhn.android.band";
	String package_twitter = "com.twitter.android";
	String package_instagram = "com.instagram.android";
	String package_daumcafe = "net.daum.android.cafe";
	String package_path = "com.path";
	String package_snapchat = "com.snapchat.android";
	String package_weibo = "com.sina.weibo";
	
	
	/**
	 * These are built once per instance, so every setList call passes the same objects to
	 * listHandle, and contains/remove find the entries that earlier calls added.
	 */
	Appinfo kakaotalk = new Appinfo(MESSENGER_TYPE,"KakaoTalk",package_kakaotalk);
	Appinfo kakaotalk_eng = new Appinfo(MESSENGER_TYPE,"Kakao Talk",package_kakaotalk);
	Appinfo line = new Appinfo(MESSENGER_TYPE,"Line",package_line);
	Appinfo between = new Appinfo(MESSENGER_TYPE,"Between",package_between);
	Appinfo hangout = new Appinfo(MESSENGER_TYPE,"hang out",package_hangout);
	Appinfo fbmessenger = new Appinfo(MESSENGER_TYPE,"FB Messenger",package_fbmessenger);
	Appinfo whatsapp = new Appinfo(MESSENGER_TYPE,"WhatsApp",package_whatsapp);
	Appinfo wechat = new Appinfo(MESSENGER_TYPE,"WeChat",package_wechat);
	Appinfo qq = new Appinfo(MESSENGER_TYPE,"Messenger",package_qq);
	Appinfo kik = new Appinfo(MESSENGER_TYPE,"Kik",package_kik);
	Appinfo telegram = new Appinfo(MESSENGER_TYPE,"Telegram",package_telegram);
	Appinfo bbm = new Appinfo(MESSENGER_TYPE,"BBM",package_bbm);
	Appinfo groupme = new Appinfo(MESSENGER_TYPE,"GroupMe",package_groupme);
	
	Appinfo kakaostory = new Appinfo(SNS_TYPE,"KakaoStroy",package_kakaostroy);
	Appinfo kakaostory_eng = new Appinfo(SNS_TYPE,"Kakao Story",package_kakaostroy);
	Appinfo facebook = new Appinfo(SNS_TYPE,"face book",package_facebook);
	Appinfo band = new Appinfo(SNS_TYPE,"band",package_band);
	Appinfo twitter = new Appinfo(SNS_TYPE,"twitter",package_twitter);
	Appinfo instagram = new Appinfo(SNS_TYPE,"instagram",package_instagram);
	Appinfo daumcafe = new Appinfo(SNS_TYPE,"daumcafe",package_daumcafe);
	Appinfo path = new Appinfo(SNS_TYPE,"path",package_path);
	Appinfo snapchat = new Appinfo(SNS_TYPE,"snapchat",package_snapchat);
	Appinfo weibo = new Appinfo(SNS_TYPE,"weibo",package_weibo);
	
	
	/**
	 * messageListAll carries the reconciled entries from one setList call to the next. Its order
	 * follows the order of the listHandle calls, but the copy that setList returns does not keep
	 * that order.
	 */
	public List<Appinfo> messageListAll = new ArrayList<Appinfo>();
	public List<Appinfo> messageList = new ArrayList<Appinfo>();
	
	/**
	 * setList uses this both to open the preferences file and to resolve the string resources that
	 * serve as preference keys.
	 */
	Context mContext = null;

	public MessageList(Context context) {
		mContext = context;
	}
	
	/**
	 * Brings one entry in line with its flag. It adds the entry when the flag is true and the
	 * entry is absent, and removes it when the flag is false and the entry is present; otherwise
	 * the list is left alone. List.contains compares by Appinfo.equals. isChecked is unboxed, so a
	 * null would throw NullPointerException, but setList always passes a primitive.
	 */
	public void listHandle(Boolean isChecked, Appinfo appinfo){
		if(messageListAll.contains(appinfo)){
			if(!isChecked)
			{
				messageListAll.remove(appinfo);
				CrLog.d(CrLog.LOG_TAG,"state F - "+messageListAll.iterator());
			}
		}
		else {
			if(isChecked)
			{
				messageListAll.add(appinfo);
				CrLog.d(CrLog.LOG_TAG,"state T - "+messageListAll);
			}
		}
	}
	/**
	 * Rebuilds the selection and returns it in a new list. Example: with KAKAOTALK and LINE stored
	 * as true, the first call adds both entries. If LINE is later saved as false, the next call
	 * removes that entry and returns one element.
	 */
	public ArrayList<Appinfo> setList(){
		
		// MessengerActivity writes to this same file. Missing keys read as false.
		sp = mContext.getSharedPreferences(CrApi.KEY_TTS_PREFERENCES, Context.MODE_PRIVATE);
		
		// Keys are the values of string resources, the same ones MessengerActivity writes under.
		// Changing a resource string therefore changes the key on both sides and leaves values
		// stored under the old text unread.
		KAKAOTALK = sp.getBoolean(mContext.getString(R.string.kakaotalk), false);
		LINE = sp.getBoolean(mContext.getString(R.string.line), false);
		BETWEEN = sp.getBoolean(mContext.getString(R.string.between), false);
		HANGOUT = sp.getBoolean(mContext.getString(R.string.hangout), false);
		FBMESSENGER = sp.getBoolean(mContext.getString(R.string.fbmessenger),false);
		WHATSAPP = sp.getBoolean(mContext.getString(R.string.whatsapp), false);
		WECHAT = sp.getBoolean(mContext.getString(R.string.wechat), false);
		QQ = sp.getBoolean(mContext.getString(R.string.qq), false);
		KIK = sp.getBoolean(mContext.getString(R.string.kik), false);
		TELEGRAM = sp.getBoolean(mContext.getString(R.string.telegram), false);
		BBM = sp.getBoolean(mContext.getString(R.string.bbm), false);
		GROUPME = sp.getBoolean(mContext.getString(R.string.groupme), false);
		KAKAOSTORY = sp.getBoolean(mContext.getString(R.string.kakaostory), false);
		FACEBOOK = sp.getBoolean(mContext.getString(R.string.facebook), false);
		BAND = sp.getBoolean(mContext.getString(R.string.band), false);
		TWITTER = sp.getBoolean(mContext.getString(R.string.twitter), false);
		INSTAGRAM = sp.getBoolean(mContext.getString(R.string.instagram), false);
		DAUMCAFE = sp.getBoolean(mContext.getString(R.string.daumcafe), false);
		PATH = sp.getBoolean(mContext.getString(R.string.path), false);
		SNAPCHAT = sp.getBoolean(mContext.getString(R.string.snapchat), false);
		WEIBO = sp.getBoolean(mContext.getString(R.string.weibo), false);
		// These two flags use literal keys instead of string resources and are only stored in the
		// fields; no entry is reconciled for them below.
		MMS1 = sp.getBoolean("111", false);
		MMS2 = sp.getBoolean("mms2", false);
		
		listHandle(KAKAOTALK,kakaotalk);
		listHandle(LINE,line);
		listHandle(BETWEEN,between);
		listHandle(HANGOUT,hangout);
		listHandle(FBMESSENGER,fbmessenger);
		listHandle(WHATSAPP,whatsapp);
		listHandle(WECHAT,wechat);
		listHandle(QQ,qq);
		listHandle(KIK,kik);
		listHandle(TELEGRAM,telegram);
		listHandle(BBM,bbm);
		listHandle(GROUPME,groupme);
		listHandle(KAKAOSTORY,kakaostory);
		listHandle(FACEBOOK,facebook);
		listHandle(BAND,band);
		listHandle(TWITTER,twitter);
		listHandle(INSTAGRAM,instagram);
		listHandle(DAUMCAFE,daumcafe);
		listHandle(PATH,path);
		listHandle(SNAPCHAT,snapchat);
		listHandle(WEIBO,weibo);
		
		// The HashSet drops entries that are equal under Appinfo's equals and hashCode. Its
		// iteration order, not the list order, sets the order of the returned list.
		HashSet<Appinfo> hsMessageList = new HashSet<Appinfo>(messageListAll);
		
		ArrayList<Appinfo> newArrayList = new ArrayList<Appinfo>(hsMessageList);
		
		CrLog.d(CrLog.LOG_TAG, "list state : "+ newArrayList);
		
		return newArrayList;
		
	}

}
