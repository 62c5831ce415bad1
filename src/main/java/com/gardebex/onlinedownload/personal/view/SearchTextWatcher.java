/*
 * Forwards every text change of one EditText, trimmed, to a SearchWatcherComeback and shows a
 * short toast once the text is longer than 29 characters. setComback must be called before the
 * first edit, because onTextChanged calls the callback without checking for null.
 */
package com.gardebex.onlinedownload.personal.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.gardebex.networkdata.R;

public class SearchTextWatcher implements TextWatcher {

    private EditText editText;
    private Context context;

    public void setComback(SearchWatcherComeback comeback) {
        this.comeback = comeback;
    }

    private SearchWatcherComeback comeback;// 智能回调

    public SearchTextWatcher(Context context, EditText editText) {

        this.context = context;
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field, not s, and keeps the caret right after the changed text, also after an
        // edit in the middle.
        Editable editable = editText.getText();
        Selection.setSelection(editable, start + count);
        comeback.deliverValue(editable.toString().trim());
        // Example: a 30-character entry is still delivered in full and only then raises the toast;
        // nothing here truncates the input.
        if (s.length() > 29) {
            Toast.makeText(context, R.string.networkdata_no_more_input, Toast.LENGTH_SHORT).show();
        }
    }

    public interface SearchWatcherComeback {
        public void deliverValue(String value);
    }
}
