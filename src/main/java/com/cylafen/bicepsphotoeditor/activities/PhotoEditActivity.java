/*
 * Edits one photo: it loads the image named by the intent data into a working bitmap, lets a tool
 * fragment change that bitmap, then saves or crops the result. Fragments talk to the activity
 * through ResultCallback.onResult, with the open one held in currentFragment, and their events
 * swap in the edited bitmap. isSaved tracks whether the bitmap has unsaved edits and isEdited
 * whether it differs from photoUri. A crop writes its result back into the intent and recreates
 * the activity, carrying isSaved through the saved state. The bitmap is loaded only after a 500 ms
 * delay, once the toolbar's height is known.
 */
package com.cylafen.bicepsphotoeditor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.adapters.ToolAdapter;
import com.cylafen.bicepsphotoeditor.ads.AdmobAds;
import com.cylafen.bicepsphotoeditor.ads.FacebookAds;
import com.cylafen.bicepsphotoeditor.d.ResultCallback;
import com.cylafen.bicepsphotoeditor.fragments.FiltersFragment;
import com.cylafen.bicepsphotoeditor.fragments.StickerFragment;
import com.cylafen.bicepsphotoeditor.e.Sticker;
import com.cylafen.bicepsphotoeditor.e.StickerProvider;
import com.cylafen.bicepsphotoeditor.e.ToolItem;
import com.cylafen.bicepsphotoeditor.f.PhotoUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditActivity extends AppCompatActivity implements ResultCallback {

    private View toolbarLayout;
    private ImageView originalImage;
    private AdmobAds admobAds;
    private FacebookAds facebookAds;
    /**
     * Non-null while a tool fragment is open; onBackPressed uses this to choose between closing
     * the tool and leaving the editor.
     */
    private ResultCallback currentFragment;
    private FrameLayout frameFragment;
    private Uri photoUri;
    private RecyclerView toolbarRecycler;
    private ToolAdapter[] toolAdapters;
    /**
     * Last toolbar button tinted as selected, kept so changeToolbarButtonColor can restore its
     * normal color.
     */
    private Button selectedButton = null;
    private ToolItem selectedTool;
    private ImageButton saveButton;
    /**
     * Working image that tools receive and replace; null until Picasso delivers the load.
     */
    private Bitmap bitmap;
    private int screenWidth, screenHeight;
    /**
     * Starts true, so leaving an untouched photo asks only for exit confirmation; edits and crops
     * set it false, and a successful save sets it true again.
     */
    private boolean isSaved = true;
    // Set once a tool changes the working bitmap, whose edits the file at photoUri lacks.
    private boolean isEdited = false;

    /**
     * Kept in a field because Picasso holds targets only weakly, so a local target could be
     * collected before the load ends.
     */
    private Target bitmapTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
            bitmap = loadedBitmap;
            originalImage.setImageBitmap(bitmap);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        // Without a bitmap the tools have nothing to edit, so the editor closes.
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            showToast("Failed to load photo.");
            finish();
        }
    };

    /**
     * Every toolbar item opens a new StickerFragment; the tapped item's ToolItem, taken from the
     * view tag, is stored first because the fragment's lifecycle event reads it.
     */
    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedTool = (ToolItem) view.getTag();
            frameFragment.setVisibility(View.VISIBLE);
            currentFragment = new StickerFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frameFragment, (androidx.fragment.app.Fragment) currentFragment);
            transaction.commit();
            facebookAds.showInterstitial();
        }
    };

    /**
     * The cropped URI replaces the intent data, and recreate() reruns onCreate, which reads it as
     * photoUri. isSaved is set false first so onSaveInstanceState carries it into the new
     * instance; isEdited is not carried and restarts false, which fits because the cropped file
     * already holds any earlier edits.
     */
    private void handleCropResult(CropImage.ActivityResult result) {
        if (result == null) {
            return;
        }
        if (result.getError() == null) {
            getIntent().setData(result.getUri());
            isSaved = false;
            admobAds.showInterstitial();
            facebookAds.showInterstitial();
            recreate();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Scales to the free area's longer side and passes 0 for the other, which Picasso derives from
     * the aspect ratio. For example, a 1080x1920 screen with a 200 px toolbar gives screenWidth
     * 1080 and screenHeight 1720, so the image is resized to height 1720.
     */
    private void loadBitmap() {
        RequestCreator creator;
        if (screenHeight > screenWidth)
            creator = Picasso.get().load(photoUri).resize(0, screenHeight);
        else
            creator = Picasso.get().load(photoUri).resize(screenWidth, 0);
        creator.into(bitmapTarget);

    }

    /**
     * Removes the open fragment and brings back the save button that the lifecycle event hid; it
     * expects currentFragment to be set.
     */
    private void closeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove((androidx.fragment.app.Fragment) currentFragment);
        transaction.commit();
        currentFragment = null;
        saveButton.setVisibility(View.VISIBLE);
        frameFragment.setVisibility(View.GONE);
    }

    FrameLayout frameContainer;

    private void bindViews() {
        frameContainer = findViewById(R.id.frameContainer);
        frameFragment = findViewById(R.id.frameFragment);
        originalImage = findViewById(R.id.ivOriginalPhoto);
        toolbarRecycler = findViewById(R.id.rvToolbarItems);
        toolbarLayout = findViewById(R.id.layoutToolbar);
        saveButton = findViewById(R.id.btnSavePhoto);
        toolbarRecycler.setLayoutManager(PhotoUtils.Companion.createHorizontalLayoutManager(this));
    }

    /**
     * The lifecycle event asks for setup, and the activity answers by pushing the bitmap, the tool
     * title and the ToolItem back through the fragment's own onResult. exit closes without
     * changes. saveAndExit supplies the edited Bitmap as data, which becomes the working bitmap
     * and marks the photo unsaved and edited. Any other event is ignored.
     */
    @Override
    public void onResult(String event, Object data) {
        switch (event) {
            case "lifecycle":
                saveButton.setVisibility(View.GONE);
                currentFragment.onResult("setBitmap", bitmap);
                currentFragment.onResult("setTitle", selectedTool.title);
                currentFragment.onResult("setTool", selectedTool);
                break;
            case "exit":
                closeFragment();
                facebookAds.showInterstitial();
                break;
            case "saveAndExit":
                isSaved = false;
                isEdited = true;
                bitmap = (Bitmap) data;
                originalImage.setImageBitmap(bitmap);
                closeFragment();
                break;
        }
    }

    /**
     * The tint is applied only on API 21 and above, where View.setBackgroundTintList exists; on
     * older versions the button is still tracked as selected.
     */
    public void changeToolbarButtonColor(View view) {
        if (selectedButton != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            selectedButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorToolbarIcon)));
        selectedButton = (Button) view;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            selectedButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorToolbarIconSelected)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful crops are handled; a cancelled crop leaves the editor as it was.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            handleCropResult(CropImage.getActivityResult(data));
        }
    }

    /**
     * With a tool open, back just closes it. Otherwise the dialog depends on isSaved: its leaving
     * choice shows interstitials and finishes through super.onBackPressed, while the other choice
     * only dismisses.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == null) {
            if (isSaved) {
                PhotoUtils.Companion.showConfirmDialog(this, "Are you sure want to exit?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                admobAds.showInterstitial();
                                facebookAds.showInterstitial();
                                PhotoEditActivity.super.onBackPressed();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }, "Yes", "No");
            } else {
                PhotoUtils.Companion.showConfirmDialog(this, "Photo not saved. Are you sure want to lose change?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                PhotoEditActivity.super.onBackPressed();
                                showToast("Photo not saved.");
                                admobAds.showInterstitial();
                                facebookAds.showInterstitial();
                                PhotoEditActivity.super.onBackPressed();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }, "Don't Save", "Go Back");
            }
        } else {
            closeFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);
        photoUri = getIntent().getData();
        // A crop recreates the editor, which must still count its photo as unsaved.
        if (savedInstanceState != null) {
            isSaved = savedInstanceState.getBoolean("isSaved", true);
        }
        bindViews();
        // A single adapter is built from StickerProvider.getStickers(0), and stickers whose
        // iconRes is 0 get ic_android_black_24dp instead.
        toolAdapters = new ToolAdapter[1];
        for (int i = 0; i < toolAdapters.length; i++) {
            List<ToolItem> tools = new ArrayList<>();

            for (Sticker s : StickerProvider.getStickers(i)) {
                int res = s.iconRes;
                if (res == 0)
                    res = R.drawable.ic_android_black_24dp;
                tools.add(new ToolItem(s.key, s.title, res));
            }
            toolAdapters[i] = new ToolAdapter(tools);
            toolAdapters[i].setClickListener(toolClickListener);
        }
        // Selects the arms button and shows adapter 0, so the toolbar is filled before any tap.
        showArmsSticker(findViewById(R.id.btnArmsSticker));

        // Wait for the toolbar to be measured before sizing the photo to the free area
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Point p = PhotoUtils.Companion.getScreenSize(PhotoEditActivity.this);
                screenWidth = p.x;
                // The free height excludes the toolbar, so the photo is sized to the area above or
                // below it.
                screenHeight = p.y - toolbarLayout.getMeasuredHeight();
                loadBitmap();
            }
        }, 500);
        admobAds = new AdmobAds(this);
        admobAds.loadInterstitial();
        facebookAds = new FacebookAds(this);
        facebookAds.loadInterstitial();
    }

    /**
     * Stores isSaved so that any re-creation, including the one after a crop, keeps the unsaved
     * state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSaved", isSaved);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        facebookAds.destroy();
    }

    /**
     * When nothing is unsaved, the button's tag holds the last saved File and the preview opens on
     * it; if no file has been saved yet the tag is null, Uri.fromFile throws, and the "Nothing to
     * save." toast shows instead. Otherwise the bitmap is written as a JPEG at quality 100 into
     * the public Pictures folder under a name from createFileName.
     */
    public void savePhoto(View view) {
        if (isSaved) {
            try {
                Intent intent = new Intent(this, PhotoPreviewActivity.class);
                intent.setData(Uri.fromFile((File) view.getTag()));
                startActivity(intent);
            } catch (Exception e) {
                showToast("Nothing to save.");
                admobAds.showInterstitial();
                facebookAds.showInterstitial();
            }
            return;
        }

        // Disabled during the write so another tap cannot start a second save; each outcome below
        // enables it again.
        view.setEnabled(false);

        String fileName = PhotoUtils.Companion.createFileName("APE_", "jpg");
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!folder.exists())
            folder.mkdirs();
        File destFile = new File(folder, fileName);

        try {
            try (OutputStream out = new FileOutputStream(destFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            isSaved = true;
            // Remembering the file lets a later tap with no new edits reopen this file instead of
            // writing a copy.
            view.setTag(destFile);
            view.setEnabled(true);
            PhotoUtils.Companion.scanFile(this, destFile.toString());
            Intent intent = new Intent(this, PhotoPreviewActivity.class);
            intent.setData(Uri.fromFile(destFile));
            startActivity(intent);
        } catch (Exception e) {
            showToast("Failed to save photo.");
            view.setEnabled(true);
            isSaved = false;
        }
    }

    /**
     * Bound to the arms toolbar button: it highlights the button and shows adapter 0.
     */
    public void showArmsSticker(View view) {
        changeToolbarButtonColor(view);
        toolbarRecycler.setAdapter(toolAdapters[0]);
    }

    public void showCropOption(View view) {
        // Crops the image at photoUri, or once edited, a copy of the working bitmap, so the edits
        // are kept. The result returns through onActivityResult and reloads the editor.
        Uri cropSource = photoUri;
        if (isEdited) {
            // The copy is a PNG in the cache folder under a fixed name, so each crop of an edited
            // image overwrites the copy from the last one.
            File editedFile = new File(getCacheDir(), "edited.png");
            try (OutputStream out = new FileOutputStream(editedFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                showToast("Failed to crop photo.");
                return;
            }
            cropSource = Uri.fromFile(editedFile);
        }
        CropImage.ActivityBuilder cropBuilder = CropImage.activity(cropSource);
        cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
        cropBuilder.setActivityTitle("Crop Photo");
        cropBuilder
                .start(this);
    }

    /**
     * Follows the same fragment protocol as toolClickListener, setting selectedTool first because
     * the lifecycle event reads its title; unlike toolbar taps, it shows no interstitial.
     */
    public void showFilters(View view) {
        selectedTool = new ToolItem("", "Filters", 0, 1);
        frameFragment.setVisibility(View.VISIBLE);
        currentFragment = FiltersFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameFragment, (androidx.fragment.app.Fragment) currentFragment);
        transaction.commit();
    }
}
