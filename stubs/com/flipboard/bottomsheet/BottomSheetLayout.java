// Stand-in for the bottom-sheet library's BottomSheetLayout (the library is not served by any registry):
// a FrameLayout whose first child is the content; showWithSheetView() lays a sheet over it at the bottom,
// above a dimmed backdrop that dismisses the sheet when tapped.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub handles no touch drags; the library lets the user drag the sheet between peeked and
 * expanded.
 */
public class BottomSheetLayout extends FrameLayout {
    public enum State { HIDDEN, PREPARING, PEEKED, EXPANDED }

    public interface OnSheetStateChangeListener {
        void onSheetStateChanged(State state);
    }

    /** Transforms the content view while a sheet is shown; this stand-in applies none. */
    public interface ViewTransformer {
    }

    private final List<OnSheetStateChangeListener> stateListeners = new ArrayList<>();
    private final List<OnSheetDismissedListener> dismissedListeners = new ArrayList<>();
    private final View dimView;
    private View sheetView;
    private State state = State.HIDDEN;
    private float peekSheetTranslation;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimView = new View(context);
        dimView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        dimView.setOnClickListener(v -> dismissSheet());
    }

    public void showWithSheetView(View view) {
        if (sheetView != null) {
            removeView(sheetView);
        }
        sheetView = view;
        setState(State.PREPARING);
        if (dimView.getParent() == null) {
            addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (peekSheetTranslation > 0) {
            peekSheet();
        } else {
            expandSheet();
        }
    }

    public void expandSheet() {
        if (sheetView != null) {
            // Moves the sheet at once, with no animation, whereas the library animates it into
            // place.
            sheetView.setTranslationY(0);
            setState(State.EXPANDED);
        }
    }

    public void peekSheet() {
        if (sheetView != null) {
            // The sheet shows only its top peekSheetTranslation pixels.
            int height = sheetView.getHeight();
            sheetView.setTranslationY(height > 0 ? Math.max(0, height - peekSheetTranslation) : 0);
            setState(State.PEEKED);
        }
    }

    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        removeView(sheetView);
        removeView(dimView);
        sheetView = null;
        setState(State.HIDDEN);
        for (OnSheetDismissedListener listener : new ArrayList<>(dismissedListeners)) {
            // Listeners run at once here, whereas the library calls them when its hide animation
            // ends.
            listener.onDismissed(this);
        }
    }

    public boolean isSheetShowing() {
        return state != State.HIDDEN;
    }

    public void setPeekSheetTranslation(float translation) {
        peekSheetTranslation = translation;
    }

    /**
     * The body is empty in this stub; the library keeps the transformer and applies it to the
     * content view as the sheet moves.
     */
    public void setDefaultViewTransformer(ViewTransformer transformer) {
    }

    public void addOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        stateListeners.add(listener);
    }

    public void removeOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        stateListeners.remove(listener);
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.add(listener);
    }

    public void removeOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.remove(listener);
    }

    private void setState(State newState) {
        if (state != newState) {
            state = newState;
            for (OnSheetStateChangeListener listener : new ArrayList<>(stateListeners)) {
                listener.onSheetStateChanged(newState);
            }
        }
    }
}
