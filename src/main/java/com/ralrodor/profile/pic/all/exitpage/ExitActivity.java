/*
 * Exit screen that shows up to six promoted apps loaded from a JSON file in external storage, and
 * closes at once when none can be shown. onCreate sets the storage paths, reads the file with
 * readAdsFile and fills ads through parseAds. It then binds an icon and title slot for each entry
 * whose local_url file exists. The exit button finishes with RESULT_OK, the other button finishes
 * without a result, and tapping an icon opens that app's link. saveAdsAsync writes a list back to
 * the same file, on a new thread, in the format parseAds reads.
 */
package com.ralrodor.profile.pic.all.exitpage;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ralrodor.profile.pic.all.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exit screen that shows promoted apps before closing.
 */
public class ExitActivity extends AppCompatActivity {

    public static String adsUrl = "https://cdn.example/promo/ads.json";
    /**
     * Read by bindAdView: while true, an icon whose chosen URL contains "http" shows a progress
     * drawable instead of being loaded.
     */
    public static boolean isDownloading = false;
    /**
     * Filled only by parseAds, which adds entries from array indexes 0 to 5 only.
     */
    ArrayList<AdItem> ads = new ArrayList<>();
    private Animation exitAnimation;


    /**
     * Does nothing when appLink is null; otherwise the system chooses which app handles the
     * ACTION_VIEW link.
     */
    private void openAdLink(AdItem item, View view) {
        if (item.appLink != null) {
            Uri webpage = Uri.parse(item.appLink);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(webpage);
            startActivity(intent);
        }
    }

    /**
     * No result is set, so the caller receives the default RESULT_CANCELED.
     */
    private void dismiss(View view) {
        finish();
    }

