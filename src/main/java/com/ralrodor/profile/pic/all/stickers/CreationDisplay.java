/*
 * Full-screen activity that shows a two-tab pager of profile pictures and cover pages, with a
 * bottom banner ad when it is allowed. onCreate builds the pager and links the tabs. It posts a
 * BannerAdLoader only when consent is obtained and a network is available. Last, it starts an
 * RxJava chain. That chain scans the gallery on an io thread and fills the two image lists. Back
 * on the main thread, onComplete reads how full each list is to pick the first tab. The
 * subscription lives in disposables until onDestroy clears it, and the selected tab survives
 * recreation through the saved bundle.
 */
package com.ralrodor.profile.pic.all.stickers;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralrodor.profile.pic.all.ProfilePicMakerApplication;
import com.ralrodor.profile.pic.all.R;


import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import app.gallery.CoverPagesFragment;
import app.gallery.ProfilesFragment;
import model.MediaItem;
import androidx.appcompat.app.AppCompatActivity;
import com.ralrodor.profile.pic.all.NetworkUtils;

public class CreationDisplay extends AppCompatActivity {


	/**
	 * Holds the gallery-scan subscription so that onDestroy can dispose it.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Filled on an io thread by loadGalleryImages; only its size is read later, in onComplete.
	 */
	private final ArrayList<MediaItem> profileImages = new ArrayList<>();
	private final ArrayList<MediaItem> coverImages = new ArrayList<>();
	/**
	 * Package-private so BannerAdLoader can assign it and its listener can attach it to the
	 * container.
	 */
	AdView bannerAd;
	private WeakReference<CreationDisplay> activityRef;
	private ViewPager viewPager;
	private TabLayout tabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before setContentView, which the framework requires for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creation_play);
		try {

			activityRef = new WeakReference<>(this);
			FrameLayout bannerAdView = findViewById(R.id.ad_view_container);
			final DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			viewPager = findViewById(R.id.viewpager);
			// The adapter is set before setupWithViewPager so the tabs are built from its two page
			// titles.
			setupViewPager(viewPager);
			tabLayout = findViewById(R.id.tabs);
			FrameLayout backLayout = findViewById(R.id.back_frame_lay);
			tabLayout.setupWithViewPager(viewPager);
			if (ProfilePicMakerApplication.getInstance().getConsentManager().isConsentObtained()) {
				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					// post defers the ad setup to the container's message queue, so it runs after
					// the current layout work.
					bannerAdView.post(new BannerAdLoader(this, bannerAdView));
				} else {
					bannerAdView.setVisibility(View.GONE);
				}
			} else {
				bannerAdView.setVisibility(View.GONE);
			}
			backLayout.setOnClickListener(v -> onBackClicked(v));

			// Started last, once the pager has its adapter, because onComplete switches pages by
			// index.
			selectInitialTab();
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}


	private void onBackClicked(View view) {
		try {
			onBackPressed();
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	/**
	 * Queries MediaStore for images in either of two bucket names, newest DATE_TAKEN first. Each
	 * image is sorted by a case-sensitive substring of its display name, so "my_profile_1.png"
	 * goes only to profileImages. A name containing both "profile" and "coverpage" lands in both
	 * lists, and a null name in neither.
	 */
	private void loadGalleryImages() {
		Cursor cursor = null;
		try {
			String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME };

			// The two spellings fill the two ? placeholders of the selection in order.
			String[] folderArray = { "Profile Pic For All", "PROFILE PIC FOR ALL" };

			cursor =
					getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?" + " OR " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ", folderArray,
							MediaStore.Images.Media.DATE_TAKEN + " DESC");
			if (cursor != null) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					long id = cursor.getLong(cursor.getColumnIndexOrThrow((MediaStore.Images.Media._ID)));
					String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

					// The content URI is built from the row id rather than a file path.
					Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
					MediaItem model = new MediaItem();
					model.setUri(uri.toString());
					model.setId(id);
					if (displayName != null && displayName.contains("profile")) {
						profileImages.add(model);
					}
					if (displayName != null && displayName.contains("coverpage")) {
						coverImages.add(model);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closed after the try, so the cursor is also released when a row throws mid-loop.
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Insertion order fixes the page indices: ProfilesFragment is page 0 and CoverPagesFragment is
	 * page 1, the indices selectInitialTab relies on.
	 */
	private void setupViewPager(ViewPager viewPager) {
		try {
			CreationPagerAdapter adapter = new CreationPagerAdapter(getSupportFragmentManager());
			adapter.addFragment(new ProfilesFragment(), "ProfilePic");
			adapter.addFragment(new CoverPagesFragment(), "CoverPages");
			viewPager.setAdapter(adapter);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	/**
	 * The name argument is ignored and the result is always an empty string. The call matters only
	 * for its side effect of filling the two image lists.
	 */
	private String scanGallery(String name) {
		try {
			loadGalleryImages();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Once the chain below reaches onComplete(), it opens the profile tab if it has images, else the cover
	 * tab if that has images, else the profile tab.
	 */
	private void selectInitialTab() {
		try {
			// emptySource emits one item, which is mapped through scanGallery on the io scheduler.
			// Results are then delivered on the main thread, so onComplete runs there after the
			// single onNext.
			disposables.add(emptySource().map(activityRef.get()::scanGallery).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
				@Override
				protected void onStart() {
					super.onStart();
				}

				@Override
				public void onComplete() {
					try {
						// Example: 0 profile images and 3 cover images skip the first branch and
						// open page 1.
						if (profileImages.size() > 0) {
							viewPager.setCurrentItem(0);
						} else if (coverImages.size() > 0) {
							viewPager.setCurrentItem(1);
						} else {
							viewPager.setCurrentItem(0);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable e) {

				}

				@Override
				public void onNext(String s) {

				}

			}));
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	/**
	 * A single-item source that makes the map step run exactly once.
	 */
	private Observable<String> emptySource() {
		return Observable.just("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing disposes the scan subscription so its callbacks stop reaching this activity
		// after destruction.
		disposables.clear();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (viewPager != null) {
			// Reads the position that onSaveInstanceState stored under the same key. Bundle.getInt
			// returns 0 when the key is absent.
			viewPager.setCurrentItem(savedInstanceState.getInt("POSITION"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("POSITION", tabLayout.getSelectedTabPosition());
	}

	/**
	 * Runnable that builds an AdView at the banner size given by the application's ads manager. It
	 * hands the loaded banner to BannerAdListener for display.
	 */
	static class BannerAdLoader implements Runnable {
	   final CreationDisplay display;
	   final FrameLayout container;

	   BannerAdLoader(CreationDisplay creationDisplay, FrameLayout adContainer) {
	      super();
	      this.display = creationDisplay;
	      this.container = adContainer;
	   }

	   @Override
	   public void run() {
	      // Without a banner size from the ad manager, no banner is built and the container is hidden.
	      if (ProfilePicMakerApplication.getInstance().getAdsManager().getBannerAdSize() != null) {
	         // The container's height is set to the banner height in pixels before the ad loads,
	         // which reserves its space in the layout.
	         this.container.getLayoutParams().height = ProfilePicMakerApplication.getInstance().getAdsManager().getBannerAdSize().getHeightInPixels(this.display.getApplicationContext());
	         this.container.setBackgroundColor(this.display.getResources().getColor(R.color.banner_ad_bg_2));
	         this.display.bannerAd = new AdView(this.display.getApplicationContext());
	         this.display.bannerAd.setAdUnitId(this.display.getString(R.string.banner_id));
	         AdRequest adRequest = (new AdRequest.Builder()).build();
	         this.display.bannerAd.setAdSize(ProfilePicMakerApplication.getInstance().getAdsManager().getBannerAdSize());
	         this.display.bannerAd.loadAd(adRequest);
	         this.display.bannerAd.setAdListener(new BannerAdListener(this));
	      } else {
	         this.container.setVisibility(View.GONE);
	      }

	   }

	   /**
	    * Listener whose onAdLoaded() moves the banner into the container.
	    */
	   static class BannerAdListener extends AdListener {
	      /**
	       * Gives the listener access to both the activity that owns bannerAd and the container
	       * that receives it.
	       */
	      final BannerAdLoader loader;

	      BannerAdListener(BannerAdLoader adLoader) {
	         this.loader = adLoader;
	      }

	      @Override
	      public void onAdLoaded() {
	         super.onAdLoaded();
	         // The banner is attached only while the activity is neither finishing, nor recreating
	         // for a configuration change, nor destroyed.
	         if (!this.loader.display.isFinishing() && !this.loader.display.isChangingConfigurations() && !this.loader.display.isDestroyed()) {
	            // Old views are cleared so only one banner sits here. It stays hidden until the
	            // slide-in starts, then is shown.
	            this.loader.container.removeAllViews();
	            this.loader.display.bannerAd.setVisibility(View.GONE);
	            this.loader.container.addView(this.loader.display.bannerAd);
	            Animation animation = AnimationUtils.loadAnimation(this.loader.display.getBaseContext(), R.anim.slide_bottom_in);
	            // A zero offset makes the slide-in start at once, in step with the visibility
	            // change below.
	            animation.setStartOffset(0L);
	            this.loader.display.bannerAd.startAnimation(animation);
	            this.loader.display.bannerAd.setVisibility(View.VISIBLE);
	         }

	      }
	   }
	}
}
