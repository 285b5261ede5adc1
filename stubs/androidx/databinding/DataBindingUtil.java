// Stand-in for the Android data-binding runtime (androidx.databinding:databinding-runtime, not
// served by any registry here): sets an activity's layout and builds its binding through the
// app's generated mapper (<package>.DataBinderMapper). Called members only.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(content.getChildCount() - 1);
        return (T) mapper(activity).getDataBinder(null, root, layoutId);
    }

    private static DataBinderMapper mapper(Activity activity) {
        try {
            return (DataBinderMapper) Class.forName(activity.getPackageName() + ".DataBinderMapper")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no data binding mapper", e);
        }
    }
}
