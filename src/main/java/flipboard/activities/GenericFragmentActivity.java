/*
 * Hosts one fragment chosen by the integer "generic_fragment_type" extra. createIntent builds the
 * launch intent; onCreate maps the type to a fragment, picks a layout with or without a toolbar,
 * and commits the fragment into fragment_container. getNavFrom maps the same codes to names,
 * finish adds a close animation for type 26, and activity results are forwarded to every attached
 * fragment. Extras read by single types (extra_user_id, extra_section_id, extra_token_uri,
 * extra_url) are not set by createIntent, so callers add them to its intent.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.res.AnimRes;
import app.res2.IdRes;
import app.res2.LayoutRes;
import app.util.ListUtil;
import flipboard.gui.PinValidatorFragment;
import flipboard.gui.accounts.AccountsFragment;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.discover.DiscoverFragment;
import flipboard.gui.requestlog.RequestLogFragment;
import flipboard.gui.section.MagazineEmptyFragment;
import flipboard.gui.section.MagazineGridFragment;
import flipboard.gui.section.SuggestedUsersFragment;
import flipboard.gui.section.UserListFragment;

import java.util.List;

/**
 * An activity specifically for holding a single Fragment.
 */
public class GenericFragmentActivity extends FlipboardActivity {
    /**
     * Types 16 and 26 use the fullscreen layout, which has no toolbar, so a title extra is ignored
     * for them.
     */
    private static final List<Integer> fullscreenTypes = ListUtil.asList(new Integer[] { 16, 26});

    private Fragment fragment;
    private int fragmentType;

    public static Intent createIntent(Context context, String title, int type, String fromView) {
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("fragment_title", title);
        intent.putExtra("generic_fragment_type", type);
        intent.putExtra("extra_nav_from", fromView);
        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the close transition replaces the default exit animation;
        // every other type keeps the default.
        switch (fragmentType) {
            case 26:
                overridePendingTransition(AnimRes.close_enter, AnimRes.close_exit);
                break;
        }
    }

    @Override
    public String getNavFrom() {
        // Codes must match those in onCreate; any unlisted code, a missing type included, reports
        // "unnamed_generic".
        switch (fragmentType) {
            case 2:
                return "accounts";
            case 3:
                return "request_log";
            case 4:
                return "user_list";
            case 5:
                return "suggested_users";
            case 10:
                return "magazine_grid";
            case 18:
                return "pin_validator";
            case 12:
                return "magazine_empty";
            case 13:
                return "barcode_authenticator";
            case 15:
                return "licenses";
            case 16:
                return "magazine_contributors";
            case 26:
                return "discover_generic";
            case 27:
                return "generic_webview";
            default:
                return "unnamed_generic";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward the result to every attached fragment.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no type to show, so the activity closes at once.
        if (extras == null) {
            finish();
            return;
        }
        FLToolbar toolbar = null;

        // A missing type reads as 0, which the switch leaves without a fragment: the layout is
        // still set but nothing is committed.
        fragmentType = extras.getInt("generic_fragment_type", 0);
        String fromView = extras.getString("extra_nav_from");
        switch (fragmentType) {
            case 2:
                fragment = AccountsFragment.newInstance(false);
                break;
            case 3:
                fragment = new RequestLogFragment();
                break;
            case 4:
                fragment = new UserListFragment();
                // UserListFragment receives every extra of the intent as its arguments.
                fragment.setArguments(extras);
                break;
            case 5:
                fragment = SuggestedUsersFragment.newInstance(extras.getString("extra_user_id"), fromView);
                // useDefaultTransitions is switched off for types 5 and 26.
                useDefaultTransitions = false;
                break;
            case 10:
                fragment = MagazineGridFragment.newInstance(extras.getString("extra_section_id"), fromView);
                break;
            case 12:
                fragment = new MagazineEmptyFragment();
                break;
            case 13:
                fragment = BarcodeAuthenticatorFragment.newInstance(extras.getParcelable("extra_token_uri"));
                break;
            case 15:
                fragment = LicensesFragment.newInstance();
                break;
            case 16:
                fragment = MagazineContributorsFragment.newInstance(extras.getString("extra_section_id"));
                break;
            case 18:
                fragment = PinValidatorFragment.newInstance();
                break;
            case 26:
                fragment = new DiscoverFragment();
                useDefaultTransitions = false;
                break;
            case 27:
                fragment = WebViewFragment.newInstance(extras.getString("extra_url"), fromView);
                break;
            default:
                break;
        }

        String title = extras.getString("fragment_title");

        if (fullscreenTypes.contains(fragmentType)) {
            setContentView(LayoutRes.generic_fragment_fullscreen);
        } else {
            setContentView(LayoutRes.generic_fragment);
            toolbar = findViewById(IdRes.toolbar);
            setToolbar(toolbar);
            // Only type 12 turns on the toolbar divider.
            switch (fragmentType) {
                case 12:
                    toolbar.setDividerEnabled(true);
                    break;
                default:
                    break;
            }
        }
        if (title != null && toolbar != null) {
            toolbar.setTitle(title);
        }
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace drops any fragment already in the container; the tag is the same for every
            // type.
            transaction.replace(IdRes.fragment_container, fragment, "generic_fragment_type");
            transaction.commit();
            // The visible hint is set after the commit is queued and cleared again in onDestroy.
            fragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.fragment != null) {
            this.fragment.setUserVisibleHint(false);
        }
    }
}
