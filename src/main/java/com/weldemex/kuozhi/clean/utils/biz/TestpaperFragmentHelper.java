package com.weldemex.kuozhi.clean.utils.biz;

import android.net.Uri;

import com.weldemex.kuozhi.v3.WeldemexApp;

import java.io.File;

public class TestpaperFragmentHelper {

    /** The app's file for a face picture, per school (host and port of the domain). */
    public static String getFaceImagePath(String domain, String filename) {
        File folder = new File(WeldemexApp.app.getFilesDir(), "face/" + Uri.parse(domain).getAuthority());
        return new File(folder, filename + ".jpg").getPath();
    }
}
