package utils;

import android.app.Activity;

import com.weldemex.kuozhi.v3.WeldemexApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Closes activities of the open activity stack that WeldemexApp keeps.
 */
public class ActivityUtils {

    /** Finishes every open activity of that class. */
    public static void finishActivity(Class<? extends Activity> clazz) {
        for (Activity activity : new ArrayList<>(WeldemexApp.app.getActivities())) {
            if (activity.getClass() == clazz) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes the activities above the topmost one of that class, and it too if isIncludeSelf;
     * false, finishing nothing, when none of that class is open.
     */
    public static boolean finishToActivity(Class<? extends Activity> clazz, boolean isIncludeSelf) {
        List<Activity> activities = new ArrayList<>(WeldemexApp.app.getActivities());
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == clazz) {
                for (int j = activities.size() - 1; j > i; j--) {
                    activities.get(j).finish();
                }
                if (isIncludeSelf) {
                    activities.get(i).finish();
                }
                return true;
            }
        }
        return false;
    }
}
