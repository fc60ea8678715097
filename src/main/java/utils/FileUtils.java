package utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /** Deletes the file if there, makes its folders and creates it empty; false where that fails. */
    public static boolean createFileByDeleteOldFile(File file) {
        if (file.exists() && !file.delete()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
