/*
 * Home screen that shows a colored title, an auto-cycling banner slider, a native ad and seven
 * tappable cards and buttons. A tap only records a code in pendingClickAction and plays the shared
 * click animation. The animation's end listener then acts on that code: it either opens an editor
 * screen behind a storage-permission check or opens a URL. If a permission request was needed,
 * onRequestPermissionsResult repeats the same navigation using lastAction. Startup also sizes the
 * banner ad, gathers consent behind a blocking overlay, and schedules native ad layout after a
 * delay; back press goes through an exit screen whose result decides whether this activity
 * finishes.
 */
package com.ralrodor.profile.pic.all;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.ralrodor.profile.pic.all.coverpageactivites.BordersCategoryActivityForCoverPage;
import com.ralrodor.profile.pic.all.exitpage.AdStorage;
import com.ralrodor.profile.pic.all.exitpage.ExitActivity;
import com.ralrodor.profile.pic.all.stickers.CreationDisplay;

import ads.AdManager;
import app.permissions.PermissionHelper;
import com.google.android.ump.FormError;
import android.preference.PreferenceManager;
import androidx.core.graphics.drawable.DrawableCompat;
import com.google.android.gms.ads.AdSize;
import com.bumptech.glide.Glide;

public class LauncherActivity extends Activity {
    // pendingClickAction: button whose click animation is running; lastAction: screen to open once permission is granted
    private int lastAction, pendingClickAction = 0;
    /**
     * One animation instance is shared by every clickable view, so its single end listener serves
     * all seven buttons and reads pendingClickAction to know which one fired; a second tap before
     * the animation ends overwrites that code.
     */
    private Animation buttonAnimation;
    private FrameLayout adFrameLayout;
    private FrameLayout blockerLayout;
    /**
     * Checked in layoutAdFrame: when non-null its ad is shown directly, otherwise a fresh native
     * ad load is started.
     */
    private AdManager nativeAdData;
    private View adLayout;
    /**
     * Ad view found inside an inflated ad_unified layout; it is filled by populateNativeAd and
     * destroyed in onDestroy.
     */
    private NativeAdView nativeAdView;
    /**
     * Latest ad delivered to onNativeAdLoaded; it is stored only while the activity is still
     * alive.
     */
    private NativeAd nativeAd;
    /**
     * Drawables fed to the slider; the slider's page count equals this array's length.
     */
    private static final int[] bannerImages = new int[]{R.drawable.banner1, R.drawable.banner2, R.drawable.banner3};


    /**
     * Result parsing is delegated to PermissionHelper. The read, write and generic grant callbacks
     * all lead to onPermissionsGranted, while microphone and notification grants do nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionResultListener() {
            @Override
            public void onReadGranted() {
                onPermissionsGranted();
            }

            @Override
            public void onWriteGranted() {
                onPermissionsGranted();
            }

            @Override
            public void onMicGranted() {

            }

            @Override
            public void onNotificationGranted() {

            }

            // Replays the navigation that a tap would have performed if permission had already
            // been held, chosen by lastAction from the animation listener: 1 opens MainActivity
            // with profile set to 1, 2 opens the cover page border categories, and 3 opens the
            // creations screen via an interstitial. Any other value, such as the initial 0 after
            // the startup check, only preloads the exit ad.
            public void onPermissionsGranted() {
                AdStorage.preloadAd(getApplicationContext());
                if (lastAction == 1) {
                    try {
                        Intent i = new Intent(LauncherActivity.this.getApplicationContext(), MainActivity.class);
                        i.putExtra("profile", 1);
                        LauncherActivity.this.startActivity(i);
                    } catch (Exception aio) {
                        aio.printStackTrace();
                    }
                }

                if (lastAction == 2) {
                    try {
                        Intent i = new Intent(LauncherActivity.this.getApplicationContext(), BordersCategoryActivityForCoverPage.class);
                        LauncherActivity.this.startActivity(i);
                    } catch (Exception aio) {
                        aio.printStackTrace();
                    }
                }
                if (lastAction == 3) {
                    // The creations screen is started from the callback passed to
                    // showInterstitialAd rather than directly; the same sequence exists in the
                    // animation listener's case 3, and both need to change together.
                    ProfilePicMakerApplication.getInstance().getAdsManager().showInterstitialAd(() -> {
                        try {
                            Intent i = new Intent(LauncherActivity.this.getApplicationContext(), CreationDisplay.class);
                            LauncherActivity.this.startActivity(i);
                        } catch (Exception aio) {
                            aio.printStackTrace();
                        }
                    }, 1);
                }

            }

            @Override
            public void onPermissionGranted(PermissionHelper.PermissionType type) {
                onPermissionsGranted();
            }
        });
    }


    /**
     * Bound in onCreate; the handlers below give these views codes 1 to 7 in declaration order,
     * from the profile card through the more button.
     */
    private CardView profilePictureCard;
    private CardView coverPhotoCard;
    private CardView creationsCard;
    private CardView rateUsCard;
    private ImageButton photoCollageButton;
    private ImageButton editPhotoButton;
    private AppCompatImageView moreButton;



