/*
 * Filters text entering an EditText, keeping only printable ASCII characters other than space.
 */
package com.lanrevik.bail.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 类描述：密码输入过滤，只保留字母、数字和英文符号，去掉空格、中文等字符
 */
public class CharacterFilter implements InputFilter {

    private EditText editText;

    public CharacterFilter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // Keeps codes 33 to 126; space, control characters, DEL and all non-ASCII characters
            // such as Chinese are dropped.
            if (c > ' ' && c < 127) {
                builder.append(c);
            }
        }
        // When nothing was dropped the insert is accepted as typed; otherwise the kept characters
        // replace it and a toast is shown, so pasting "a b" inserts "ab".
        if (builder.length() == end - start) {
            // null 表示保留原输入
            return null;
        }
        Toast.makeText(editText.getContext(), "密码只能由字母、数字和符号组成！", Toast.LENGTH_SHORT).show();
        return builder.toString();
    }
}
