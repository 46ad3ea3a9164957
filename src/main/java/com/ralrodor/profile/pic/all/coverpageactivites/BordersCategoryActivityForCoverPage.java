/*
 * Shows a full-screen, two-column grid of ten cover-page border categories, optionally with a
 * banner ad, and opens the border download screen for the tapped category. onCreate builds the
 * layout, decides whether to load a banner, and gives the RecyclerView an adapter filled by
 * buildItems from the parallel titles and icons arrays. The adapter sizes each card from the
 * shared gridWidth field, which is still 0 when first set, so a one-shot global layout listener
 * reads the measured width and installs a fresh adapter. Taps play the shared buttonAnimation, and
 * its end handler starts the download activity with the item position as the "bordertype" extra.
 */
package com.ralrodor.profile.pic.all.coverpageactivites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.profile.pic.all.ProfilePicMakerApplication;
import com.ralrodor.profile.pic.all.R;


import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

import models.CategoryItem;

import java.util.ArrayList;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.ralrodor.profile.pic.all.NetworkUtils;

public class BordersCategoryActivityForCoverPage extends Activity {
    /**
     * Holds the banner; it is hidden when consent is missing, the network is down or no banner
     * size is available.
     */
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * titles and icons are parallel: buildItems reads both at the same index, so icons needs at
     * least as many entries as titles. Each item's list position is also the "bordertype" sent on
     * tap.
     */
    String[] titles = {" Abstract "," Birthday "," Christmas "," Creative ","Farmer"
            ," Flower "," Friends ", "India"," Love "," Nature "};

    int[] icons = {R.drawable.artisticcoverpageicon, R.drawable.birthdaycoverpageicon,R.drawable.christmascoverpageicon, R.drawable.creativecoverpageicon, R.drawable.farmercoverpageicon, R.drawable.flowerscoverpageicon,
            R.drawable.friendscoverpageicon, R.drawable.indiacoverpageicon, R.drawable.lovecoverpageicon, R.drawable.naturecoverpageicon};
    private RecyclerView recyclerView;
    private Animation buttonAnimation;
    /**
     * List width in pixels, read in onBindViewHolder; it stays 0 until the global layout listener
     * in onCreate stores the measured width.
     */
    private int gridWidth;
    /**
     * Pairs titles[i] with icons[i] into a new list on each call, so every adapter gets its own
     * list in title order.
     */
    private ArrayList<CategoryItem> buildItems()
    {
        ArrayList<CategoryItem> items = new ArrayList<>();

        for (int i = 0; i < titles.length; i++) {
            items.add(new CategoryItem(titles[i], icons[i]));
        }
        return items;
    }
    /**
     * Binds CategoryItem entries to cards. It sizes each card from the outer gridWidth and starts
     * activities through the outer activity.
     */
    public class BorderFrameAdapter extends RecyclerView.Adapter<BorderFrameAdapter.BorderFrameViewHolder> {
        private final ArrayList<CategoryItem> items;
        private LayoutInflater inflater;
        private Context context;
        private int layoutId;

        BorderFrameAdapter(Context context, ArrayList<CategoryItem> items) {
            this.items = items;
            initialize(context);
        }

        private void initialize(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.layoutId = R.layout.frame_download_layout;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final BorderFrameViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Two columns; each card keeps a 350:200 aspect ratio
            int half_width = gridWidth / 2;
            // Multiplying before dividing keeps integer precision. For example, gridWidth 1080
            // gives half_width 540 and height 540*200/350 = 308. While gridWidth is 0, both sides
            // are 0.
            int height = half_width * 200 / 350;
            RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(half_width, height);
            holder.cardView.setLayoutParams(Params);

            // Loads the drawable resource id with Glide. The progress bar is hidden only on
            // success, so it stays visible if loading fails. Both callbacks return false, which
            // leaves Glide to do its normal handling, including putting the image into frameImage.
            Glide.with(context)
                    .load(items.get(position).getIcon())
                    .animate(R.anim.zoomin_recycle)
                    .listener(new RequestListener<Integer, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .centerCrop()
                    .into(holder.frameImage);
            holder.nameText.setText(items.get(position).getName());
           // buttonAnimation is one Animation shared by all cards. Each click replaces its
           // listener right after starting it, so the position captured by the most recently
           // tapped card decides what opens when the animation ends.
           holder.frameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.frameImage.startAnimation(buttonAnimation);
                    buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The activity is started only after the press animation finishes, so
                            // the animation is seen first.
                            Intent intent = new Intent(getApplicationContext(), BorderFramesForCoverPagesDownloadActivity.class);
                            // Positions 0 to 9 pass the same number as "bordertype"; for example,
                            // tapping "Love" at position 8 sends 8. Any other position starts the
                            // activity with no extra.
                            switch (position)
                            {
                                case 0:
                                    intent.putExtra("bordertype", 0);
                                    break;
                                case 1:
                                    intent.putExtra("bordertype", 1);
                                    break;
                                case 2:
                                    intent.putExtra("bordertype", 2);
                                    break;
                                case 3:
                                    intent.putExtra("bordertype", 3);
                                    break;
                                case 4:
                                    intent.putExtra("bordertype", 4);
                                    break;
                                case 5:
                                    intent.putExtra("bordertype", 5);
                                    break;
                                case 6:
                                    intent.putExtra("bordertype", 6);
                                    break;
                                case 7:
                                    intent.putExtra("bordertype", 7);
                                    break;
                                case 8:
                                    intent.putExtra("bordertype", 8);
                                    break;
                                case 9:
                                    intent.putExtra("bordertype", 9);
                                    break;
                                default:
                                    break;
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });
            // Sets the accessibility description for the bound position; it is reapplied on every
            // bind because views are recycled.
            setItemDescription(position, holder.frameImage);
        }
        /**
         * Looks up the card's child views once, when the holder is created, so binding does not
         * search the view tree again.
         */
        class BorderFrameViewHolder extends RecyclerView.ViewHolder {
            private final ImageView frameImage;
            private final CardView cardView;
            private ProgressBar progressBar;
            private final TextView nameText;

