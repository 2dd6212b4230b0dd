// Stand-in for the bottom-sheet library's OnSheetDismissedListener (the library is not served by any registry).
package com.flipboard.bottomsheet;

public interface OnSheetDismissedListener {
    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
