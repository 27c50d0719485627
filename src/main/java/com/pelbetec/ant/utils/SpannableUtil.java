/*
 * Builds styled text for views. One method puts a drawable in place of each occurrence of a tag
 * string, one puts a drawable over the first character, and two color a character range. Each
 * returns a new SpannableStringBuilder and leaves the input string unchanged.
 */
package com.pelbetec.ant.utils;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

public class SpannableUtil {

    public static Spannable getDrawableText(Drawable dra, String sourStr,String tagStr) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(sourStr);
        if (ssb instanceof Spannable ) {
            Spannable spannable = ssb;
            ImageSpan imgSpan[] = spannable.getSpans(0,spannable.length(),ImageSpan.class);
            for( ImageSpan img : imgSpan) {
                spannable.removeSpan(img);
            }

            // Scans left to right; after a match, i jumps to the match's last index so the
            // increment resumes just past it, giving non-overlapping matches: with tag "[x]",
            // "a[x]b[x]" gets images over 1–4 and 5–8, all sharing one Drawable.
            for( int i =0 ; i< ssb.length(); i++) {
                if( tagStr.length()+i <= ssb.length()) {
                    String temp = ssb.subSequence(i, tagStr.length() + i).toString();
                    if( temp.equals(tagStr)) {
                        dra.setBounds(0, 0, dra.getIntrinsicWidth(),
                                dra.getIntrinsicHeight());
                        ImageSpan span = new ImageSpan(dra, ImageSpan.ALIGN_BASELINE);
                        spannable.setSpan(span, i, i + tagStr.length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        i = i + tagStr.length() -1;
                    }
                }
            }

        }

        return ssb;
    }

    public static Spannable addDrawable( String str,  Drawable d ) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        d.setBounds(0, 0, d.getIntrinsicWidth(),
                d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d,
                ImageSpan.ALIGN_BASELINE);
        // Only index 0 to 1 is covered by the image, so str needs at least one character or
        // setSpan throws.
        ssb.setSpan(span, 0, 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public static Spannable getPrefixColorText(String str, int size,int color) {
        return getSpanColorText(str,0,size ,color);
    }

    public static Spannable getSpanColorText(String str, int start,int end,int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        // end is exclusive and must not exceed str's length; EXCLUSIVE_EXCLUSIVE leaves text
        // inserted later at either edge uncolored.
        ssb.setSpan(new ForegroundColorSpan(color), start,end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
