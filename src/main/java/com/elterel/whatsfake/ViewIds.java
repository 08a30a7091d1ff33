// View ids the screens look up through ViewIds, each the R.id of the same name.
package com.elterel.whatsfake;

/**
 * Holds only static copies of generated R.id values, so code can name a view id through this
 * class; an entry whose id no resource declares stops the build at its R.id reference instead of
 * failing at run time.
 */
public final class ViewIds {
    /**
     * Each field equals the generated id of the same name, so renaming a view id in a layout means
     * renaming both the field and its R.id reference here.
     */
    public static final int bannerAdNewCall = R.id.bannerAdNewCall;
    public static final int bannerAdNewStatus = R.id.bannerAdNewStatus;
    public static final int bannerAdSettings = R.id.bannerAdSettings;
    public static final int btnCallDelete = R.id.btnCallDelete;
    public static final int btnDefaultBack = R.id.btnDefaultBack;
    public static final int btnNewStatusSave = R.id.btnNewStatusSave;
    public static final int btnSettingsSave = R.id.btnSettingsSave;
    public static final int btnStatusDelete = R.id.btnStatusDelete;
    public static final int callList = R.id.callList;
    public static final int chatList = R.id.chatList;
    public static final int edtNewStatusLastSeen = R.id.edtNewStatusLastSeen;
    public static final int edtNewStatusName = R.id.edtNewStatusName;
    public static final int fabNewCall = R.id.fabNewCall;
    public static final int fabNewChat = R.id.fabNewChat;
    public static final int imgChatWallpaper = R.id.imgChatWallpaper;
    public static final int imgNewCallPhoto = R.id.imgNewCallPhoto;
    public static final int imgNewStatusPhoto = R.id.imgNewStatusPhoto;
    public static final int newStatusBaseLayout = R.id.newStatusBaseLayout;
    public static final int swStatusView = R.id.swStatusView;
    public static final int tabs = R.id.tabs;
    public static final int txtFirstCallMsg = R.id.txtFirstCallMsg;
    public static final int txtFirstChatMsg = R.id.txtFirstChatMsg;
    public static final int viewpager = R.id.viewpager;
}