    /**
     * RESULT_OK tells the caller the user chose to leave.
     */
    private void onExitClicked(View view) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Save ads information into files to access for future
     * @param items get items
     */
    private static void saveAdsToFile(ArrayList<AdItem> items) {
        FileOutputStream fos = null;
        try {
            // Builds {"data":[...]} with the keys parseAds reads; linkSuffix is not stored because
            // parsing recomputes it from app_link.
            JSONObject mainObj = new JSONObject();
            JSONArray dataArr = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                AdItem item = items.get(i);
                JSONObject subObj = new JSONObject();
                subObj.put("app_name", item.appName);
                // A null local path is written as an empty string, so the key is always present.
                subObj.put("local_url", item.localUrl != null ? item.localUrl : "");
                subObj.put("app_link", item.appLink);
                subObj.put("app_icon", item.iconUrl);
                subObj.put("version", item.version);
                dataArr.put(i, subObj);
            }
            mainObj.put("data", dataArr);
            String json = mainObj.toString();
            if (json != null) {
                try {
                    File fil = new File(AdStorage.filePath);
                    // Parent folders are created first; the old file is deleted and recreated so
                    // only the new JSON remains.
                    fil.getParentFile().mkdirs();
                    if (fil.exists()) fil.delete();
                    fil.createNewFile();
                    fos = new FileOutputStream(fil);
                    fos.write(json.getBytes());
                    // Set only after the write returns; any exception skips it and leaves the flag
                    // unchanged.
                    AdStorage.saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when the write threw.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the views of one ad slot.
     */
    private static class AdViewHolder {
        ImageView icon;
        TextView title;
    }

    /**
     * Bind ad view.
     */
    private void bindAdView(AdViewHolder holder, AdItem item) {
        // A loading placeholder is shown first; a non-empty local_url takes priority over
        // app_icon.
        holder.title.setText(item.appName);
        holder.icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_loading));
        String iconUrl;
        if (item.localUrl != null && item.localUrl.length() != 0) {
            iconUrl = item.localUrl;
        } else {
            iconUrl = item.iconUrl;
        }

        // Example: local_url "" with an app_icon starting "http" while isDownloading is true shows
        // the progress drawable.
        if (iconUrl.contains("http") && isDownloading) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_progress));
        } else {
            // Any other value, such as a local file path, is loaded as a URI.
            Uri url = Uri.parse(iconUrl);
            holder.icon.setImageURI(url);
        }

        holder.icon.setOnClickListener(e -> openAdLink(item, e));
        // The same Animation instance is shared by every slot; its 1700 ms duration is set in
        // onCreate.
        holder.icon.startAnimation(exitAnimation);
    }

    /**
     * Read ad file if exists return its content otherwise return empty string.
     */
    public static String readAdsFile() {
        // Lines are joined without separators, which keeps JSON valid; a missing or unreadable
        // file yields "".
        StringBuilder content = new StringBuilder();
        File file = new File(AdStorage.filePath);
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    content.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // discard the partially read content
                if (content.length() > 0) {
                    content.delete(0, content.length());
                }
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return content.toString();
    }

    /**
     * Parse json string to {@link AdItem} list.
     *
     * @param response parse this response
     */
    private void parseAds(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj != JSONObject.NULL) {
                // getJSONArray throws when "data" is absent; the catch below then leaves ads as it
                // was.
                JSONArray dataArr = obj.getJSONArray("data");
                if (dataArr != null) {
                    int len = dataArr.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            JSONObject subObj = dataArr.getJSONObject(i);
                            // Entries from index 6 on are skipped, matching the six slots on
                            // screen.
                            if (subObj != JSONObject.NULL && i < 6) {
                                AdItem adItem = new AdItem();
                                // getString throws when a key is missing; entries added before the
                                // bad one stay, and the rest are dropped.
                                adItem.appLink = subObj.getString("app_link");
                                adItem.appName = subObj.getString("app_name");
                                adItem.localUrl = subObj.getString("local_url");
                                adItem.iconUrl = subObj.getString("app_icon");
                                // Keeps app_link from character 20 on: a 30-character link gives
                                // its last 10 characters, and a link shorter than 20 gives "".
                                adItem.linkSuffix = adItem.appLink.substring(Math.min(20, adItem.appLink.length()));
                                adItem.version = subObj.getInt("version");
                                ads.add(adItem);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存广告
     *
     * @param items 保存广告到文件
     */
    public static void saveAdsAsync(ArrayList<AdItem> items) {
        // The list itself is passed to the new thread, so changes the caller makes later may reach
        // the writer.
        new Thread(() -> saveAdsToFile(items)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window features are requested before super.onCreate and setContentView, as the
            // framework requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_exit_net);
            // From API 30 on the file lives in the app's own external files folder; older versions
            // use the shared storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                AdStorage.filePath = getExternalFilesDir(null).getAbsolutePath() + "/.Acme/ads/ads.json";
                AdStorage.closePath = getExternalFilesDir(null).getAbsolutePath() + "/.Acme/ads/close_";
            } else {
                AdStorage.filePath = Environment.getExternalStorageDirectory() + "/.Acme/ads/ads.json";
                AdStorage.closePath = Environment.getExternalStorageDirectory() + "/.Acme/ads/close_";
            }
            exitAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
            // Overrides the duration defined in the animation resource.
            exitAnimation.setDuration(1700);
            String content = readAdsFile();
            // finish only schedules closing, so the rest of onCreate still runs; with ads left
            // empty, the check below finishes again.
            if (content.length() > 0) {
                parseAds(content);
            } else {
                setResult(RESULT_OK);
                finish();
            }
            Button rate = findViewById(R.id.rate_us);
            Button exit = findViewById(R.id.exit);
            rate.setOnClickListener(e -> dismiss(e));
            exit.setOnClickListener(e -> onExitClicked(e));
            int[] imagesView = {
                    R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4, R.id.app_image_5, R.id.app_image_6,
            };
            int[] titleView = {
                    R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4, R.id.app_title_5, R.id.app_title_6
            };

            // Becomes true when at least one parsed entry has its local file on disk.
            boolean isExists = false;
            for (AdItem item : ads) {
                File file = new File(item.localUrl);
                if (file.exists()) {
                    isExists = true;
                }
            }
            if (!isExists) {
                setResult(RESULT_OK);
                finish();
            } else {
                // Slot i shows ads.get(i); with fewer than six ads the lookup throws, and the
                // per-slot catch leaves that slot unbound.
                for (int i = 0; i < 6; i++) {
                    try {
                        AdViewHolder holder = new AdViewHolder();
                        holder.icon = findViewById(imagesView[i]);
                        holder.title = findViewById(titleView[i]);
                        AdItem item = ads.get(i);
                        File file = new File(item.localUrl);
                        // Slots whose local file is missing keep their layout defaults.
                        if (file.exists()) {
                            bindAdView(holder, item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