    /**
     * Nothing navigates here: the switch in onAnimationEnd acts on code 1 once the animation
     * finishes.
     */
    private void onProfilePictureClick(View v) {
        try {
            pendingClickAction = 1;
            profilePictureCard.startAnimation(buttonAnimation);
        } catch (Exception s) {
            s.printStackTrace();
        }

    }

    private void onCoverPhotoClick(View v) {
        try {
            pendingClickAction = 2;
            coverPhotoCard.startAnimation(buttonAnimation);
        } catch (Exception s) {
            s.printStackTrace();
        }

    }

    /**
     * Code 3 leads to the creations screen, the only target that also goes through an interstitial
     * ad.
     */
    private void onCreationsClick(View v) {
        try {
            pendingClickAction = 3;
            creationsCard.startAnimation(buttonAnimation);
        } catch (Exception s) {
            s.printStackTrace();
        }


    }

    /**
     * Code 4 opens this app's own store page, with no permission check.
     */
    private void onRateUsClick(View v) {
        try {
            pendingClickAction = 4;
            rateUsCard.startAnimation(buttonAnimation);
        } catch (Exception s) {
            s.printStackTrace();
        }

    }

    /**
     * Codes 5 and 6 each open a fixed store URL for another app.
     */
    private void onPhotoCollageClick(View v) {
        try {
            pendingClickAction = 5;
            photoCollageButton.startAnimation(buttonAnimation);
        } catch (Exception s) {
            s.printStackTrace();
        }

    }

    private void onEditPhotoClick(View v) {
        try {
            pendingClickAction = 6;
            editPhotoButton.startAnimation(buttonAnimation);
        } catch (Exception s) {
            s.printStackTrace();
        }
    }

    /**
     * Code 7 opens the URL held in the moreapps string resource.
     */
    private void onMoreClick(View v) {
        try {
            pendingClickAction = 7;
            moreButton.startAnimation(buttonAnimation);
        } catch (Exception s) {
            s.printStackTrace();
        }
    }

