/*
 * Stand-in for the Baidu face SDK (a licensed SDK and a camera device, not to be had here): the liveness
 * detection screen. Without a licence it never detects, so it never calls its hooks by itself; the
 * subclass's onFaceDetectSuccess and onFaceDetectTimeout are reached only by calling them directly.
 */
package com.baidu.idl.face.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;

import java.util.HashMap;

public class FaceLivenessExpActivity extends Activity {

    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatus = new TextView(this);
        setContentView(mStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Detection would start here once FaceSDKManager.initialize passed the licence check; it never does.
        if (!FaceSDKManager.getInstance().isLicensed()) {
            mStatus.setText("Face detection is off: the face SDK refused its licence");
        }
    }

    /** Called with the best frames as Base64 JPEGs, keys "bestImage0" and on. */
    protected void onFaceDetectSuccess(HashMap<String, String> base64ImageMap) {
    }

    /** Called when no face passed the liveness actions in FaceEnvironment.TIME_DETECT_MODULE ms. */
    protected void onFaceDetectTimeout() {
    }
}
