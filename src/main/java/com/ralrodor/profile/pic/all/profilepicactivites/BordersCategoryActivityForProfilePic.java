/*
 * Shows a two-column grid of ten border categories, each a title with a drawable thumbnail.
 * Tapping a card plays a press animation and then opens
 * BorderFramesForProfilePicsDownloadActivity, passing the tapped position as "bordertype". A
 * banner ad is loaded into a container only when consent has been obtained, the network is
 * available and the ads manager reports a banner size; in every other case the container is
 * hidden. The grid is built twice: once in onCreate, and again after the first layout, when the
 * real grid width is known. The inner adapter reads the activity's gridWidth and buttonAnimation
 * fields each time it binds a card.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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

public class BordersCategoryActivityForProfilePic extends Activity {
    private RecyclerView recyclerView;
    private int gridWidth;
    private Animation buttonAnimation;
    private AdView bannerAd;
    private FrameLayout adContainer;
    /**
     * titles and thumbnails are parallel arrays paired by index, so they must keep the same length
     * and order. The index also becomes the "bordertype" extra and picks the content description,
     * so reordering entries changes which category a card opens. Spaces inside the strings are
     * shown as written.
     */
    String[] titles = {" Abstract ", " Birthday ", " Christmas ",
            " Creative ", "Farmer", " Flower ", " Friends ",
            "India", " Love ", " Nature "};

    int[] thumbnails = {
            R.drawable.artistic, R.drawable.birthday, R.drawable.christmas,
            R.drawable.creative, R.drawable.farmer, R.drawable.flowers,
            R.drawable.friends, R.drawable.india, R.drawable.love,
            R.drawable.nature};

    /**
     * Returns a new list on every call, sized by titles. If thumbnails had fewer entries,
     * thumbnails[i] would throw ArrayIndexOutOfBoundsException.
     */
    private ArrayList<CategoryItem> buildItems() {
        ArrayList<CategoryItem> items = new ArrayList<>();

        for (int i = 0; i < titles.length; i++) {
            items.add(new CategoryItem(titles[i], thumbnails[i]));
        }
        return items;
    }

    /**
     * Maps positions 0–9 to fixed accessibility descriptions. Any other position leaves the view's
     * current description as it is.
     */
    private void setFrameDescription(int position, ImageView imageView) {
        switch (position) {
            case 0:
                imageView.setContentDescription("DesignBoarders");
                break;
            case 1:
                imageView.setContentDescription("BirthdayBoarders");
                break;
            case 2:
                imageView.setContentDescription("ChristmasBoarders");
                break;
            case 3:
                imageView.setContentDescription("CreativeBoarders");
                break;
            case 4:
                imageView.setContentDescription("FarmerBoarders");
                break;
            case 5:
                imageView.setContentDescription("FlowerBoarders");
                break;
            case 6:
                imageView.setContentDescription("FriendsBoarders");
                break;
            case 7:
                imageView.setContentDescription("IndiaBoarders");
                break;
            case 8:
                imageView.setContentDescription("LoveBoarders");
                break;
            case 9:
                imageView.setContentDescription("NatureBoarders");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.boarderscategory);

        adContainer = findViewById(R.id.ad_view_container);

        // Three nested checks (consent, then network, then banner size inside the posted task).
        // Failing any of them hides the container, so it takes no space.
        if (ProfilePicMakerApplication.getInstance().getConsentManager().isConsentObtained()) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // The banner setup runs later on the UI thread through the container's message
                // queue, not inline in onCreate.
                adContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ProfilePicMakerApplication.getInstance().getAdsManager().getBannerAdSize() != null) {

                            // Sets the container height to the banner's pixel height, so space for
                            // the ad is set aside before it arrives.
                            ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
                            lp.height = ProfilePicMakerApplication.getInstance().getAdsManager().getBannerAdSize().getHeightInPixels(getApplicationContext());
                            adContainer.setBackgroundColor(getResources().getColor(R.color.banner_ad_bg_2));
                            bannerAd = new AdView(getApplicationContext());
                            bannerAd.setAdUnitId(getString(R.string.banner_id));
                            AdRequest adRequest = new AdRequest.Builder().build();
                            bannerAd.setAdSize(ProfilePicMakerApplication.getInstance().getAdsManager().getBannerAdSize());
                            bannerAd.loadAd(adRequest);
                            bannerAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    // Skips the view work when the activity is finishing, being
                                    // recreated or already destroyed, because onDestroy may
                                    // already have destroyed this AdView.
                                    if (!BordersCategoryActivityForProfilePic.this.isFinishing() && !BordersCategoryActivityForProfilePic.this.isChangingConfigurations()
                                            && !BordersCategoryActivityForProfilePic.this.isDestroyed()) {
                                        // Clearing the container first also detaches bannerAd
                                        // itself when onAdLoaded fires again. Re-adding a view
                                        // that still has a parent would throw
                                        // IllegalStateException.
                                        adContainer.removeAllViews();
                                        // The banner is hidden, attached, and then shown with the
                                        // slide-in animation starting at once, with no offset.
                                        bannerAd.setVisibility(View.GONE);
                                        adContainer.addView(bannerAd);
                                        Animation bottomUp = AnimationUtils.loadAnimation(getBaseContext(),
                                                R.anim.slide_bottom_in);
                                        bottomUp.setStartOffset(0);
                                        bannerAd.startAnimation(bottomUp);
                                        bannerAd.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        } else {
                            // No banner size is available from the ads manager, so the container
                            // is collapsed.
                            adContainer.setVisibility(View.GONE);
                        }

                    }
                });

            } else
                adContainer.setVisibility(View.GONE);
        } else
            adContainer.setVisibility(View.GONE);


        recyclerView = findViewById(R.id.oneframe);
        FrameLayout llBack = findViewById(R.id.back_frame_lay);
        buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.button_anim);

        // Two columns, which matches the gridWidth / 2 card width used when binding.
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(this, 2);

        // The view has not been laid out yet in onCreate, so this is normally 0. The first adapter
        // therefore binds zero-sized cards until the global layout listener replaces it.
        gridWidth = recyclerView.getWidth();

        recyclerView.setLayoutManager(gridLayoutManager);
        FrameAdapter oneFrameAdapter = new FrameAdapter(this, buildItems());
        recyclerView.setAdapter(oneFrameAdapter);


        // Rebuild the adapter once the real width of the grid is known
        ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes the listener first so it runs only once. Setting a new adapter triggers
                // another layout, which would otherwise rebuild the adapter on every pass.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                gridWidth = recyclerView.getWidth();
                // Builds a fresh adapter and item list, so every card is bound again using the
                // measured gridWidth.
                recyclerView.setAdapter(new FrameAdapter(BordersCategoryActivityForProfilePic.this, buildItems()));

            }
        });


        llBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back frame acts like the system back button.
                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // bannerAd stays null when a check prevented ad creation, or when the posted task has not
        // run yet.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * An inner, non-static adapter, so it reads the activity's current gridWidth and shares the
     * activity's single buttonAnimation instance.
     */
    public class FrameAdapter extends
            RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        private final ArrayList<CategoryItem> items;
        private Context context;
        private LayoutInflater inflater;
        private int itemLayout;

        FrameAdapter(Context context, ArrayList<CategoryItem> items) {
            this.items = items;
            init(context);
        }

        /**
         * Every row uses the same item layout; the viewType argument is never consulted.
         */
        private void init(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            itemLayout = R.layout.frame_download_layout;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(final FrameViewHolder holder,

                                     final int position) {

            // Integer division gives square cards of half the grid width. For example, a width of
            // 1081 gives 540, and the height is (540 × 200) / 200 = 540. A grid width of 0 gives
            // 0×0 cards.
            int cardWidth = (gridWidth / 2);
            int cardHeight = (cardWidth * 200) / 200;

            // Replaces the card's layout params with RelativeLayout params, so the card's parent
            // in the item layout must be a RelativeLayout for the size to apply.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    cardWidth, cardHeight);

            holder.frameCard.setLayoutParams(lp);

            // Glide loads the drawable resource id with a zoom-in animation and a center crop. The
            // listener returns false in both callbacks, so Glide still handles the result itself.
            // On success the progress bar is hidden; on failure it stays visible.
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
                    .centerCrop().into(holder.frameImage);


            holder.titleText.setText(items.get(position).getName());
            // The click handler captures the bind-time position, which later decides the
            // "bordertype" extra.
            holder.frameImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // All cards share one Animation object. Each click replaces its listener, so
                    // when the animation ends, the listener from the most recent click is the one
                    // that starts the next activity.
                    holder.frameImage.startAnimation(buttonAnimation);

                    buttonAnimation.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The intent is built only after the press animation finishes, so the
                            // new screen opens after the visual feedback.
                            Intent intent = new Intent(
                                    getApplicationContext(),
                                    BorderFramesForProfilePicsDownloadActivity.class);
                            // Each case passes the position unchanged as "bordertype", so
                            // positions 0–9 send 0–9. Any other position starts the activity
                            // without the extra.
                            switch (position) {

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

                            }
                            startActivity(intent);
                        }
                    });
                }
            });

            // The description is set again on every bind, so a recycled view gets the label for
            // its new position.
            setFrameDescription(position, holder.frameImage);

        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent,

                                                  int viewType) {
            // attachToRoot is false because RecyclerView attaches the item itself. Passing the
            // parent still lets the layout resolve its root layout params.
            View view = inflater.inflate(itemLayout, parent, false);
            FrameViewHolder viewHolder = new FrameViewHolder(view);

            return viewHolder;
        }

        /**
         * Looks up the image, progress bar, card and title once per inflated item, so binding does
         * not repeat findViewById calls.
         */
        class FrameViewHolder extends RecyclerView.ViewHolder {
            private final ImageView frameImage;
            private final CardView frameCard;
            private final TextView titleText;

            private ProgressBar progressBar;

            FrameViewHolder(View itemView) {
                super(itemView);
                frameImage = itemView
                        .findViewById(R.id.projector_frame_iv);
                progressBar = itemView.findViewById(R.id.progress);
                frameCard = itemView.findViewById(R.id.frame_imageview);
                titleText = itemView.findViewById(R.id.tvSmallThemeName);
            }
        }
    }

}
