/*
 * Lets the user place image stickers over the photo and bake them into it. The host sends
 * "setTool", whose name selects which sticker files under the app's files directory are listed.
 * Each tap on the list adds a StickerView to an overlay container above the photo, and at most one
 * sticker at a time is tracked as active and driven by the opacity bar. OK draws a snapshot of the
 * overlay onto a full-size copy of the photo and returns it under "saveAndExit"; cancel returns
 * the fragment under "exit". A download button opens StickerDownloadActivity, and on success the
 * list is reread from disk.
 */
package com.cylafen.bicepsphotoeditor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.adapters.StickerAdapter;
import com.cylafen.bicepsphotoeditor.activities.StickerDownloadActivity;
import com.cylafen.bicepsphotoeditor.ads.AdmobAds;
import com.cylafen.bicepsphotoeditor.ads.FacebookAds;
import com.cylafen.bicepsphotoeditor.d.ResultCallback;
import com.cylafen.bicepsphotoeditor.e.StickerFile;
import com.cylafen.bicepsphotoeditor.e.ToolItem;
import com.cylafen.bicepsphotoeditor.f.PhotoUtils;
import com.cylafen.bicepsphotoeditor.views.StickerView;

import java.util.List;
import java.util.Objects;

public class StickerFragment extends Fragment implements ResultCallback {

    /**
     * Taken from getActivity() in onCreateView; the cast throws if the host doesn't implement
     * ResultCallback.
     */
    private ResultCallback callback;
    /**
     * Photo from "setBitmap"; a commit replaces it with the rendered result.
     */
    private Bitmap originalBitmap;

    private ImageView photoView;
    private TextView toolName;
    private Button downloadButton;
    private RecyclerView stickerList;
    private FrameLayout overlayContainer;
    private SeekBar opacitySeekBar;

    private AdmobAds admobAds;
    private FacebookAds facebookAds;
    private StickerAdapter stickerAdapter;
    /**
     * Sticker that the opacity bar and selection changes act on; null until the first sticker is
     * added.
     */
    private StickerView activeSticker;
    /**
     * refreshStickers refills this list in place, so an adapter already built on it sees the
     * change.
     */
    private List<StickerFile> stickers;
    /**
     * Set by "setTool"; its name picks the sticker set and is also passed to the download screen.
     */
    private ToolItem tool;

