/*
 * Shows a saved photo from the intent's data URI with two ad banners, and offers share and rate
 * actions. onCreate finishes at once when no URI is given; otherwise it builds the ads and loads
 * the image with Picasso.
 */
package com.cylafen.bicepsphotoeditor.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.ads.AdmobAds;
import com.cylafen.bicepsphotoeditor.ads.FacebookAds;
import com.cylafen.bicepsphotoeditor.f.PhotoUtils;
import com.facebook.ads.AdSize;
import com.squareup.picasso.Picasso;

public class PhotoPreviewActivity extends AppCompatActivity {

    private ImageView previewImage;
    private LinearLayout adContainer;
    private AdmobAds admobAds;
    private FacebookAds facebookAds;
    private Uri photoUri;

    private void setupViews() {
        previewImage = findViewById(R.id.ivPreview);
        adContainer = findViewById(R.id.adContainer);
        admobAds = new AdmobAds(this);
        facebookAds = new FacebookAds(this);
        // The container is emptied first so both banners go into a clear layout.
        adContainer.removeAllViews();
        admobAds.showBanner(adContainer, com.google.android.gms.ads.AdSize.m);
        facebookAds.showBanner(adContainer, AdSize.BANNER_HEIGHT_50);
    }

    private void loadPreviewImage() {
        Picasso.get().load(photoUri)
                .into(previewImage);
    }

    /**
     * Closes the preview and returns to the screen that opened it.
     */
    public void goBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        photoUri = getIntent().getData();
        if (photoUri == null) {
            finish();
            return;
        }
        setupViews();
        loadPreviewImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a URI, onCreate finished before the ads were created.
        if (facebookAds != null)
            facebookAds.destroy();
    }

    public void rateApp(View view) {
        PhotoUtils.Companion.rateApp(this);
    }

    /**
     * Shares the same URI that the preview shows.
     */
    public void sharePhoto(View view) {
        PhotoUtils.Companion.sharePhoto(this, photoUri);
    }
}
