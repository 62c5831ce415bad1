/*
 * Maps full publisher names to their short labels and derives the current term from the calendar
 * month, as a label or as an ID.
 */
package com.gardebex.dictation.data;

import android.text.TextUtils;

import java.util.Calendar;

public class HsrBookInfoConverter {
    /**
     * Each row is {short label, full name}. Lookups match the second column and return the first.
     */
    private static String[][] mPublisher = {{"人教版","人民教育出版社"},{"北师大","北京师范大学出版社"},{"苏教版","江苏教育出版社"},{"语文S版","语文出版社"},
            {"西南师大","西南师范大学出版社"},{"语文A版","语文出版社"},{"教科版","教育科学出版社"},{"湘教版","湖南教育出版社"},{"冀教版","河北教育出版社"},{"河北版","河北出版社"},
            {"鲁教版","山东教育出版社"},{"长春版","长春出版社"},{"鄂教版","湖北教育出版社"},{"北京课改版","北京出版社"},{"中图版","中国地图出版社"},{"河北大学","河北大学出版社"},
            {"沪教版","上海教育出版社"},{"沪教牛津","上海牛津出版社"},{"沪科版","上海教育科学出版社"},{"华师版","华中师范大学出版社"},{"济南版","济南出版社"},{"鲁科版","山东科技出版社"},
            {"鲁人版","山东人民出版社"},{"青岛版","青岛出版社"},{"陕人教版","陕西人民教育出版社"},{"外研","外语教学与研究出版社"},{"译林牛津","译林牛津出版社"},{"岳麓版","岳麓出版社"},
            {"粤教版","粤教出版社"},{"浙江版","浙江出版社"},{"浙科版","浙江科学技术出版社"},{"华师大版","华中师范大学出版社"},{"浙教版","浙江教育出版社"}};

    public static String getHsrPublish(String publish) {
        String hsrPublish = null;
        if(!TextUtils.isEmpty(publish))
        {
            int length = mPublisher.length;
            for(int i = 0; i < length; i++)
            {
                // The input is trimmed, and the first matching row wins. "语文出版社" therefore maps to
                // "语文S版" and "华中师范大学出版社" to "华师版", because both names appear twice. No match
                // returns null.
                if(publish.trim().equals(mPublisher[i][1]))
                {
                    hsrPublish = mPublisher[i][0];
                    break;
                }
            }
        }
        return hsrPublish;
    }

    public static String getTerm()
    {
        String term = "下册";
        Calendar cal= Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; months 1, 2 and 9–12 give "上册", and month 3
        // gives "下册".
        int i= (1+cal.get(Calendar.MONTH));
        if(i==1 || i==2 || i==9 || i==10 || i==11 || i==12)
            term = "上册";
        return term;
    }

    public static int getTermId()
    {
        int termId = 2;
        Calendar cal= Calendar.getInstance();
        int i= (1+cal.get(Calendar.MONTH));
        // Uses the same month split as getTerm: 1 for "上册" months, 2 otherwise.
        if(i==1 || i==2 || i==9 || i==10 || i==11 || i==12)
            termId = 1;
        return termId;
    }
}