    /**
     * Reads the StickerFile from the tapped item view's tag.
     */
    private View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addSticker((StickerFile) v.getTag());
        }
    };

    private void addSticker(StickerFile file) {
        // A tapped view with no tag adds nothing.
        if (file == null) return;
        // The previous active sticker leaves edit mode first, so only the newest one is being
        // edited.
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        StickerView sticker = new StickerView(overlayContainer.getContext());
        // decodeFile returns null when the file can't be decoded, and that null is passed on as
        // is.
        sticker.setBitmap(BitmapFactory.decodeFile(file.getPath()));
        // The listener is attached before the view is added, so selection and removal work from
        // the first touch.
        bindSticker(sticker);
        overlayContainer.addView(sticker);
        activeSticker = sticker;
    }

    private void bindSticker(final StickerView sticker) {
        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onRemove() {
                overlayContainer.removeView(sticker);
            }

            @Override
            public void onSelect(StickerView s) {
                // Moves the active state from the old sticker to s.
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                activeSticker = s;
                // An alpha of 0.6 sets progress 60. setProgress fires onProgressChanged, which
                // writes 60/100 back to the sticker just made active, so the value comes back
                // unchanged.
                opacitySeekBar.setProgress((int) (activeSticker.getAlpha() * 100));
                s.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView s) {
                // Raises it in the container's drawing order, so it is also drawn over the other
                // stickers in the snapshot.
                s.bringToFront();
            }
        });
    }

    private void finishEditing(boolean commit) {
        if (!commit) {
            callback.onResult("exit", this);
        } else {
            // Stored as well as returned, so from here on originalBitmap holds the photo with
            // stickers.
            originalBitmap = renderResult();
            callback.onResult("saveAndExit", originalBitmap);
        }
    }

    private Bitmap renderResult() {
        // Leaves edit mode before the snapshot so no edit-state drawing is captured.
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }

        // With no stickers, the photo itself is returned and no copy is made.
        if (overlayContainer.getChildCount() == 0) {
            return originalBitmap;
        }

        // The snapshot has the container's on-screen size, not the photo's.
        overlayContainer.setDrawingCacheEnabled(true);
        overlayContainer.buildDrawingCache();
        Bitmap viewSnapshot = overlayContainer.getDrawingCache();
        // A new ARGB_8888 bitmap the photo's size; the photo is drawn first so the stickers land
        // on top of it.
        Bitmap result = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas renderCanvas = new Canvas(result);

        renderCanvas.drawBitmap(originalBitmap, 0, 0, null);
        // The container lies over the photo view, so the rect where that view draws the photo is
        // mapped onto the photo's pixels, one scale for both sides. For example, a 3000x2000 photo
        // drawn at 1080x720 scales the snapshot by 3000/1080 both ways.
        RectF shown = new RectF(photoView.getDrawable().getBounds());
        photoView.getImageMatrix().mapRect(shown);
        Matrix toPhoto = new Matrix();
        toPhoto.setRectToRect(shown, new RectF(0, 0, result.getWidth(), result.getHeight()), Matrix.ScaleToFit.FILL);
        // Parts of the snapshot outside the shown photo rect map beyond the bitmap's edges and are
        // cut off.
        renderCanvas.drawBitmap(viewSnapshot, toPhoto, null);

        return result;
    }

    /**
     * Needs tool, the bound views and both ad objects. The ad objects are only created when
     * getContext() was non-null.
     */
    private void loadStickers() {
        stickers = StickerFile.listStickers(Objects.requireNonNull(getActivity()).getFilesDir(), tool.name);
        // With an empty list the download button is shown and the list is hidden but keeps its
        // space. No adapter is made here, so refreshStickers builds one later.
        if (stickers.size() == 0) {
            downloadButton.setVisibility(View.VISIBLE);
            stickerList.setVisibility(View.INVISIBLE);
            admobAds.destroy();
            facebookAds.showInterstitial();
        } else {
            downloadButton.setVisibility(View.GONE);
            stickerAdapter = new StickerAdapter(stickers);
            stickerAdapter.setClickListener(stickerClickListener);
            stickerList.setAdapter(stickerAdapter);
        }
    }

    private void bindViews() {
        // getView() is non-null only after onCreateView has returned a view, which is already true
        // in onActivityCreated.
        toolName = Objects.requireNonNull(getView()).findViewById(R.id.tvToolName);
        photoView = Objects.requireNonNull(getView()).findViewById(R.id.ivOriginalPhoto);
        Button cancelButton = getView().findViewById(R.id.btnCancel);
        Button okayButton = getView().findViewById(R.id.btnOkay);
        downloadButton = getView().findViewById(R.id.btnDownload);
        stickerList = getView().findViewById(R.id.rvFilters);
        overlayContainer = getView().findViewById(R.id.frameOverlayContainer);
        stickerList.setLayoutManager(PhotoUtils.Companion.createHorizontalLayoutManager(Objects.requireNonNull(getActivity())));

        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing(true);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing(false);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StickerDownloadActivity.class);
                intent.putExtra("name", tool.name);
                // Request code 101 is the one onActivityResult checks before refreshing.
                startActivityForResult(intent, 101);
                admobAds.destroy();
                facebookAds.showInterstitial();
            }
        });
        opacitySeekBar = getView().findViewById(R.id.sbStickerOpacity);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (activeSticker != null) {
                    // Progress below 10 is ignored, so the bar can't push a sticker below alpha
                    // 0.1. For example, 35 gives 0.35, while 5 leaves the alpha as it was.
                    if (progress < 10) return;
                    activeSticker.setAlpha(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Tapping the photo view takes the active sticker out of edit mode but keeps it active for
        // the opacity bar.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
            }
        });
    }

    private void refreshStickers() {
        // Reuses an existing list in place, so an adapter built on it shows the new files after
        // notifyDataSetChanged.
        if (stickers == null) {
            stickers = StickerFile.listStickers(Objects.requireNonNull(getActivity()).getFilesDir(), tool.name);
        } else {
            stickers.clear();
            stickers.addAll(StickerFile.listStickers(Objects.requireNonNull(getActivity()).getFilesDir(), tool.name));
        }
        // No adapter means the earlier load found no stickers. For example, an empty set followed
        // by a download makes the list visible and hides the button here.
        if (stickerAdapter == null) {
            stickerAdapter = new StickerAdapter(stickers);
            stickerList.setVisibility(View.VISIBLE);
            stickerList.setAdapter(stickerAdapter);
            downloadButton.setVisibility(View.GONE);
            stickerAdapter.setClickListener(stickerClickListener);
        } else {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad object created in onActivityCreated.
        facebookAds.destroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        callback = (ResultCallback) getActivity();
        return inflater.inflate(R.layout.fragment_sticker_edit, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the download screen rereads the files; a cancelled
        // download leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            Log.d("TEST", "onActivityResult: ");
            refreshStickers();
        }
    }

    @Override
    public void onResult(@NonNull String identifier, @NonNull Object data) {
        switch (identifier) {
            case "setBitmap":
                originalBitmap = (Bitmap) data;
                photoView.setImageBitmap(originalBitmap);
                break;
            case "setTitle":
                toolName.setText((String) data);
                break;
            // loadStickers runs right away, so onActivityCreated must already have bound the views
            // and created the ad objects.
            case "setTool":
                tool = (ToolItem) data;
                loadStickers();
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound first because "setTool" calls loadStickers, which uses them.
        bindViews();

        // Without a context, both ad objects stay null.
        if (getContext()!=null) {
            admobAds = new AdmobAds(getContext());
            admobAds.pause();
            facebookAds = new FacebookAds(getContext());
            facebookAds.loadInterstitial();
        }

        // Sent last, once the views and ad objects exist.
        callback.onResult("lifecycle", "created");
    }
}
