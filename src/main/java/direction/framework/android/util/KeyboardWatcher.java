/*
 * Registers itself on the activity's decor view for global layout events and compares the visible
 * frame with the root height each time. Only changes of the shown state reach the listener;
 * destroy unregisters it and drops the listener.
 */
package direction.framework.android.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起：可见区域比根视图矮四分之一以上即认为键盘弹出
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyboardToggleListener {
        void onKeyboardShown(int keyboardSize);

        void onKeyboardClosed();
    }

    private View rootView;
    private OnKeyboardToggleListener listener;
    private boolean keyboardShown = false;

    public KeyboardWatcher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(OnKeyboardToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        // Root height 2000 with visible bottom 1200 gives 800, above 2000/4 = 500, so the keyboard
        // counts as shown.
        int keyboardSize = rootView.getRootView().getHeight() - visible.bottom;
        boolean shown = keyboardSize > rootView.getRootView().getHeight() / 4;
        if (listener != null && shown != keyboardShown) {
            if (shown) {
                listener.onKeyboardShown(keyboardSize);
            } else {
                listener.onKeyboardClosed();
            }
        }
        // The state is updated even with no listener, so a listener set later hears only the next
        // change.
        keyboardShown = shown;
    }

    public void destroy() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener = null;
    }
}
