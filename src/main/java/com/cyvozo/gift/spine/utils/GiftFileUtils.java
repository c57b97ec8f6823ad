/*
 * Handles on-disk gift resources: finding files by suffix in an extracted folder, checking that
 * files or non-empty folders exist, reading and writing text or JSON, deleting trees, and
 * extracting zip archives. zipToFile unpacks an archive into a destination folder, recurses into
 * nested .zip entries and deletes each archive once it is fully extracted. The get*FileName
 * helpers then pick files out of such a folder. Most methods turn errors into false, null or an
 * empty string instead of throwing, and none keep state between calls.
 */
package com.cyvozo.gift.spine.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavatro.cyvozo.base.utils.io.Files;
import com.quavatro.cyvozo.base.utils.io.IOUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 主要管理资源
 */
public class GiftFileUtils {

    private GiftFileUtils() {

    }

    /**
     * Synchronized on the class, so concurrent calls write one at a time. An empty JSON string
     * gives false. The result of makeDirs is ignored, so a missing parent shows up as the
     * IOException from FileWriter, rethrown as a RuntimeException. The file is overwritten, not
     * appended to.
     */
    @Deprecated
    public static synchronized boolean serial2Json2File(String path, Object obj) {
        FileWriter fileWriter = null;
        try {
            Gson gson = new Gson();
            String json = gson.toJson(obj);
            if (TextUtils.isEmpty(json))
                return false;
            try {
                makeDirs(path);
                fileWriter = new FileWriter(path, false);
                fileWriter.write(json);
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred.", e);
            }
            return true;
        } finally {
            IOUtils.closeQuietly(fileWriter);
        }
    }

    /**
     * Returns the renamed File, or null when the names are equal, the old file is missing, the
     * target exists and isCover is false, or renameTo fails. With isCover, the existing target is
     * deleted before the rename.
     */
    @Deprecated
    public static File renameFile(String basePath, String oldFileName, String newFileName, boolean isCover) {
        if (!oldFileName.equals(newFileName)) {
            File oldFile = new File(basePath + "/" + oldFileName);
            File newFile = new File(basePath + "/" + newFileName);
            if (!oldFile.exists()) {
                return null;
            }
            if (newFile.exists()) {
                if (isCover) {
                    newFile.delete();
                    if (oldFile.renameTo(newFile)) {
                        return newFile;
                    }
                } else {
                    return null;
                }
            } else {
                if (oldFile.renameTo(newFile)) {
                    return newFile;
                }
            }
        }

        return null;
    }

    /**
     * 获取zip解压后的地址
     */
    public static String getBundleFileName(String apkPath) {
        // Gives three results: null when apkPath does not exist, the first matching entry's
        // absolute path, or an empty string when nothing matches or the path cannot be listed. The
        // suffix test has no dot, so any name ending in bundle matches, and the listFiles order
        // decides the winner among several.
        File file = new File(apkPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            String name = "";
            if (files != null && files.length > 0) {
                for (File file2 : files) {
                    if (file2.getName().endsWith("bundle")) {
                        name = file2.getAbsolutePath();
                        break;
                    }

                }
            }
            return name;
        } else {
            return null;
        }

    }

    /**
     * Unlike getBundleFileName, a missing or empty folder gives an empty string, while a non-empty
     * folder with no name ending in svga gives null, so callers must handle both.
     */
    public static String getSvgaFileName(String apkPath) {
        File file = new File(apkPath);
        File[] files = file.listFiles();
        String name = null;
        if (files != null && files.length > 0) {
            for (File file2 : files) {

                if (file2.getName().endsWith("svga")) {
                    name = file2.getAbsolutePath();
                    break;
                }
            }
        } else {
            name = "";
        }
        return name;

    }

    /**
     * Returns the first entry ending in .json, or an empty string when there is none or the folder
     * cannot be listed.
     */
    public static String getJsonFileName(String apkPath) {
        File file = new File(apkPath);
        File[] files = file.listFiles();
        String name = "";
        if (files != null && files.length > 0) {
            for (File file2 : files) {
                if (file2.getName().endsWith(".json")) {
                    name = file2.getAbsolutePath();
                    break;
                }
            }
        }

        return name;
    }

    @Deprecated
    public static boolean isFolderExist(final String folderPath) {
        if (StringUtils.isBlank(folderPath))
            return false;
        File file = new File(folderPath);
        return file.exists() && file.isDirectory();
    }

