/*
 * Lets the signed-in user write a post, optionally with a gallery or camera photo, and flip it
 * into the magazine named by the remoteId extra. onCreate binds the views, shows the user's avatar
 * and name, and looks up the magazine; checkMagazine closes the screen when none matches, and
 * until a match exists submitFlip and openMagazineWeb ignore taps. The screen switches between a
 * compose layout (large text, background card, toolbar or bottom bar) and an expanded layout for
 * an attached image, with savedY carrying the container's position between them. Image picking
 * returns as request 8282 and the magazine web page as 4860, both through handleActivityResult.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import app.res2.AttrRes;
import app.res2.ColorRes;
import app.res.DrawableRes;
import app.res2.IdRes;
import app.res2.LayoutRes;
import app.res2.StringRes;
import app.util.AndroidUtil;
import app.util.ColorFilters;
import app.util.ResourceUtils;
import app.util.rx.ObserverAdapter;
import com.jakewharton.rxbinding4.view.RxView;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.jakewharton.rxbinding4.widget.TextViewAfterTextChangeEvent;
import flipboard.gui.FLEditText;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.TriangleView;
import flipboard.gui.section.AvatarImageLoader;
import flipboard.model.Magazine;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ErrorReporter;
import flipboard.util.FlipHelper;
import flipboard.util.ImageLoader;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;

import java.io.File;
import java.util.List;

public class FlipComposeActivity extends FlipboardActivity {

    /**
     * Pixel height of one editor line, read in onCreate; onComposeTextChanged multiplies it by the
     * line count to size the background card. Being static, it is shared by every instance of this
     * screen.
     */
    private static int lineHeight;

    private LinearLayout composeContainer;
    private FLTextView postButton;
    private View composeBackground;
    private FLEditText composeEditText;
    private FLMediaView mediaView;
    private FLTextView nameView;

    RelativeLayout toolbarLayout;
    LinearLayout bottomLayout;
    View rootView;

    /**
     * Target magazine; stays null until the lookup in onCreate finishes, and submitFlip and
     * openMagazineWeb do nothing while it is null.
     */
    private Magazine magazine;
    /**
     * Y of the compose container saved by applyExpandedLayout just before it moves the container
     * to 0, and put back by resetComposeLayout.
     */
    private float savedY;

    /**
     * Either the FileProvider URI the camera is told to write to in pickImage, or the URI a
     * gallery pick returns; handleActivityResult loads the image from it and revokes the camera
     * grants on it.
     */
    Uri imageUri = null;
    private String[] avatarUrls = new String[1];
    /**
     * imagePaths[0] holds the local path of the loaded image and is passed to
     * FlipHelper.flipToMagazine; it stays the empty string when no image was picked.
     */
    String[] imagePaths = new String[]{""};

    @Override
    public String getNavFrom() {
        return "flip_compose";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_flip_compose);

        // Every post goes through submitFlip, which ignores taps until the magazine is known.
        postButton = findViewById(IdRes.compose_post_button);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFlip();
            }
        });

        ImageView avatarView = findViewById(IdRes.compose_avatar);
        nameView = findViewById(IdRes.compose_user_name);

        composeEditText = findViewById(IdRes.compose_edit_text);
        composeContainer = findViewById(IdRes.compose_container);
        composeBackground = findViewById(IdRes.compose_background);
        mediaView = findViewById(IdRes.compose_media);

        toolbarLayout = findViewById(IdRes.compose_toolbar);
        FrameLayout cameraButton = findViewById(IdRes.compose_camera_button);
        FrameLayout imageButton = findViewById(IdRes.compose_image_button);
        bottomLayout = findViewById(IdRes.compose_bottom_bar);
        FrameLayout keyboardButton = findViewById(IdRes.compose_keyboard_button);
        FrameLayout menuButton = findViewById(IdRes.compose_menu_button);
        TriangleView headerTriangle = findViewById(IdRes.compose_header_triangle);

        rootView = findViewById(IdRes.compose_root);
        // Toolbar and bottom bar each carry an image button and a web button with the same
        // actions, since only one of the two bars is shown at a time.
        findViewById(IdRes.compose_toolbar_pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });

        findViewById(IdRes.compose_bottom_pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });

        findViewById(IdRes.compose_toolbar_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMagazineWeb();
            }
        });

        findViewById(IdRes.compose_bottom_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMagazineWeb();
            }
        });

        // Each edit re-evaluates the post button and grows the background card with the line
        // count.
        RxTextView.afterTextChangeEvents(composeEditText).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override
            public void accept(TextViewAfterTextChangeEvent event) throws Exception {
                onComposeTextChanged();
            }
        });

        // Gaining focus swaps the toolbar for the bottom bar and losing it swaps back;
        // animateModeSwitch does nothing while the expanded layout shows an image.
        RxView.focusChanges(composeEditText).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isFocused) throws Exception {
                animateModeSwitch(isFocused);
            }
        });

        User user = FlipboardManager.getInstance().getUser();
        // Without a "flipboard" account avatarUrls[0] stays null and the name view keeps the text
        // from its layout.
        Account ac = user.getAccount("flipboard");
        if (ac != null) {
            avatarUrls[0] = ac.getAvatarUrl();
        }
        if (avatarView != null) {
            ImageLoader.with(this).circleCrop().load(avatarUrls[0]).placeholder(DrawableRes.avatar_placeholder).into(avatarView);
        }
        if (ac != null && ac.getName() != null) {
            nameView.setText(ac.getName());
        }

        lineHeight = composeEditText.getLineHeight();

        // Pushes the container down by a tenth of the screen height; this is the position savedY
        // later records.
        setLayoutOffset();

        mediaView.setForeground(AvatarImageLoader.createGradientDrawable(ContextCompat.getColor(this, ColorRes.media_gradient), 8, Gravity.TOP));

        int color = ResourceUtils.getAttrColor(this, AttrRes.iconTintColor);

        Drawable menuDrawable = ResourcesCompat.getDrawable(getResources(), DrawableRes.compose_button_primary, null);
        // Each button background is fetched as its own drawable and tinted with the theme's icon
        // tint color.
        ColorFilters.setColorFilter(menuDrawable, color);
        menuButton.setBackground(menuDrawable);

        Drawable cameraDrawable = ResourcesCompat.getDrawable(getResources(), DrawableRes.compose_button_secondary, null);
        ColorFilters.setColorFilter(cameraDrawable, color);
        cameraButton.setBackground(cameraDrawable);

        Drawable imageDrawable = ResourcesCompat.getDrawable(getResources(), DrawableRes.compose_button_primary, null);
        ColorFilters.setColorFilter(imageDrawable, color);
        imageButton.setBackground(imageDrawable);

        Drawable keyboardDrawable = ResourcesCompat.getDrawable(getResources(), DrawableRes.compose_button_secondary, null);
        ColorFilters.setColorFilter(keyboardDrawable, color);
        keyboardButton.setBackground(keyboardDrawable);

        headerTriangle.setColor(ContextCompat.getColor(this, ColorRes.header_triangle));

        final String remoteId = getIntent().getStringExtra("remoteId");
        final Section section = user.getSection(remoteId);
        // Magazine sections are matched against a freshly loaded magazine list; any other section
        // uses the user's magazine for the same id, checked at once because no load is pending.
        if (section != null && section.isMagazine()) {
            FlipboardManager.getInstance().getRepository().loadMagazines()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            // doFinally runs after completion or error, so the screen closes when
                            // the list arrives without a match or fails to load.
                            checkMagazine();
                        }
                    })
                    .subscribe(new ObserverAdapter<List<Magazine>>() {
                        @Override
                        public void onNext(List<Magazine> magazines) {
                            String sectionRemoteId = remoteId;
                            // Ids are compared with the "auth/" prefix forced on both sides, so
                            // "abc" and "auth/abc" match; the first match in list order wins.
                            if (!remoteId.startsWith("auth/")) {
                                sectionRemoteId = "auth/" + sectionRemoteId;
                            }
                            for (Magazine mag : magazines) {
                                String magazineRemoteId = mag.remoteid;
                                if (!magazineRemoteId.startsWith("auth/")) {
                                    magazineRemoteId = "auth/" + magazineRemoteId;
                                }
                                if (magazineRemoteId.equals(sectionRemoteId)) {
                                    magazine = mag;
                                    break;
                                }
                            }
                        }
                    });
        } else {
            magazine = user.getMagazine(remoteId);
            checkMagazine();
        }
    }

    /**
     * Closes the screen with an error when no magazine was found. Posting and the web page wait for
     * the magazine.
     */
    private void checkMagazine() {
        if (magazine == null) {
            getMessageBar().showError(getResources().getString(StringRes.magazine_load_error));
            ErrorReporter.report(new IllegalStateException("Magazine null in flip compose"), null);
            finish();
        }
    }

    private void disablePostButton() {
        // Greys the label and drops the background so the button looks inactive, besides refusing
        // clicks.
        postButton.setTextColor(ResourceUtils.getAttrColor(this, AttrRes.secondaryTextColor));
        postButton.setBackground(null);
        postButton.setEnabled(false);

    }

    private void enablePostButton() {
        postButton.setEnabled(true);
        postButton.setBackgroundResource(DrawableRes.post_button_enabled);
        postButton.setTextColor(ContextCompat.getColor(this, ColorRes.post_button_text));

    }

    private void flipMagazine(Magazine magazine, String body) {
        // imagePaths[0] is passed as is, so a text-only post sends the empty string as the image
        // path.
        FlipHelper.flipToMagazine(this, magazine, imagePaths[0], body);
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 8282 is the chooser from pickImage; the camera-app grants on imageUri are
        // revoked whatever the result, a cancel included.
        if (requestCode == 8282) {
            getApplicationContext().revokeUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == 8282) {
                // A gallery pick returns its URI in data; a camera capture returns none and has
                // already written to the imageUri set in pickImage. With neither there is nothing
                // to load.
                if (data != null && data.getData() != null) {
                    imageUri = data.getData();
                } else {
                    if (imageUri == null) {
                        return;
                    }
                }

                getLoadingIndicator().show();
                // The emitted pair carries the stored file path, kept for posting, and a bitmap
                // shown in the media view; the loading indicator is hidden on success and on
                // error.
                FlipboardManager.getInstance().getRepository().loadScaledImage(this, imageUri, 1024)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Consumer<Pair<String, Bitmap>>() {
                            @Override
                            public void accept(Pair<String, Bitmap> pair) {
                                String imagePath = pair.getFirst();
                                Bitmap bitmap = pair.getSecond();
                                imagePaths[0] = imagePath;
                                mediaView.setVisibility(View.VISIBLE);
                                mediaView.setBitmap(bitmap);
                                hideLoadingIndicator();
                            }
                        })
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                FlipboardActivity.log.i(throwable);
                                hideLoadingIndicator();
                            }
                        })
                        .subscribe(new ObserverAdapter<>());
                // Switches to the expanded layout right away, without waiting for the image load
                // to finish.
                applyExpandedLayout();

            } else if (requestCode == 4860) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void resetComposeLayout() {
        // Undoes applyExpandedLayout: resize mode, media hidden and cleared, container back at
        // savedY, large text with themed colors, background card shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mediaView.setVisibility(View.GONE);
        mediaView.setDrawable(null);

        composeContainer.setY(savedY);
        composeEditText.setHint(StringRes.compose_hint);
        composeEditText.setTextSize(25f);
        composeEditText.setHintTextColor(ResourceUtils.getAttrColor(this, AttrRes.secondaryTextColor));
        composeEditText.setTextColor(ResourceUtils.getAttrColor(this, AttrRes.primaryTextColor));
        nameView.setTextColor(ResourceUtils.getAttrColor(this, AttrRes.primaryTextColor));
        composeBackground.setVisibility(View.VISIBLE);

        // With focus the bottom bar belongs on screen instead, which animateModeSwitch handles;
        // this method hides the bottom bar in either case.
        if (!composeEditText.hasFocus()) {
            toolbarLayout.setVisibility(View.VISIBLE);
        }

        bottomLayout.setVisibility(View.GONE);
        // Only disables; non-empty text leaves the post button as it was.
        if (composeEditText.getText().length() == 0) {
            disablePostButton();
        }
    }

    private void setLayoutOffset(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a display 2000 px tall gives an offset of 200 px.
        float layoutOffset = (float) (metrics.heightPixels * 0.1);
        LinearLayout mainContainer = findViewById(IdRes.compose_container);
        mainContainer.setY(layoutOffset);
    }

    private void applyExpandedLayout() {
        // Pan mode keeps the window from resizing under the keyboard while the image is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Must be read before the container moves to 0 below, or resetComposeLayout would restore
        // 0.
        savedY = composeContainer.getY();

        mediaView.setVisibility(View.VISIBLE);
        composeContainer.setY(0);
        composeEditText.setHint(StringRes.compose_caption_hint);
        composeEditText.setTextSize(15f);
        composeEditText.setHintTextColor(ContextCompat.getColor(this, ColorRes.expanded_hint_text));
        composeEditText.setTextColor(ContextCompat.getColor(this, ColorRes.expanded_text));
        nameView.setTextColor(ContextCompat.getColor(this, ColorRes.expanded_name_text));
        composeBackground.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        // An attached image is enough to post, so the button is enabled even with empty text.
        enablePostButton();
    }

    public void animateModeSwitch(boolean showBottomMenu) {
        // While an image is shown both bars stay hidden, so focus changes are ignored.
        if (mediaView.getVisibility() == View.VISIBLE) {
            return;
        }

        // The bar being shown starts fully transparent and fades to opaque after a 100 ms delay
        // over 300 ms.
        View animatedView = showBottomMenu ? bottomLayout : toolbarLayout;
        if (showBottomMenu) {
            toolbarLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setAlpha(0);
        } else {
            toolbarLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            toolbarLayout.setAlpha(0);
        }

        ViewPropertyAnimatorCompat animation = ViewCompat.animate(animatedView);
        animation.alpha(1f);
        animation.setStartDelay(100);
        animation.setDuration(300);
        animation.withEndAction(new Runnable() {
            @Override
            public void run() {
                // On tall windows the toolbar wins once the fade ends: a root 1800 px high at
                // density 3 is 600 dp, so the bottom bar is hidden again and the toolbar shown
                // even while typing.
                float screenHeightDp = rootView.getHeight() / getResources().getDisplayMetrics().density;
                if (screenHeightDp >= 600) {
                    toolbarLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
        animation.setInterpolator(new DecelerateInterpolator());
        animation.withLayer();
        animation.start();
    }

    public void onComposeTextChanged() {
        if (composeEditText.getText().length() > 0) {
            enablePostButton();
        } else {
            disablePostButton();
        }

        int lines = composeEditText.getLineCount();

        int height = lineHeight * lines;
        // The card is resized only for 2 to 4 lines; at 1 line or 5 and more it keeps its last
        // height. Example: lineHeight 40 px and 3 lines give 120 px.
        if (lines > 1 && lines < 5) {
            composeBackground.getLayoutParams().height = height;
            composeBackground.requestLayout();
        }
    }

    /**
     * Does nothing until the magazine has arrived; checkMagazine closes the screen when none does.
     * number_items is the count of the user's magazines, not of posted items.
     */
    void submitFlip() {
        if (magazine == null) {
            return;
        }
        String composeText = composeEditText.getText().toString();
        flipMagazine(magazine, composeText);
        UsageEvent.create(UsageEvent.EventAction.flip, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.type,
                        (magazine.isMagazineVisible() ?
                                UsageEvent.EventDataType.public_mag : UsageEvent.EventDataType.private_mag))
                .set(UsageEvent.CommonEventData.number_items, FlipboardManager.getInstance().getUser().getMagazines().size())
                .set(UsageEvent.CommonEventData.nav_from, "flip_compose")
                .submit(true);
    }

    public void openMagazineWeb() {
        if (magazine == null) {
            return;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("remoteId", magazine.remoteid);
        // The result comes back in handleActivityResult as request 4860.
        startActivityForResult(intent, 4860);
    }

    public void pickImage() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard first so it does not cover the chooser.
        imm.hideSoftInputFromWindow(composeEditText.getWindowToken(), 0);

        // applyExpandedLayout stores the current Y in savedY, and resetComposeLayout at the end of
        // this method runs before the delayed chooser and restores the compose layout, so the
        // expanded layout returns only when an image arrives in handleActivityResult.
        applyExpandedLayout();
        composeEditText.clearFocus();

        // Launches the chooser 100 ms later on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent imageGalleryIntent = new Intent();
                imageGalleryIntent.setType("image/*");
                imageGalleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Camera output goes to a new file named after the current time in milliseconds;
                // if the file cannot be created no chooser is shown.
                File file = AndroidUtil.createFile(getApplicationContext(), "flip_compose_images", System.currentTimeMillis() + ".jpg");
                if (file != null) {
                    imageUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getResources().getString(StringRes.file_provider_authority), file);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // Each activity that can take the capture intent is granted read and write on
                    // the URI so it can store the photo; handleActivityResult revokes these
                    // grants.
                    List<ResolveInfo> resolvedIntentActivities = getApplicationContext().getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                        String packageName = resolvedIntentInfo.activityInfo.packageName;
                        getApplicationContext().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    // The chooser offers the gallery picker, with the camera intent added as an
                    // extra initial choice.
                    Intent chooserIntent = Intent.createChooser(imageGalleryIntent, getResources().getString(StringRes.choose_image));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
                    toolbarLayout.setVisibility(View.VISIBLE);
                    startActivityForResult(chooserIntent, 8282);
                }
            }
        }, 100);
        resetComposeLayout();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, then this screen's own request codes are handled.
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Container Y at 0 marks the expanded layout and a hidden toolbar marks bottom-bar mode;
        // either way the compose layout is restored before the normal back handling.
        if (composeContainer.getY() == 0 || toolbarLayout.getVisibility() == View.GONE) {
            resetComposeLayout();
        }
        super.onBackPressed();
    }
}
