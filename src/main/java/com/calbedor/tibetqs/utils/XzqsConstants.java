/*
 * Holds shared integer codes and one string key: request codes for where an image comes from, post
 * type codes, a media mode key, and action codes for an upload service.
 */
package com.calbedor.tibetqs.utils;

public class XzqsConstants {
    /* action type request */
    public static final int FROMACT_EDITPOST_IMAGE = 0;
    public static final int FROMACT_PICKER_IMAGE = 1;
    public static final int FROMACT_TAKE_PHOTO = 2;

    // posttype
    public static final int TXT = 0;
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    public static final String MEDIA_MODE = "com.calbedor.media_mode";

    /**
     * These action codes reuse the values 0 to 3, so they are distinct only among themselves, not
     * from the other groups.
     */
    public static final int  UPLOAD_SERVICE_ACTION_RESUME=0x00000000;
    //开始上传
    public static final int  UPLOAD_SERVICE_ACTION_DOUPLOAD=0x00000001;
    //重新上传
    public static final int  UPLOAD_SERVICE_ACTION_REUPLOAD=0x00000002;
    //取消上传
    public static final int  UPLOAD_SERVICE_ACTION_CANCELUPLOAD=0x00000003;

}