            BorderFrameViewHolder(View view) {
                super(view);
                frameImage = view.findViewById(R.id.projector_frame_iv);
                progressBar = view.findViewById(R.id.progress);
                cardView = view.findViewById(R.id.frame_imageview);
                nameText = view.findViewById(R.id.tvSmallThemeName);
            }

        }

        @Override
        public BorderFrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the item view itself. The
            // parent is still passed so the layout params from the XML are applied.
            View view = inflater.inflate(layoutId, parent, false);
            return new BorderFrameViewHolder(view);
        }
    }

    /**
     * Maps positions 0 to 9 to fixed content descriptions. A position outside that range leaves
     * whatever description the view already had.
     */
    private void setItemDescription(int position, ImageView view) {
        switch (position) {
            case 0:
                view.setContentDescription("DesignBoarders");
                break;
            case 1:
                view.setContentDescription("BirthdayBoarders");
                break;
            case 2:
                view.setContentDescription("ChristmasBoarders");
                break;
            case 3:
                view.setContentDescription("CreativeBoarders");
                break;
            case 4:
                view.setContentDescription("FarmerBoarders");
                break;
            case 5:
                view.setContentDescription("FlowerBoarders");
                break;
            case 6:
                view.setContentDescription("FriendsBoarders");
                break;
            case 7:
                view.setContentDescription("IndiaBoarders");
                break;
            case 8:
                view.setContentDescription("LoveBoarders");
                break;
            case 9:
                view.setContentDescription("NatureBoarders");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.boarderscategory);
        adContainer = findViewById(R.id.ad_view_container);
        // A banner is attempted only when consent has been obtained and the network is available;
        // each failing check hides the container instead.
        if (ProfilePicMakerApplication.getInstance().getConsentManager().isConsentObtained()) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // Deferred with post so the ad setup runs on the UI thread after the current
                // onCreate pass.
                adContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ProfilePicMakerApplication.getInstance().getAdsManager().getBannerAdSize() != null) {
                            // Reserves the banner's pixel height before the ad arrives, so the
                            // list does not jump when it loads.
                            adContainer.getLayoutParams().height = ProfilePicMakerApplication.getInstance().getAdsManager().getBannerAdSize().getHeightInPixels(getApplicationContext());
                            adContainer.setBackgroundColor(getResources().getColor(R.color.banner_ad_bg_2));
                            adView = new AdView(getApplicationContext());
                            adView.setAdUnitId(getString(R.string.banner_id));
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adView.setAdSize(ProfilePicMakerApplication.getInstance().getAdsManager().getBannerAdSize());
                            adView.loadAd(adRequest);
                            adView.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    // Skips attaching the ad if the activity is going away, so no
                                    // view is added to a dying window.
                                    if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {
                                        // Clearing the container first matters when onAdLoaded
                                        // fires again: adView is detached before being re-added,
                                        // since adding a view that already has a parent throws.
                                        adContainer.removeAllViews();
                                        // The ad is hidden while it is attached, then made visible
                                        // as the slide-in animation starts.
                                        adView.setVisibility(View.GONE);
                                        adContainer.addView(adView);
                                        Animation bottomUp = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_in);
                                        bottomUp.setStartOffset(0);
                                        adView.startAnimation(bottomUp);
                                        adView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }

        recyclerView = findViewById(R.id.oneframe);
        buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);

        FrameLayout background_layout=findViewById(R.id.back_frame_lay);
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        // At this point the view has not been laid out, so getWidth returns 0 and the first
        // adapter binds zero-sized cards.
        gridWidth=recyclerView.getWidth();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new BorderFrameAdapter(this, buildItems()));

        // Rebuild the adapter once the real width of the list is known
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once; without this, every later layout
                // pass would install another adapter.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                gridWidth = recyclerView.getWidth();
                recyclerView.setAdapter(new BorderFrameAdapter(BordersCategoryActivityForCoverPage.this, buildItems()));
            }
        });
        // A tap on the background frame acts like the back button and closes this screen.
        background_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
