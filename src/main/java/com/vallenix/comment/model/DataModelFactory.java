/*
 * Builds data models: each overload passes its id, context and filter values to the matching
 * DataModelResource constructor, so the returned model already has its local data loaded.
 */
package com.vallenix.comment.model;

import android.content.Context;

public class DataModelFactory {
    public static DataModel factory(String loadType, int id) {
        return new DataModelResource(id);
    }

    public static DataModel factory(String loadType, int id, Context mcontext) {
        return new DataModelResource(id, mcontext);
    }

    public static DataModel factory(String loadType, int id, Context mcontext, String grade, String subject,
                                    String publish, String fileext, String fileSize, String title, String content, int pageSize, int pageNo) {
        return new DataModelResource(id, mcontext, grade, subject, publish, fileext, fileSize, title, content, pageSize, pageNo);
    }

}
