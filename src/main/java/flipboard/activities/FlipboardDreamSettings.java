/*
 * Settings screen for when the daydream fetches items: a list shows a header and one row with the
 * current FetchMode, and tapping that row opens a single-choice dialog. The choice updates
 * fetchMode, is stored under "daydream_fetch_items" and redraws the row. loadFetchMode reads the
 * same key, defaulting to WIFI_ONLY.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.res2.IdRes;
import app.res2.LayoutRes;
import app.res2.StringRes;
import flipboard.gui.TextLabel;
import flipboard.gui.dialog.DialogCallback;
import flipboard.gui.dialog.SingleChoiceDialog;
import flipboard.service.FlipboardManager;

public class FlipboardDreamSettings extends FlipboardActivity implements AdapterView.OnItemClickListener {

    /**
     * Labels indexed by FetchMode ordinal, so their order must match the enum's: wifi-only,
     * always, never.
     */
    final int[] optionLabelIds = getOptionLabelIds();
    FlipboardDreamSettings.OptionsAdapter adapter;
    FetchMode fetchMode;

    private static int[] getOptionLabelIds() {
        return new int[]{
                StringRes.daydream_wifi_only,
                StringRes.daydream_always,
                StringRes.daydream_never,
        };
    }

    /**
     * Stored by constant name, so renaming a constant leaves earlier saved values unreadable by
     * loadFetchMode.
     */
    public enum FetchMode {
        WIFI_ONLY,
        ALWAYS,
        NEVER
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fetchMode = loadFetchMode();

        setContentView(LayoutRes.daydream_settings);
        getToolbar().setTitle(getText(StringRes.daydream_settings_title));

        ListView listView = findViewById(IdRes.settings_list);
        listView.setAdapter(adapter = new OptionsAdapter());
        listView.setOnItemClickListener(this);

        if (!openedFromApp) {
            FlipboardManager.getInstance().setLaunchSource("system_settings");
        }
    }

    class OptionsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Position 0 is the header and position 1 the fetch-mode row; getItemViewType gives
            // them types 0 and 1 so a recycled header view is never handed to the row.
            return 2;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                if (position == 0) {
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(LayoutRes.settings_header, parent, false);
                    }
                    TextLabel textView = convertView.findViewById(IdRes.header_title);
                    textView.setText("");
                } else if (position == 1) {
                    // The row view is inflated fresh on every call and its value comes from
                    // fetchMode, so notifyDataSetChanged shows a new choice.
                    convertView = getLayoutInflater().inflate(LayoutRes.settings_row, parent, false);
                    TextLabel nameView = convertView.findViewById(IdRes.row_title);
                    TextLabel valueView = convertView.findViewById(IdRes.row_value);
                    nameView.setText(getResources().getString(StringRes.daydream_fetch_items_label));
                    valueView.setText(getResources().getString(optionLabelIds[fetchMode.ordinal()]));
                    valueView.setVisibility(View.VISIBLE);
                }
            return convertView;
        }
    }

    public static FetchMode loadFetchMode() {
        // Falls back to WIFI_ONLY when the key is absent; a stored string naming no constant makes
        // valueOf throw IllegalArgumentException.
        return FetchMode.valueOf(FlipboardManager.getInstance().getSharedPrefs().getString("daydream_fetch_items", FetchMode.WIFI_ONLY.name()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickGuard.shouldIgnoreClick()) {
            return;
        }
        // The header row opens nothing.
        if (adapter.getItemViewType(position) == 0) {
            return;
        }
        SingleChoiceDialog dialogFragment = new SingleChoiceDialog();
        String[] items = new String[optionLabelIds.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = getResources().getString(optionLabelIds[i]);
        }
        // The dialog lists labels in ordinal order and preselects the current mode, so the chosen
        // index maps straight back through FetchMode.values().
        dialogFragment.setItems(items, fetchMode.ordinal());
        dialogFragment.setCallback(new DialogCallback() {
            @Override
            public void onItemSelected(DialogFragment dialog, int which) {
                fetchMode = FetchMode.values()[which];
                // apply writes in the background; the in-memory fetchMode is already updated for
                // the redraw below.
                prefs.edit().putString("daydream_fetch_items", fetchMode.name()).apply();
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "daydream_update");
    }

    @Override
    public String getNavFrom() {
        return "daydream_settings";
    }
}
