/*
 * Acts as the home screen: it lists promoted apps, starts the pick-and-crop flow for a photo and
 * hands the cropped image to PhotoEditActivity. onCreate fills the two app lists, binds them to
 * horizontal RecyclerViews, then sets up both ad helpers, which need the adContainer that
 * setupRecyclerViews assigns, so that order must hold. The top list grows later, when the Volley
 * request answers, while the other list is filled before its adapter exists. A photo goes from
 * start to the gallery through PhotoUtils, back through onActivityResult into the cropper, and
 * from the crop result into the editor.
 */
package com.cylafen.bicepsphotoeditor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.adapters.AppListAdapter;
import com.cylafen.bicepsphotoeditor.adapters.MoreAppsAdapter;
import com.cylafen.bicepsphotoeditor.ads.AdmobAds;
import com.cylafen.bicepsphotoeditor.ads.FacebookAds;
import com.cylafen.bicepsphotoeditor.e.AppIcon;
import com.cylafen.bicepsphotoeditor.f.PhotoUtils;
import com.google.android.gms.ads.AdSize;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Filled from the server's detail array after onCreate returns; AppListAdapter reads this same
     * list, so new entries appear only after notifyDataSetChanged.
     */
    private List<AppIcon> topApps = new ArrayList<>();
    private List<AppIcon> moreApps = new ArrayList<>();
    private AppIcon placeholderApp = new AppIcon("", "", "", -1, null);
    private RecyclerView moreAppsRecycler, topAppsRecycler;
    private FrameLayout adContainer;
    private FacebookAds facebookAds;
    private AdmobAds admobAds;
    /**
     * Shared by both adapters: each item view's tag carries its AppIcon, and a tap is ignored when
     * the tag is missing or the store path is empty.
     */
    private View.OnClickListener appClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppIcon app = (AppIcon) view.getTag();
            if (app != null && !app.getPlayStorePath().isEmpty())
                PhotoUtils.Companion.openPlayStore(MainActivity.this, app.getPlayStorePath());
        }
    };


    /**
     * Opens the editor with the cropped image's URI as intent data and shows an interstitial; a
     * null result, or one carrying an error, does nothing, so the user stays on this screen.
     */
    private void handleCropResult(CropImage.ActivityResult result) {
        if (result == null) {
            return;
        }
        if (result.getError() == null) {
            Intent intent = new Intent(MainActivity.this, PhotoEditActivity.class);
            intent.setData(result.getUri());
            startActivity(intent);
            facebookAds.showInterstitial();
        }
    }

    /**
     * The app-list and sticker server. The system property "server.url" points it elsewhere, such
     * as at a stand-in on this machine.
     */
    public static String getServerUrl() {
        return System.getProperty("server.url", "https://apps.example");
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void fetchRemoteApps() {
        // The app's own package name goes in the pn query parameter.
        String url = getServerUrl() + "/NewApps.php?pn=" + getPackageName();
        // Volley delivers both listeners on the main thread, so they may touch topApps and the
        // adapter directly.
        JsonObjectRequest greq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                topApps.remove(placeholderApp);
                // Each element needs app_package, app_name, app_desc and app_icon; a missing key
                // or a malformed array throws, ends the loop, and keeps only the entries added
                // before it, and the adapter is refreshed either way.
                try {
                    JSONArray arr = response.getJSONArray("detail");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject json = arr.getJSONObject(i);
                        topApps.add(new AppIcon(json.getString("app_package"), json.getString("app_name"), json.getString("app_desc"), -1, json.getString("app_icon")));
                    }
                } catch (Exception e) {
                }
                if (topAppsRecycler.getAdapter() != null) {
                    topAppsRecycler.getAdapter().notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the list keeps what it had, and the adapter is
                // still refreshed.
                topApps.remove(placeholderApp);
                if (topAppsRecycler.getAdapter() != null) {
                    topAppsRecycler.getAdapter().notifyDataSetChanged();
                }
            }
        });
        Volley.newRequestQueue(this).add(greq);

        // These fixed entries are added at once, before setupRecyclerViews builds MoreAppsAdapter,
        // so they need no change notification.
        moreApps.add(new AppIcon(R.drawable.app_banner1, "com.cylafen.dslrcamera", "Candid Camera - Dslr Potrait,Candid effect"));
        moreApps.add(new AppIcon(R.drawable.app_banner2, "com.cylafen.passportsizephoto", "Passport Photo Editor - Photo ID Maker"));
        moreApps.add(new AppIcon(R.drawable.app_banner3, "com.cylafen.haircolorchanger", "Auto Hair Color Changer : hair makeover"));
        moreApps.add(new AppIcon(R.drawable.app_banner4, "com.cylafen.echomirror", "Echo photo: clone magic background changer"));
        moreApps.add(new AppIcon(R.drawable.app_banner5, "com.cylafen.natureoverlayphoto", "Nature Overlay Effects : Nature photo editor"));
        moreApps.add(new AppIcon(R.drawable.app_banner6, "com.cylafen.pointblurphoto", "Automatic blur - Quick Blur Image background"));
    }

    private void setupFacebookAds() {
        facebookAds = new FacebookAds(this);
        facebookAds.loadInterstitial();
        facebookAds.showAd(adContainer);
    }

    private void setupAdmobAds() {
        admobAds = new AdmobAds(this);
        admobAds.loadInterstitial();
        admobAds.showBanner(adContainer, AdSize.k);
    }

    private void setupRecyclerViews() {
        adContainer = findViewById(R.id.ad_container);
        topAppsRecycler = findViewById(R.id.recyclerView);
        topAppsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        AppListAdapter topStoreAdapter = new AppListAdapter(topApps);
        topStoreAdapter.setClickListener(appClickListener);
        topAppsRecycler.setAdapter(topStoreAdapter);

        moreAppsRecycler = findViewById(R.id.rvMoreApps1);
        moreAppsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        MoreAppsAdapter moreAppsAdapter = new MoreAppsAdapter(moreApps);
        moreAppsAdapter.setClickListener(appClickListener);
        moreAppsRecycler.setAdapter(moreAppsAdapter);
    }

    /**
     * Crop results are handled first, and a cancelled crop returns without a message. Any other
     * request code is passed to PhotoUtils.openImage as a gallery result, and a null URI from it
     * shows the toast. A picked image goes to the cropper with guidelines on, and its result comes
     * back here under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK)
                handleCropResult(CropImage.getActivityResult(data));
            return;
        }
        Uri uri = PhotoUtils.Companion.openImage(this, requestCode, resultCode, data);
        if (uri == null) {
            showToast("Failed to load image from gallery.");
            return;
        }
        CropImage.ActivityBuilder cropBuilder = CropImage.activity(uri);
        cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
        cropBuilder.setActivityTitle("Crop Photo");
        cropBuilder
                .start(MainActivity.this);
    }

    /**
     * Back only shows the dialog; the activity closes only when one of its buttons calls
     * super.onBackPressed, and the rating choice calls rateApp before that.
     */
    @Override
    public void onBackPressed() {
        PhotoUtils.Companion.showConfirmDialog(this, "Did you enjoyed this app? Please review us.",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        PhotoUtils.Companion.rateApp(MainActivity.this);
                        MainActivity.super.onBackPressed();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        MainActivity.super.onBackPressed();
                    }
                },
                "RATE US", "CANCEL"
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Called before setupRecyclerViews is safe because the request's listeners can only run
        // after onCreate returns, by which time the adapters are attached.
        fetchRemoteApps();
        setupRecyclerViews();
        setupAdmobAds();
        setupFacebookAds();
    }

    /**
     * Clears the ad views that the helpers placed in adContainer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adContainer.removeAllViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each permission result is forwarded to PhotoUtils after the framework's own handling.
        PhotoUtils.Companion.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Takes a View so it can serve as a click handler; the picked image returns through
     * onActivityResult.
     */
    public void start(View v) {
        PhotoUtils.Companion.openGallery(this);
    }

}
