/*
 * Recursively deletes a directory tree depth first and reports whether every delete succeeded.
 */
package unnamed;

import java.io.File;

public class FileUtils {

    /**
     * 删除目录下的所有文件和子目录, deleteSelf为true时连同目录本身一起删除
     *
     * @return 是否全部删除成功
     */
    public static boolean deleteDir(File dir, boolean deleteSelf) {
        boolean success = true;
        // listFiles returns null when dir is not a directory or cannot be read, and then only
        // deleteSelf applies.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // &= keeps going after a failure, so as much as possible is deleted while the
                    // result stays false.
                    success &= deleteDir(child, true);
                } else {
                    success &= child.delete();
                }
            }
        }
        if (deleteSelf) {
            success &= dir.delete();
        }
        return success;
    }
}