    /**
     * Callback from gatherConsent; the error argument is not inspected. The overlay is hidden in
     * every case. Ads are initialized only the first time consent is seen as obtained, because
     * can_request_ads is then persisted as true and later calls skip the block.
     */
    private void onConsentGathered(FormError consentError) {
        blockerLayout.setVisibility(View.GONE);

        if (ProfilePicMakerApplication.getInstance().getConsentManager().isConsentObtained()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            if (!prefs.getBoolean("can_request_ads", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("can_request_ads", true);
                editor.apply();

                ProfilePicMakerApplication.getInstance().getAdsManager().initializeAds();
            }
        }
    }

    /**
     * Fills nativeAdView with the stored nativeAd and swaps adView into the frame, replacing any
     * earlier ad; onNativeAdLoaded sets both fields before calling this.
     */
    private void showNativeAd(View adView, FrameLayout frameLayout) {
        try {
            ProfilePicMakerApplication.getInstance().getAdsManager().populateNativeAd(nativeAd, nativeAdView,false);

            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            frameLayout.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * While consent is missing, the full-screen blocker is shown with a white-tinted spinner and
     * the consent form is gathered. When consent already exists, the blocker is hidden at once and
     * no form is requested, so onConsentGathered does not run on that path. Any exception is only
     * logged.
     */
    private void requestConsent() {
        try {
            if (!ProfilePicMakerApplication.getInstance().getConsentManager().isConsentObtained()) {
                blockerLayout.setVisibility(View.VISIBLE);

                ProgressBar progressBar = findViewById(R.id.block_progress_bar);
                DrawableCompat.setTint(progressBar.getIndeterminateDrawable(), getResources().getColor(R.color.White));

                ProfilePicMakerApplication.getInstance().getConsentManager().gatherConsent(this, consentError -> onConsentGathered(consentError));
            } else {
                blockerLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates; for example, on a 480 dpi
     * screen 270 dp gives 270 × 3 = 810 px and 3 dp gives 9 px.
     */
    public static int dpToPx(final float dp, Context context) {
        float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * (densityDpi / 160.0f));
    }

    /**
     * Converts the display width to dp by dividing pixels by density before asking for an anchored
     * adaptive banner size; for example, 1080 px at density 3.0 gives 360 dp.
     */
    private void configureAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        ProfilePicMakerApplication.getInstance().getAdsManager().setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth));
    }

    /**
     * Builds an HTML font element for Html.fromHtml, with the color inserted unquoted; for
     * example, content Pic with color #f7bf12 yields a font element whose color attribute is
     * #f7bf12 around the word Pic.
     */
    private String fontColorTag(String content, String color) {
        return "<font color=" + color + ">" + content + "</font>";
    }

    /**
     * Load callback. If the activity is destroyed, finishing or being recreated, the ad is
     * destroyed at once and not attached to a view hierarchy that is going away. Otherwise the ad
     * is stored, a fresh ad_unified layout is inflated, and both are passed to showNativeAd.
     */
    private void onNativeAdLoaded(NativeAd nativeAd) {
        try {
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }

            this.nativeAd = nativeAd;

            adLayout = getLayoutInflater().inflate(R.layout.ad_unified, null);
            nativeAdView = adLayout.findViewById(R.id.ad);

            showNativeAd(adLayout, this.adFrameLayout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A frame measured taller than frameSize is clamped to that height, centered, with equal
     * margins on all four sides; a shorter frame keeps its layout. Then either the ad already held
     * in nativeAdData is shown, or, only when consent exists, a native ad load starts whose result
     * arrives in onNativeAdLoaded.
     */
    private void layoutAdFrame(int frameSize, int marginSize) {
        try {
            if (this.adFrameLayout.getMeasuredHeight() > frameSize) {
                FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        frameSize
                );
                newParams.gravity = Gravity.CENTER;
                newParams.setMargins(marginSize, marginSize, marginSize, marginSize);
                this.adFrameLayout.setLayoutParams(newParams);
            }

            if (nativeAdData != null) {
                View adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
                nativeAdView = adView.findViewById(R.id.ad);
                ProfilePicMakerApplication.getInstance().getAdsManager().populateNativeAd(nativeAdData.getNativeAd(), nativeAdView,false);

                this.adFrameLayout.removeAllViews();
                this.adFrameLayout.addView(adView);
                this.adFrameLayout.invalidate();
            } else {
                // Without consent no load starts, and nothing else in this activity starts one
                // later.
                if (ProfilePicMakerApplication.getInstance().getConsentManager().isConsentObtained()) {
                    ProfilePicMakerApplication.getInstance().getAdsManager().loadNativeAd(getString(R.string.native_ad_unit),
                            nativeAd -> onNativeAdLoaded(nativeAd)
                    );
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called once onCreate's storage check succeeds; a failing preload is only logged, so startup
     * continues.
     */
    private void loadExitAd(){
        try {
            AdStorage.preloadAd(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defers layoutAdFrame to the frame's message queue instead of running it during onCreate,
     * when views have not yet been measured.
     */
    private void postLayoutAd(int frameSize, int marginSize){
        adFrameLayout.post(() -> layoutAdFrame(frameSize, marginSize));
    }

    /**
     * Sets the slider height from its measured width at a fixed 2.18 width-to-height ratio; a 1080
     * px wide slider gets 1080 / 2.18 ≈ 495 px after truncation. A zero width would give zero
     * height, which is why onCreate calls this through post.
     */
    private static void resizeSlider(SliderView imageSlider){
        try {
            float heightScale = 2.18f;

            int sliderWidth = imageSlider.getMeasuredWidth();
            float newHeight = (sliderWidth/heightScale);

            ViewGroup.LayoutParams params = imageSlider.getLayoutParams();
            params.height = (int) newHeight;
            imageSlider.setLayoutParams(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Supplies one slider page per drawable in images; the stored context is used only for the tap
     * toast.
     */
    private class BannerSliderAdapter extends SliderViewAdapter<BannerSliderAdapter.BannerViewHolder> {

        private final Context context;
        private final int[] images;

        public BannerSliderAdapter(Context context, int[] images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public BannerViewHolder onCreateViewHolder(ViewGroup parent) {

            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
            return new BannerViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(BannerViewHolder viewHolder, final int position) {

            // Glide is bound to the application context, so these loads do not follow this
            // activity's lifecycle; position indexes images directly, which stays in range because
            // getCount returns the array length.
            Glide.with(getApplicationContext())
                    .load(images[position])
                    .into(viewHolder.imageView);

            viewHolder.itemRoot.setOnClickListener(v -> onItemClick(position, v));
        }


        /**
         * Only shows a short toast naming the tapped position; the slider triggers no navigation.
         */
        private void onItemClick(int position, View view){
            Toast.makeText(context, "This is item in position " + position, Toast.LENGTH_SHORT).show();
        }

        @Override
        public int getCount() {
            return images.length;
        }


        /**
         * Keeps the root view for the click listener and the image view that Glide fills.
         */
        private class BannerViewHolder extends SliderViewAdapter.ViewHolder {

            View itemRoot;
            ImageView imageView;

            public BannerViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.iv_auto_image_slider);
                itemRoot = itemView;
            }
        }

    }

    /**
     * Back never finishes the activity directly. It enables the exit ad and opens the exit screen
     * for a result under request code 40, and onActivityResult finishes only on a confirmed
     * result.
     */
    @Override
    public void onBackPressed() {
        ProfilePicMakerApplication.getInstance().getAdsManager().setExitAdEnabled(true);
        Intent i = new Intent(getApplicationContext(), ExitActivity.class);
        startActivityForResult(i, 40);
    }

    /**
     * Any other outcome, such as a cancelled exit screen, leaves the home screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the exit screen returns RESULT_OK when the user confirms leaving the app
        if (resultCode == RESULT_OK && requestCode == 40) {
            try {
                LauncherActivity.this.finish();
            } catch (Exception aio) {
                aio.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before content is set, so these two calls come
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PermissionHelper.initialize(this, getString(R.string.app_name));
        setContentView(R.layout.activity_launch_page);
        configureAdSize();

        blockerLayout = findViewById(R.id.blocker_layout);

        profilePictureCard = findViewById(R.id.profilepicture);
        coverPhotoCard = findViewById(R.id.coverphoto);
        creationsCard = findViewById(R.id.creations);
        rateUsCard = findViewById(R.id.rateus);
        photoCollageButton = findViewById(R.id.photocollage);
        editPhotoButton = findViewById(R.id.editphoto);
        moreButton = findViewById(R.id.more);
        adFrameLayout = findViewById(R.id.ad_frame_layout);
        // Used only to schedule the delayed ad layout below.
        FrameLayout adRootLayout = findViewById(R.id.ad_root_layout);

        String strLeft = "Profile";
        String strRight = "Pic";
        String strG = "For";
        String strR = "All";
        // The title joins four words with spaces, each in its own color, and is rendered through
        // Html.fromHtml.
        String coloredText = fontColorTag(strLeft, "#C51717") + " " + fontColorTag(strRight, "#f7bf12");

        ((TextView) findViewById(R.id.main_title)).setText(Html.fromHtml(coloredText + " " + fontColorTag(strG, "#008631") + " " + fontColorTag(strR, "#7724b3")));

        // Converted once here and captured by the delayed callback: 270 dp is the maximum ad frame
        // height and 3 dp its margin.
        int frameSize = dpToPx(270f, getApplicationContext());
        int marginSize = dpToPx(3f, getApplicationContext());

        // After 500 ms on the root's queue, postLayoutAd posts again onto the frame, so
        // layoutAdFrame runs after the first layout pass.
        adRootLayout.postDelayed(() -> postLayoutAd(frameSize, marginSize), 500);

        SliderView imageSlider = findViewById(R.id.imageSlider);
        imageSlider.setSliderAdapter(new BannerSliderAdapter(this.getApplicationContext(), bannerImages));
        imageSlider.setIndicatorAnimation(IndicatorAnimationType.DROP);
        imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        imageSlider.setAutoCycleDirection(2);
        imageSlider.setIndicatorSelectedColor(Color.WHITE);
        imageSlider.setIndicatorUnselectedColor(Color.GRAY);
        imageSlider.setScrollTimeInSec(3);
        imageSlider.setAutoCycle(true);
        imageSlider.startAutoCycle();
        // Resizing is posted because the slider's measured width is still zero at this point.
        imageSlider.post(() -> resizeSlider(imageSlider));


        buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);

        profilePictureCard.setOnClickListener(clickView -> onProfilePictureClick(clickView));
        coverPhotoCard.setOnClickListener(clickView -> onCoverPhotoClick(clickView));
        creationsCard.setOnClickListener(clickView -> onCreationsClick(clickView));
        rateUsCard.setOnClickListener(clickView -> onRateUsClick(clickView));
        photoCollageButton.setOnClickListener(clickView -> onPhotoCollageClick(clickView));
        editPhotoButton.setOnClickListener(clickView -> onEditPhotoClick(clickView));
        moreButton.setOnClickListener(clickView -> onMoreClick(clickView));
        // Checks storage at startup and preloads the exit ad once permission is held. If a request
        // is shown instead, the grant reaches onPermissionsGranted with lastAction still 0, so
        // only the preload runs there.
        PermissionHelper.ensureStoragePermission(LauncherActivity.this, () -> loadExitAd());

        buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation p1) {

            }

            @Override
            public void onAnimationRepeat(Animation p1) {

            }

            // Dispatches on the code stored by the last tap. Codes 1 to 3 set lastAction first so
            // that a later permission result can replay the same navigation; codes 4 to 7 open a
            // URL with ACTION_VIEW and no permission check. A code of 0 matches no case.
            @Override
            public void onAnimationEnd(Animation p1) {
                switch (pendingClickAction) {
                    case 1: {
                        lastAction = 1;
                        // The runnable handles the already-granted path; the request path is
                        // handled by onPermissionsGranted using lastAction.
                        PermissionHelper.ensureStoragePermission(LauncherActivity.this, () -> {
                            try {
                                Intent i = new Intent(LauncherActivity.this.getApplicationContext(), MainActivity.class);
                                i.putExtra("profile", 1);
                                LauncherActivity.this.startActivity(i);
                            } catch (Exception aio) {
                                aio.printStackTrace();
                            }
                        });
                        break;
                    }
                    case 2: {
                        lastAction = 2;
                        PermissionHelper.ensureStoragePermission(LauncherActivity.this, () -> {
                            try {
                                Intent i = new Intent(LauncherActivity.this.getApplicationContext(), BordersCategoryActivityForCoverPage.class);
                                LauncherActivity.this.startActivity(i);
                            } catch (Exception aio) {
                                aio.printStackTrace();
                            }
                        });
                        break;
                    }
                    case 3: {
                        lastAction = 3;
                        PermissionHelper.ensureStoragePermission(LauncherActivity.this, () -> ProfilePicMakerApplication.getInstance().getAdsManager().showInterstitialAd(() -> {
                            try {
                                Intent i = new Intent(LauncherActivity.this.getApplicationContext(), CreationDisplay.class);
                                LauncherActivity.this.startActivity(i);
                            } catch (Exception aio) {
                                aio.printStackTrace();
                            }
                        }, 1));

                        break;
                    }
                    case 4: {
                        try {
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ralrodor.profile.pic.all");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);
                            // startActivity throws when no app can handle the intent; the catch
                            // logs this instead of crashing the screen.
                            startActivity(goToMarket);
                        } catch (Exception aio) {
                            aio.printStackTrace();
                        }
                        break;
                    }
                    case 5: {
                        try {
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ralrodor.photo.collage.grid.pic.maker");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);
                            startActivity(goToMarket);
                        } catch (Exception aio) {
                            aio.printStackTrace();
                        }
                        break;
                    }
                    case 6: {
                        try {
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ralrodor.newyear.fireworks");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);
                            startActivity(goToMarket);
                        } catch (Exception aio) {
                            aio.printStackTrace();
                        }
                        break;
                    }
                    case 7: {
                        try {
                            // Unlike codes 4 to 6, this target comes from a string resource rather
                            // than a literal URL.
                            Uri uri = Uri.parse(getString(R.string.moreapps));
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);
                            startActivity(goToMarket);
                        } catch (Exception aio) {
                            aio.printStackTrace();
                        }
                        break;
                    }
                }
            }
        });

        // Called after every view and listener is set up; while consent is missing, the blocker
        // overlay covers the finished screen.
        requestConsent();
    }


    /**
     * Clears the stored ad references, destroys the ad view, and then releases ads through the
     * shared manager; any failure is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (this.nativeAd != null) {
                this.nativeAd = null;
            }
            if (this.nativeAdView != null) {
                this.nativeAdView.destroy();
                this.nativeAdView = null;
            }
            if (nativeAdData != null) {
                nativeAdData = null;
            }

            ProfilePicMakerApplication.getInstance().getAdsManager().releaseAds();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only calls through: returning to this screen refreshes neither ad nor consent state.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


}
