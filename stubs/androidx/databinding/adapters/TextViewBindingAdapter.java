// Stand-in for the Android data-binding runtime (androidx.databinding:databinding-adapters, not
// served by any registry here): the text adapter generated bindings call. Called members only.
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {

    /** Sets the text unless it is already the same, so the cursor is not reset needlessly. */
    public static void setText(TextView view, CharSequence text) {
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }
}
