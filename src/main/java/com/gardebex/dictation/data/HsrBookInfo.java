/*
 * Holds grade, subject, publisher and term strings and tests whether a book name contains all
 * four.
 */
package com.gardebex.dictation.data;

import android.text.TextUtils;

public class HsrBookInfo {
    public String mPublish = null;
    public String mSubject = null;
    public String mGrade = null;
    public String mTerm = null;

    public HsrBookInfo(String grade, String subject, String publish, String term)
    {
        mGrade = grade;
        mSubject = subject;
        mPublish = publish;
        mTerm = term;
    }

    public boolean isFindBook(String bookName)
    {
        boolean isFind = false;
        // True only when the name contains every field; a null field makes String.contains throw
        // NullPointerException.
        if(!TextUtils.isEmpty(bookName))
        {
            if (bookName.contains(mPublish) && bookName.contains(mGrade) &&
                    bookName.contains(mSubject)&& bookName.contains(mTerm))
            {
                isFind = true;
            }
        }
        return isFind;
    }
}
