/*
 * Helpers for UI text: an input filter that keeps only letters and digits, money formatting that
 * switches to thousands grouping from 1000 upward, masking of a card-style number, and joining
 * strings with a delimiter.
 */
package com.lanrevik.bail.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.text.DecimalFormat;

public class StringHelper {

    public static class AlphaNumericInputFilter implements InputFilter
    {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            boolean isCleanString = true;
            StringBuilder builder = new StringBuilder();
            for (int k = start; k <end ; k++) {
                char c = source.charAt(k);
                if(Character.isLetterOrDigit(c))
                    builder.append(c);
            }
            // Lengths match only when every typed character passed. For example, "a-b" builds "ab"
            // (2 against 3), so "ab" replaces the input.
            isCleanString = builder.length() == end - start;

            // null keeps the original input unchanged
            return isCleanString ? null : builder.toString();
        }
    }

    public static String formatText(Double amount)
    {
        // Below 1000 the plain pattern gives a leading zero, e.g. 0.5 becomes "0.50", where
        // ###,###.00 would print ".50".
        DecimalFormat groupedFormat = new DecimalFormat("###,###.00");
        DecimalFormat plainFormat = new DecimalFormat("0.00");
        // Rounds to cents first so the 1000 check sees the shown value, e.g. 999.996 becomes
        // 1000.0 and prints as "1,000.00".
        Double value = Math.round(amount*100.0)/100.0;
        if(value >= 1000)
            return groupedFormat.format(value);
        else
            return plainFormat.format(value);
    }

    public static String formatTextWithoutDecimal(Double amount)
    {
        DecimalFormat groupedFormat = new DecimalFormat("###,###.00");
        DecimalFormat plainFormat = new DecimalFormat("0.00");
        if(amount >= 1000) {
            // A maximum of zero fraction digits also lowers the minimum, so 1234.6 prints as
            // "1,235".
            groupedFormat.setMaximumFractionDigits(0);
            return groupedFormat.format(amount);
        }
        else {
            plainFormat.setMaximumFractionDigits(0);
            return plainFormat.format(amount);
        }
    }

    public static String formatTextBankNumber(String bankNumber)
    {
        // Keeps the first and last four characters around a fixed mask, e.g. "1234567812345678"
        // gives "1234 ****  **** 5678". Input shorter than four characters makes subSequence
        // throw.
        if(bankNumber == null)
            return null;
        else
            return bankNumber.subSequence(0,4)+" ****  **** "+bankNumber.subSequence(bankNumber.length() - 4, bankNumber.length());
    }

    public static String join(String delimiter, String [] args)
    {
        StringBuffer sb = new StringBuffer();
        // The delimiter follows every element except the last, and an empty array yields an empty
        // string.
        for(int i = 0; i < args.length; i++)
        {
            if(i == args.length - 1)
                sb.append(args[i]);
            else {
                sb.append(args[i]);
                sb.append(delimiter);
            }
        }

        return new String(sb);
    }
}