    public static boolean isFileExists(final String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * 判断礼物文件是否存在
     */
    public static boolean isGiftExist(final String folderPath) {
        if (StringUtils.isBlank(folderPath))
            return false;
        File file = new File(folderPath);
        // True only for an existing directory with at least one entry; a null listing counts as
        // absent.
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public static String readFile(String path) {
        // Any Throwable from the read yields an empty string, so callers cannot tell a failed read
        // from an empty file.
        try {
            return Files.toString(new File(path));
        } catch (Throwable e) {
            return "";
        }
    }

    @Deprecated
    public static List<String> readLines(File file) {
        try {
            // Any Throwable yields null here, unlike readFile, which gives an empty string.
            return Files.readLines(file);
        } catch (Throwable e) {
            return null;
        }
    }

    @Deprecated
    public static boolean deleteFile(File file) {
        if (file == null)
            return false;
        else if (!file.exists())
            return false;

        // Files are deleted directly. Directories are emptied first because File.delete fails on a
        // non-empty directory, and subdirectories recurse through the String overload. Child
        // delete results are ignored, so the return value reflects only the final delete of this
        // entry.
        if (file.isFile()) {
            return file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteFile(f.getAbsolutePath());
                }
            }
            return file.delete();
        } else {
            return false;
        }
    }

    @Deprecated
    public static boolean deleteFile(final String filePath) {
        // A blank path, or any exception from the walk, gives false.
        if (StringUtils.isBlank(filePath))
            return false;
        try {
            File file = new File(filePath);
            return deleteFile(file);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断filePath代表的Path的最后一级folder是否存在，否则创建该Folder。 比如/a/b/c.png，判断/a/b/是否存在。
     *
     * @param filePath The absolute path.
     * @return true表示目录存在或被成功创建；false表示创建失败
     */
    @Deprecated
    public static boolean makeDirs(String filePath) {

        String folderName = getFolderName(filePath);

        // A path with no separator, such as c.png, yields an empty folder name, so the method
        // returns false.
        if (isEmptyOrBlankOrNullStr(folderName))
            return false;

        File folder = new File(folderName);
        return (folder.exists() && folder.isDirectory()) ? true : folder
            .mkdirs();
    }

    private static String getFolderName(String filePath) {

        if (isEmptyOrBlankOrNullStr(filePath))
            return filePath;

        // Splits on the last File.separator: /a/b/c.png gives /a/b, and /c.png gives an empty
        // string.
        int filePos = filePath.lastIndexOf(File.separator);
        return (filePos == -1) ? "" : filePath.substring(0, filePos);
    }

    /**
     * 判断输入的字符串是否为空串，或为空的字符串。
     *
     * @param str 需要判断的字符串
     * @return 当str为null/"" /空白/"null"时返回true
     */
    private static boolean isEmptyOrBlankOrNullStr(String str) {
        // The comparison with "null" ignores case, so NULL and Null also count as empty.
        return (str == null || str.length() == 0 || "".equals(str.trim()) ||
            "null".equalsIgnoreCase(str));
    }

    /**
     * 解压文件 zipPath 到 destPath，成功后删除 zipPath
     */
    public static boolean zipToFile(String zipPath, String destPath) throws IOException {
        FileInputStream fis = null;
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        boolean isSuccess = false;
        String fileUrl = "";
        // Only an IOException from the closes in finally propagates. Any exception during
        // extraction is printed and leaves isSuccess false, so the archive is kept and files
        // already written stay on disk.
        try {
            fis = new FileInputStream(zipPath);
            zis = new ZipInputStream(fis);
            ZipEntry zipEntry = null;
            byte[] buffer = new byte[2048];
            int count = 0;
            while ((zipEntry = zis.getNextEntry()) != null) {
                //      文件在解压目标文件夹中的文件路径
                File file = new File(destPath + "//" + zipEntry.getName());
                // 跳过解压后会落在目标文件夹之外的条目
                if (!file.getCanonicalPath().startsWith(new File(destPath).getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    continue;
                }
                // The entry's parent folder is created before writing, since a file entry may come
                // without a directory entry or before it.
                File parentFile = new File(file.getParentFile().getPath());
                //      如果该zipEntry是文件夹，则无需解压出来
                if (zipEntry.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    zis.closeEntry();
                    continue;
                }

                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }

                // One FileOutputStream is held across iterations. The previous entry's stream is
                // closed before the next file is opened, and the last one is closed in finally.
                if (fos != null) {
                    fos.close();
                    fos = null;
                }

                fos = new FileOutputStream(file);
//                通过该zipEntry文件创建一个文件输出流
                fileUrl = file.getAbsolutePath();
                // ZipInputStream.read returns -1 at the end of the current entry, not the archive,
                // so this loop copies exactly one entry.
                while ((count = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                zis.closeEntry();

                // A nested archive is extracted next to itself into a folder named without the
                // extension, e.g. dest/a/b.zip into dest/a/b. The recursive call deletes b.zip on
                // success, and its result does not affect isSuccess.
                if (fileUrl.endsWith(".zip")) {

                    //只要存在子的压缩文件/子文件 都继续往下解压  模仿文件方式解压出文件
                    zipToFile(fileUrl, fileUrl.substring(0, fileUrl.lastIndexOf(".zip")));
                }
            }
            // The source archive is deleted only after every entry has been processed.
            new File(zipPath).delete();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                fos.close();
            if (zis != null)
                zis.close();
            if (fis != null)
                fis.close();
        }
        return isSuccess;
    }
}
