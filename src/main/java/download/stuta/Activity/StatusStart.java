/*
 * Home screen with three buttons: recent statuses, saved statuses and how-to. Each button first
 * runs checkStoragePermission and opens its screen only when that returns true, then shows a
 * preloaded interstitial ad if one has finished loading. onCreate also starts two independent
 * loads: a native ad that fills its container only once it arrives, and, when online, a JSON
 * catalogue of other apps that fills a horizontal RecyclerView. Tapping a catalogue entry opens
 * its store page. A saved preference flag lets the permission check tell a first request from a
 * later denial.
 */
package download.stuta.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import download.stuta.R;
import download.stuta.adapter.MoreAppsAdapter;
import download.stuta.model.AppPromo;
import download.stuta.utility.AppPreferences;
import download.stuta.utility.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusStart extends Activity implements View.OnClickListener {
    private LinearLayout nativeAdView;
    private LinearLayout adContainer;
    ImageView howToButton;
    /**
     * Loaded once in onCreate; showInterstitial shows it only after loading finishes, so early
     * taps show no ad.
     */
    InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    ImageView recentButton;
    ImageView savedButton;
    /**
     * Remembers whether storage permission was requested before, keyed by the permission name.
     */
    private AppPreferences appPreferences;
    /**
     * Filled by the catalogue response and read by index when an item is tapped, so it must match
     * the adapter's list.
     */
    private ArrayList<AppPromo> promos;
    private RecyclerView recyclerView;

    /**
     * Volley delivers both callbacks on the main thread, so they may touch views. The body must be
     * a JSON object holding an array under "Sky", with IMG_URL and App_Package in each entry. If
     * the array is absent, optJSONArray returns null and the loop throws; that error lands in the
     * catch, which hides the list just as a network error does.
     */
    private void loadPromos() {
        // A fresh list replaces any earlier one before the request is sent, so entries from an
        // earlier call are never mixed in.
        this.promos = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://apps-catalog.example/catalog/more_apps/apps_json.php?dirpath=status_saver",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            System.out.println("response -->  " + response);
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray jsonArray = jsonObj.optJSONArray("Sky");
                            System.out.println("jsonArray -->  " + jsonArray);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                promos.add(new AppPromo(object.optString("IMG_URL"), object.optString("App_Package")));
                            }
                            showPromos();
                        } catch (Exception e) {
                            recyclerView.setVisibility(View.GONE);
                            System.out.println("response --> " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                recyclerView.setVisibility(View.GONE);
                System.out.println("response --> " + error.getMessage());
            }
        });
        // The timeout is 60 seconds with one retry. The backoff multiplier of 1.0 gives the retry
        // the same 60-second timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Returns true at once below Android M or when the permission is already granted. Otherwise it
     * prompts and returns false, so the tap that triggered it is dropped and the user must tap
     * again. If the system advises a rationale, a dialog explains and then requests. If the flag
     * shows an earlier request and no rationale is advised, the system will no longer prompt, so
     * the dialog offers the settings screen. On a first request it asks directly.
     */
    private boolean checkStoragePermission(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle("Need Storage Permission");
            alertDialogBuilder.setMessage("This app needs storage permission.");
            alertDialogBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
            });
            alertDialogBuilder.setNegativeButton("Cancel", new CancelClickListener());
            alertDialogBuilder.show();
        } else if (appPreferences.getFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(activity);
            alertDialogBuilder2.setTitle("Need Storage Permission");
            alertDialogBuilder2.setMessage("This app needs storage permission.");
            alertDialogBuilder2.setPositiveButton("Grant", new OpenSettingsListener());
            alertDialogBuilder2.setNegativeButton("Cancel", new CancelDialogListener());
            alertDialogBuilder2.show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
        // Set after any prompt, so the next denial without rationale is taken as final and sends
        // the user to settings.
        appPreferences.setFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        return false;
    }

    /**
     * The ad view is inflated and bound only in onAdLoaded; onError is empty, so a failed load
     * leaves the container blank.
     */
    private void loadNativeAd() {
        this.nativeAd = new NativeAd(this, getResources().getString(R.string.fbNativeAds));
        this.nativeAd.setAdListener(new AdListener() {
            public void onError(Ad ad, AdError error) {
            }

            public void onAdLoaded(Ad ad) {
                adContainer = findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(StatusStart.this);
                // Inflating with attachToRoot false applies the container's layout params, and the
                // view is added explicitly on the next line.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
                adContainer.addView(nativeAdView);
                ImageView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                nativeAdMedia.setNativeAd(nativeAd);
                ((LinearLayout) StatusStart.this.findViewById(R.id.ad_choices_container)).addView(new AdChoicesView(StatusStart.this, nativeAd, true));
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and the call-to-action button respond to taps; the rest of the
                // container counts for impressions.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
        this.nativeAd.loadAd();
    }

    /**
     * Must run after setContentView, because every view here comes from the inflated layout. The
     * catalogue is requested only when NetworkUtils reports a connection; otherwise a toast is
     * shown and the list stays as laid out.
     */
    public void setupViews() {
        this.recentButton = findViewById(R.id.recent);
        this.savedButton = findViewById(R.id.saved);
        this.howToButton = findViewById(R.id.how_to);
        this.recentButton.setOnClickListener(this);
        this.savedButton.setOnClickListener(this);
        this.howToButton.setOnClickListener(this);
        this.recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(horizontalLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (NetworkUtils.isOnline(this)) {
            loadPromos();
        } else {
            Toast.makeText(this, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only after a parsed response, with promos filled. The list is made visible here because
     * the error paths hide it.
     */
    private void showPromos() {
        this.recyclerView.setVisibility(View.VISIBLE);
        MoreAppsAdapter adapter = new MoreAppsAdapter(this, this.promos);
        this.recyclerView.setAdapter(adapter);
        adapter.setClickListener(new MoreAppsAdapter.MoreAppClickListener() {
            public void onItemClick(View view, int position) {
                String appPackage = promos.get(position).getAppPackage();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The store details address is built from the package name of the tapped entry,
                // and the view intent is resolved by whichever app handles it.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                startActivity(intent);
            }
        });
    }

    /**
     * Taps are ignored until storage permission is granted. In each case the target screen starts
     * first and the interstitial, if loaded, is shown after it.
     */
    public void onClick(View v) {
        if (checkStoragePermission(this)) {
            switch (v.getId()) {
                case R.id.how_to:
                    startActivity(new Intent(this, Howtouse.class));
                    showInterstitial();
                    return;
                case R.id.recent:
                    startActivity(new Intent(this, MainActivity.class));
                    showInterstitial();
                    return;
                case R.id.saved:
                    startActivity(new Intent(this, SavedStories.class));
                    showInterstitial();
                    return;
                default:
                    return;

            }
        }
    }

    /**
     * appPreferences is created after setupViews, which only attaches listeners. It is first
     * needed by a click, and no click can come before onCreate returns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_start);
        setupViews();
        this.appPreferences = new AppPreferences(this);
        loadNativeAd();
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * This listener and CancelClickListener below do the same thing: they only cancel the dialog.
     */
    class CancelDialogListener implements DialogInterface.OnClickListener {
        CancelDialogListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        CancelClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Opens this app's system details page through a package URI, then shows a toast pointing the
     * user to the permissions entry.
     */
    class OpenSettingsListener implements DialogInterface.OnClickListener {
        OpenSettingsListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(i);
            Toast.makeText(StatusStart.this, "Go to Permissions to Grant Storage", Toast.LENGTH_SHORT).show();
        }
    }
}
