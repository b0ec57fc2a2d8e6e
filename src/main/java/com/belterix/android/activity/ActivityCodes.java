package com.belterix.android.activity;

import android.app.Activity;

/**
 * Request codes (5xx, 600) and workflow result codes (1xx) are separate ranges. RESULT_FAIL is the
 * first value Android leaves free for custom results.
 */
public class ActivityCodes {

    public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;
    public static final int RESULT_OK = Activity.RESULT_OK;
    public static final int RESULT_FAIL = Activity.RESULT_FIRST_USER;

    /** Workflow codes */
    public static final int RESULT_TO_HOME = 100;
    public static final int RESULT_BACK = 101;
    public static final int RESULT_TO_ADDMUSCLE = 102;

    /** Request codes */
    public static final int REQUEST_TAKEPHOTO = 500;
    public static final int REQUEST_TAKEPHOTO2 = 501;
    public static final int REQUEST_TAKEPHOTO3 = 502;

    /** Facebook Login *ActivityResult Codes */
    public static final int REQUEST_FACEBOOK_SIGNIN = 600;

}
