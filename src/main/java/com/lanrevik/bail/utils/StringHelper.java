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
            isCleanString = builder.length() == end - start;

            // null keeps the original input unchanged
            return isCleanString ? null : builder.toString();
        }
    }

    public static String formatText(Double amount)
    {
        DecimalFormat df = new DecimalFormat("###,###.00");
        DecimalFormat df1 = new DecimalFormat("0.00");
        Double value = Math.round(amount*100.0)/100.0;
        if(value >= 1000)
            return df.format(value);
        else
            return df1.format(value);
    }

    public static String formatTextWithoutDecimal(Double amount)
    {
        DecimalFormat df = new DecimalFormat("###,###.00");
        DecimalFormat df1 = new DecimalFormat("0.00");
        if(amount >= 1000) {
            df.setMaximumFractionDigits(0);
            return df.format(amount);
        }
        else {
            df1.setMaximumFractionDigits(0);
            return df1.format(amount);
        }
    }

    public static String formatTextBankNumber(String bankNumber)
    {
        if(bankNumber == null)
            return null;
        else
            return bankNumber.subSequence(0,4)+" ****  **** "+bankNumber.subSequence(bankNumber.length() - 4, bankNumber.length());
    }

    public static String join(String delimiter, String [] args)
    {
        StringBuffer sb = new StringBuffer();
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
