/*
 * Declares what one board page offers its host: saved state, creation and destruction, its section
 * and feed items, and its RecyclerView and layout manager for scrolling. A nested helper shows a
 * long snackbar whose action scrolls a board back to a given item.
 */
package flipboard.gui.board;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import app.res2.StringRes;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * One section's page in a screen of boards: its views, its lifecycle and its scrolling.
 */
public interface BoardControl {
    Bundle getSavedState();

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    boolean isEnabled();

    Section getSection();

    void scrollTo(int position);

    void showUndoSnackbar();

    void setScrolling(boolean scrolling, boolean animate);

    void resetNavFrom();

    boolean isAtTop();

    View getRootView();

    RecyclerView getRecyclerView();

    LinearLayoutManager getLayoutManager();

    List<FeedItem> getFeedItems();

    final class BoardControlSnackbars {
        /**
         * Private so the holder of the static helper cannot be instantiated.
         */
        private BoardControlSnackbars() {
        }

        /** Shows a snackbar whose action scrolls the board back to the item the user was at. */
        public static Snackbar show(BoardControl board, View view, int scrollToItem) {
            Snackbar snackbar = Snackbar.make(view, StringRes.board_jumped_to_top, Snackbar.LENGTH_LONG);
            // The action scrolls to the position the caller passed, which the board's scrollTo
            // receives unchanged.
            snackbar.setAction(StringRes.board_jump_back, v -> board.scrollTo(scrollToItem));
            snackbar.show();
            return snackbar;
        }
    }
}
