/*
 * Holds what the app knows about one connected forum: its address, login credentials and cookies,
 * the server's version string, and many capability flags and limits, most with a plain getter and
 * setter. Derived getters turn this state into request values, such as a cookie header, an
 * optionally hashed password, API function names chosen by apiLevel, and default folder, extension
 * and attachment limits. The string given to setmVersion drives a family of prefix checks on the
 * version. Parsed ads are cached on disk and handed out in turn. Static fields hold the current
 * forum, search state, the sfr flag, the theme and the ad position, and every instance shares
 * them.
 */
package com.syledor.tapatalktshirtforums.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ForumStatus implements Serializable {

	/**
	 * Fixed serialization id, so saved or passed instances of this class can be read back.
	 */
	private static final long serialVersionUID = 1L;
	public static final String LOGIN = "login";
	public static final String AUTHORIZE_USER = "authorize_user";
	/**
	 * Static, so one forum is "current" for the whole process, whichever instance set it.
	 */
	public static ForumStatus currentForumStatus = null;
	public static boolean isSearch = false;
	public static String searchQuery = null;
	/**
	 * Static, so setSFR on any instance changes what isSFR returns on every instance.
	 */
	public static boolean sfr = false;
	private String mUrl = null;
	private String mUserName = null;
	private String mPassword = null;
	private String mForumName = null;
	private String mForumId = null;
	private String mVersion;
	private boolean startByShortCut;
	private boolean noRerefreshPost = false;
	public String mActionId = null;
	private boolean isLogin = false;
	private boolean isSupportUnread = false;
	private boolean isSupportGoPost = false;
	public boolean isMd5 = false;
	public ForumRootAdapter tempAdapter;
	/**
	 * Raw map whose keys and values getCookie casts to String, so only String pairs may be put
	 * here.
	 */
	public HashMap cookies = new HashMap();
	/**
	 * Static, so setTheme on one instance switches the theme seen through every instance.
	 */
	public static boolean isLight = true;
	private ArrayList<Ad> ads = new ArrayList<Ad>();
	/**
	 * Static position used by getAd; it is shared across instances and may exceed the list size
	 * until getAd wraps it.
	 */
	public static int adNumber = 0;
	private boolean guestOkay = true;
	private boolean disableSearch = false;
	private boolean disableLatest = false;
	private boolean disablePm = false;
	private int apiLevel = 0;
	private boolean canPm = false;
	private boolean canSendPm = true;
	private ArrayList<String> newPostForForum = new ArrayList<String>();
	/**
	 * Used as a set of topic ids: the stored value is always true and only key presence is read.
	 */
	private HashMap<String,Boolean> readTopicMark = new HashMap<String, Boolean>();
	private ArrayList<String> subscribeTopicMode = new ArrayList<String>();
	/**
	 * 1 by default; getSigType returns it and isSupportSignature treats only 0 as "no signatures".
	 */
	private int sigType = 1;
	private boolean reportPm = false;
	private boolean reportPost = false;
	private boolean useOldLogin = false;
	private int maxAttachments = 0;
	private boolean markSubForum = false;
	private boolean disableBBCode = true;
	private boolean disableTKUpload = false;
	private int maxJpgSize;
	private int maxPngSize;
	private boolean supportUploadAvatar = false;
	private String regUrl = null;
	private String inboxId = null;
	private String outboxId = null;
	private boolean tkUploadSupport = true;
	private boolean modDelete;
	private boolean modApprove;
	private boolean modReport;
	private boolean deleteReason;
	private boolean support_avatar= false;
	private boolean canModerate = false;
	private boolean isVersionSupportMod = false;
	private boolean isMultiQuote = false;
	/**
	 * Default minimum search length of 3 until the server reports another value.
	 */
	private int minSearchLength =3;
	private boolean isViglinkSupport = false;
	private boolean isSupportGetLatest = false;
	private String folder = null;
	private String ext = null;
	public String admob_id = null;

	private boolean isSearchIDEnabled = false;
	private boolean noFreshReply = false;
	private boolean canWhoOnline = true;
	private boolean canSearch = true;
	private boolean defaultSmilies = true;
	private boolean subscribeLoad = false;
	
	private boolean isSubscribeForum = true;
	private ArrayList<String> subscribeForumMode = new ArrayList<String>();
	private boolean pmLoad = false;
	
	private boolean useZip = true;
	private boolean haveMaxAttachmentKey = false;

	/**
	 * Marks a topic as read; adding the same id again just overwrites the same entry.
	 */
	public void addReadTopicMark(String id){
		if(readTopicMark!=null)
		readTopicMark.put(id,true);
	}
	
	/**
	 * Appends without checking, so the same mode can appear twice in the list.
	 */
	public void addSubscribeMode(String m){
		
		subscribeTopicMode.add(m);
	}
	
	public void addSubscribeForumMode(String m){
		
		subscribeForumMode.add(m);
	}
	
	/**
	 * Any nonzero sigType, including negative values, counts as support.
	 */
	public boolean isSupportSignature(){
		return sigType!=0;
	}
	
	/**
	 * Returns the live list, so callers that change it change this object's state.
	 */
	public ArrayList<String> getSubscribeTopicMode(){
				
		return subscribeTopicMode;
	}
	
	public ArrayList<String> getSubscribeForumMode(){
		
		return subscribeForumMode;
	}
	
	public void removeTopicMark(String id){
		if(readTopicMark!=null)
			readTopicMark.remove(id);
	}
	/**
	 * False both for unknown ids and when the map is missing.
	 */
	public boolean getReadTopicMark(String id){
		if(readTopicMark==null){
			return false;
		}
		return readTopicMark.containsKey(id);
	}
	
	/**
	 * Lazily replaces a null or empty folder with the default and stores it, so later calls return
	 * the same value without rechecking.
	 */
	public String getFolder() {
		if(folder== null || folder.length()==0)
			folder = "mobiquo";
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	/**
	 * Same lazy default as getFolder, applied to the script extension.
	 */
	public String getExt() {
		if(ext == null || ext.length()==0)
			ext = "php";
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public boolean isReportPm() {
		return reportPm;
	}

	public void setReportPm(boolean reportPm) {
		this.reportPm = reportPm;
	}

	public boolean isReportPost() {
		return reportPost;
	}

	public void setReportPost(boolean reportPost) {
		this.reportPost = reportPost;
	}

	public void addNewPostForForum(String id) {
		newPostForForum.add(id);
	}

	/**
	 * Linear search through the list of forum ids that have new posts.
	 */
	public boolean checkNewPost(String id) {
		return newPostForForum.contains(id);
	}

	public void cleanNewPost() {
		newPostForForum.clear();
	}

	/**
	 * Removes only the first occurrence of the id; if the id is absent, indexOf gives -1,
	 * remove(-1) throws, and the exception is printed and swallowed, leaving the list unchanged.
	 */
	public void cleanNewPost(String id) {
		if (newPostForForum != null) {
			try {
				newPostForForum.remove(newPostForForum.indexOf(id));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getVersion() {
		return mVersion;
	}

	/**
	 * Precondition: mVersion must be non-null, since startsWith is called before the value is
	 * stored. Versions starting with "wbb" or "dev" also write should_rate=false into the
	 * navigation activity's private preferences, and that write happens before the field is set.
	 */
	public void setmVersion(String mVersion, Context mContext) {
		if (mVersion.startsWith("wbb")) {
			// when use wbb, never ask to rate
			SharedPreferences settings = mContext.getSharedPreferences(
					"com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor e = settings.edit();
			e.putBoolean("should_rate", false);
			// commit writes synchronously, so the flag is saved before the version is stored.
			e.commit();
		} else if (mVersion.startsWith("dev")) {
			// when use dev, never ask to rate
			SharedPreferences settings = mContext.getSharedPreferences(
					"com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor e = settings.edit();
			e.putBoolean("should_rate", false);
			e.commit();
		}
		this.mVersion = mVersion;
	}

	public boolean hasAd() {
		if (ads != null && ads.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Joins every cookie into one header value, "key=value" pairs separated by "; ". For example
	 * {a=1, b=2} gives "a=1; b=2", with the order set by HashMap iteration. Returns null, not an
	 * empty string, when there are no cookies.
	 */
	public String getCookie() {
		StringBuilder strBuilder = new StringBuilder();
		if (cookies != null && cookies.size() > 0) {
			Iterator iter = cookies.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				String val = (String) entry.getValue();
				// A separator goes before every pair but the first, so the result has no leading
				// or trailing "; ".
				if (strBuilder != null && strBuilder.length() != 0) {
					strBuilder.append("; ");
				}
				strBuilder.append(key);
				strBuilder.append("=");
				strBuilder.append(val);
			}
			return strBuilder.toString();
		}
		return null;
	}

	public String getActionId() {
		// A null mActionId yields "Forum-null", because of string concatenation.
		return "Forum-" + mActionId;
	}

	/**
	 * Reads mActionId, not mForumId set by setforumId; concatenation turns a null id into the text
	 * "null".
	 */
	public String getForumId() {
		return mActionId + "";
	}

	public void setActionId(String actionId) {
		mActionId = actionId;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isSFR() {
		return sfr;
	}

	public void setSFR(boolean sfr) {
		// Writes the static field, so the change is process-wide.
		ForumStatus.sfr = sfr;
	}

	public boolean isMD5() {
		return isMd5;
	}

	public void setMD5(boolean md5) {
		this.isMd5 = md5;
	}

	public boolean isLightTheme() {
		return isLight;
	}

	public void setTheme(boolean isLight) {
		ForumStatus.isLight = isLight;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getPrefectUrl() {
		return mUrl.endsWith("/") ? mUrl: mUrl+ "/";
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getUser() {
		return mUserName;
	}

	public void setUser(String mUserName) {
		this.mUserName = mUserName;
	}

	public void setPassword(String passWord) {
		mPassword = passWord;
	}

	/**
	 * With isMd5 set, returns Util.getMD5 of the stored password, computed on each call; otherwise
	 * returns the stored text as is. getRawPassWord always gives the stored text.
	 */
	public String getPassWord() {
		if (!isMd5) {
			return mPassword;
		} else
			return Util.getMD5(mPassword);
	}

	public String getRawPassWord() {
		return mPassword;
	}

	public void setforumName(String forumName) {
		mForumName = forumName;
	}

	public String getforumName() {
		return mForumName;
	}
	public void setforumId(String Id) {
		mForumId = Id;
	}

	
	/**
	 * One-way switch: once called, getUseZip returns false for this object and nothing here sets
	 * it back to true.
	 */
	public void setZip(){
		useZip = false;
	}
	public boolean getUseZip(){
		return useZip;
	}

	@SuppressWarnings("unchecked")
	public void parseAds(Object[] raw_ads) {
		Util.BitMapLoader bmLoader = new Util.BitMapLoader();
		if (raw_ads != null && raw_ads.length > 0) {
			for (int i = 0; i < raw_ads.length; i++) {
				HashMap item = (HashMap) raw_ads[i];
				Ad ad = new Ad();
				ad.setAdsId((String) item.get("ads_id"));
				ad.setAdsText((String) item.get("ads_text"));
				ad.setAdsImgUrl((String) item.get("ads_img_url"));
				ad.setAdsTargetUrl((String) item.get("ads_target_url"));

				ad.setAdsHeight((String) item.get("height"));
				ad.setAdsWidth((String) item.get("width"));
				// The same derived path is used for the check, the download target and the local
				// uri, so a later call finds the file under the same name.
				if (Util.checkLocalData(Util.cacheAdsPath + ad.getAdsImgUrl().hashCode()+ ".gif") == false) {

					bmLoader.addElement(ad,ad.getAdsImgUrl(),Util.cacheAdsPath+ ad.getAdsImgUrl().hashCode() + ".gif");
				} else {
					ad.setLocalIconUri(Util.cacheAdsPath+ ad.getAdsImgUrl().hashCode() + ".gif");
				}
				ads.add(ad);
			}
			if (bmLoader.getCount() > 0) {

				bmLoader.startDownload();
				// Loops until the loader reports finished, waiting between checks; parseAds
				// returns only from inside this loop once something was queued.
				while (true) {
					if (!bmLoader.isDownloadFinished()) {
						bmLoader.waitForDownload();
					} else
						return;
				}
			}
		}
	}

	/**
	 * Hands out ads in turn via the static adNumber. With 3 ads, calls return indexes 0, 1, 2; at
	 * the next call adNumber is 3, so it resets to 0. The reset also covers an index left past the
	 * end by a shorter list.
	 */
	public Ad getAd() {
		if (ads.size() == 0)
			return null;
		else {
			if (adNumber >= ads.size())
				adNumber = 0;
			return ads.get(adNumber++);
		}
	}

	public static int getTitleBlue() {
		 return Color.rgb(87, 107, 148);
	}

	public static int getBackgroundBlue() {
		 return Color.rgb(227, 230, 235);
	}

	public static int getHeadBlue() {
		// ARGB literal with alpha ff, so the color is fully opaque.
		return 0xffd9dfef;
	}
	
	public boolean isPMPlusPara(){
		// Same test as isSMF2.
		return mVersion!=null && mVersion.startsWith("sm-2");
	}
	
	/**
	 * True for any non-null version except those starting "sm20", so non-SMF forums also return
	 * true; a null version returns false.
	 */
	public boolean isSupportPartcipate(){
		return mVersion!=null && !mVersion.startsWith("sm20");
	}
	
	public boolean isVB(){
		return mVersion!=null && mVersion.startsWith("vb");
	}
	
	public boolean isMB(){
		return mVersion!=null && mVersion.startsWith("mb");
	}
	
	public boolean isPB(){
		return mVersion!=null && mVersion.startsWith("pb");
	}
	
	/**
	 * Also true for versions starting "bb11", since those start with "bb" too.
	 */
	public boolean isBB(){
		return mVersion!=null && mVersion.startsWith("bb");
	}
	
	public boolean isBB11(){
		return mVersion!=null && mVersion.startsWith("bb11");
	}
	
	public boolean isIP(){
		return mVersion!=null && mVersion.startsWith("ip");
	}
	
	public boolean isXF(){
		return mVersion!=null && mVersion.startsWith("xf");
	}
	
	public boolean isKN(){
		return mVersion!=null && mVersion.startsWith("kn");
	}
	
	
	/**
	 * Covers both "sm20" and "sm-2" prefixes, so isSMF1 and isSMF2 each imply isSMF.
	 */
	public boolean isSMF(){
		return mVersion!=null && mVersion.startsWith("sm");
	}
	
	public boolean isSMF1(){
		return mVersion!=null && mVersion.startsWith("sm20");
	}
	
	public boolean isSMF2(){
		return mVersion!=null && mVersion.startsWith("sm-2");
	}

	public void setGuestOkay(boolean guestOkay) {
		this.guestOkay = guestOkay;
	}
	public boolean isGuestOkay() {
		return guestOkay;
	}
	public boolean isSupportGoUnread() {
		return isSupportUnread;
	}

	public void setSupportGoUnread(boolean goUnread) {
		this.isSupportUnread = goUnread;
	}

	public void setDisableSearch(boolean disableSearch) {
		this.disableSearch = disableSearch;
	}

	public boolean isDisableSearch() {
		return disableSearch;
	}
	public void setDisableLatest(boolean disableLatest) {
		this.disableLatest = disableLatest;
	}

	public boolean isDisableLatest() {
		return disableLatest;
	} 
	
	public void setDisablePm(boolean disablePm) {
		this.disablePm = disablePm;
	}

	public boolean isDisablePm() {
		return disablePm;
	} 
	
	public void setApiLevel(int apiLevel) {
		this.apiLevel = apiLevel;
	}

	public int getApiLevel() {
		return apiLevel;
	} 
	
	/**
	 * Picks the API call name by level: apiLevel 3 or higher gives "new_topic", and the default 0
	 * or a 2 gives "create_topic".
	 */
	public String getNewTopicFunction(){
		return apiLevel>=3? "new_topic" : "create_topic";
	}
	
	public String getReplyPostFunction(){
		return apiLevel>=3? "reply_post" : "reply_topic";
	}
	
	/**
	 * The newer "login" call is used only when apiLevel is at least 3 and useOldLogin is false;
	 * every other case, including a fresh object with apiLevel 0, uses "authorize_user".
	 */
	public String getAuthroizeUserFunction(){
		return apiLevel>=3&&!isUseOldLogin()? LOGIN: AUTHORIZE_USER;
	}

	public void setCanPm(boolean canPm) {
		this.canPm = canPm;
	}

	public boolean isCanPm() {
		return canPm;
	} 
	
	public void setCanSendPm(boolean canSendPm) {
		this.canSendPm = canSendPm;
	}

	public boolean isCanSendPm() {
		return canSendPm;
	} 
	
	public void setUseOldLogin(boolean useOldLogin) {
		this.useOldLogin = useOldLogin;
	}

	public boolean isUseOldLogin() {
		return useOldLogin;
	} 
	
	public void setMaxAttachments(int maxAttachments) {
		this.maxAttachments = maxAttachments;
	}

	/**
	 * A stored 0, also the default, counts as unset and yields 5; any other value, negative
	 * included, is returned as is.
	 */
	public int getMaxAttachments() {
		return maxAttachments == 0? 5: maxAttachments;
	} 
	
	public void setMarkSubForum(boolean markSubForum) {
		this.markSubForum = markSubForum;
	}

	public boolean isMarkSubForum() {
		return markSubForum;
	} 
	
	public void setDisableBBCode(boolean disableBBCode) {
		this.disableBBCode = disableBBCode;
	}

	public boolean isDisableBBCode() {
		return disableBBCode;
	}
	
	public void setDisableTKUpload(boolean disableTKUpload) {
		this.disableTKUpload = disableTKUpload;
	}

	public boolean isDisableTKUpload() {
		return disableTKUpload;
	} 
	
	public void setSupportUploadAvatar(boolean supportUploadAvatar) {
		this.supportUploadAvatar = supportUploadAvatar;
	}

	public boolean isSupportUploadAvatar() {
		return supportUploadAvatar;
	}
	
	public String getCachePath(){
		return getUrl().replace("http://", "").replaceAll("/", "");
	}

	public void setRegUrl(String regUrl) {
		this.regUrl = regUrl;
	}

	public String getRegUrl() {
		return regUrl;
	} 
	
	public void setInboxId(String inboxId) {
		this.inboxId = inboxId;
	}

	public String getInboxId() {
		return inboxId;
	} 	

	public void setOutboxId(String outboxId) {
		this.outboxId = outboxId;
	}

	public String getOutboxId() {
		return outboxId;
	} 
	
	public void setCanModerate(boolean canModerate) {
		this.canModerate = canModerate;
	}

	public boolean isCanModerate() {
		return canModerate;
	} 
	
	public void setSupportGoPost(boolean isSupportGoPost) {
		this.isSupportGoPost = isSupportGoPost;
	}
	public boolean isSupportGoPost() {
		return isSupportGoPost;
	}
	public void setModDelete(boolean modDelete) {
		this.modDelete = modDelete;
	}
	public boolean isModDelete() {
		return modDelete;
	}
	public void setModApprove(boolean modApprove) {
		this.modApprove = modApprove;
	}
	public boolean isModApprove() {
		return modApprove;
	}
	public void setModReport(boolean modReport) {
		this.modReport = modReport;
	}
	public boolean isModReport() {
		return modReport;
	}
	public void setDeleteReason(boolean deleteReason) {
		this.deleteReason = deleteReason;
	}
	public boolean isDeleteReason() {
		return deleteReason;
	}
	
	public void setVersionSupportMod(boolean isVersionSupportMod) {
		this.isVersionSupportMod = isVersionSupportMod;
	}
	public boolean isVersionSupportMod() {
		return isVersionSupportMod;
	}

	/** Whether the forum wants the moderator sign-in (login_mod) before moderating; cleared once given. */
	private boolean modLogin = false;

	public void setModLogin(boolean modLogin) {
		this.modLogin = modLogin;
	}

	public boolean isModLogin() {
		return modLogin;
	}
	public void setHaveMaxAttachmentKey(boolean haveMaxAttachmentKey) {
		this.haveMaxAttachmentKey = haveMaxAttachmentKey;
	}
	public boolean isHaveMaxAttachmentKey() {
		return haveMaxAttachmentKey;
	}
	public void setViglinkSupport(boolean isViglinkSupport) {
		this.isViglinkSupport = isViglinkSupport;
	}
	public boolean isViglinkSupport() {
		return isViglinkSupport;
	}
	
	
	public void setSupportGetLatest(boolean isSupportGetLatest) {
		this.isSupportGetLatest = isSupportGetLatest;
	}
	public boolean isSupportGetLatest() {
		return isSupportGetLatest;
	}
	
	public void setMaxPngSize(int maxPngSize) {
		this.maxPngSize = maxPngSize;
	}
	public int getMaxPngSize() {
		return maxPngSize;
	}
	public void setMaxJpgSize(int maxJpgSize) {
		this.maxJpgSize = maxJpgSize;
	}
	public int getMaxJpgSize() {
		return maxJpgSize;
	}

	public void setTkUploadSupport(boolean tkUploadSupport) {
		this.tkUploadSupport = tkUploadSupport;
	}
	public boolean isTkUploadSupport() {
		return tkUploadSupport;
	}

	public void setCanWhoOnline(boolean canWhoOnline) {
		this.canWhoOnline = canWhoOnline;
	}
	public boolean isCanWhoOnline() {
		return canWhoOnline;
	}
	public void setCanSearch(boolean canSearch) {
		this.canSearch = canSearch;
	}
	public boolean isCanSearch() {
		return canSearch;
	}
	
	public void setSupport_avatar(boolean support_avatar) {
		this.support_avatar = support_avatar;
	}
	public boolean isSupport_avatar() {
		return support_avatar;
	}
	
	public boolean isSearchIDEnabled()
	{
		return isSearchIDEnabled;
	}
	
	public void setIsSearchIDEnabled(boolean value)
	{
		this.isSearchIDEnabled = value;
	}

	public void setNoRerefreshPost(boolean noRerefreshPost) {
		this.noRerefreshPost = noRerefreshPost;
	}
	public boolean isNoRerefreshPost() {
		return noRerefreshPost;
	}
	
	public void setSigType(int sigType) {
		this.sigType = sigType;
	}
	public int getSigType() {
		return sigType;
	}
	public void setMultiQuote(boolean isMultiQuote) {
		this.isMultiQuote = isMultiQuote;
	}
	public boolean isMultiQuote() {
		return isMultiQuote;
	}
	
	public void setSubscribeLoad(boolean subscribeLoad){
		this.subscribeLoad = subscribeLoad;
	}
	
	public boolean isSubscribeLoad(){
		return subscribeLoad;
	}
	
	public void setPmLoad(boolean pmLoad){
		this.pmLoad = pmLoad;
	}
	
	public boolean isPmLoad(){
		return pmLoad;
	}
	public void setNoFreshReply(boolean noFreshReply) {
		this.noFreshReply = noFreshReply;
	}
	public boolean isNoFreshReply() {
		return noFreshReply;
	}
	
	public void setStartByShortCut(boolean startByShortCut) {
		this.startByShortCut = startByShortCut;
	}
	public boolean isStartByShortCut() {
		return startByShortCut;
	}
	
	public void setMinSearchLength(int minSearchLength) {
		this.minSearchLength = minSearchLength;
	}
	public int getMinSearchLength() {
		return minSearchLength;
	}
	
	public void setDefaultSmilies(boolean defaultSmilies) {
		this.defaultSmilies = defaultSmilies;
	}
	public boolean isDefaultSmilies() {
		return defaultSmilies;
	}
	public void setSubscribeForum(boolean isSubscribeForum) {
		this.isSubscribeForum = isSubscribeForum;
	}
	public boolean isSubscribeForum() {
		return isSubscribeForum;
	}
	

}
