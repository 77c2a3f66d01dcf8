/*
 * Extracts the file name from a download URL.
 */
package com.lanrevik.bail.utils;

/**
 * 类描述：文件工具
 */
public class FileHelp {

    /**
     * 取下载地址中的文件名（去掉参数部分）
     */
    public static String getFileNameFromUrl(String url) {
        // With no '/' the whole string is kept; "a/b/img.png?v=2" gives "img.png".
        String name = url.substring(url.lastIndexOf('/') + 1);
        int index = name.indexOf('?');
        if (index >= 0) {
            name = name.substring(0, index);
        }
        return name;
    }
}
