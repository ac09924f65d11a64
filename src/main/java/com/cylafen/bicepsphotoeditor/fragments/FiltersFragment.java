/*
 * Lets the user preview and apply photo filters to a full-size photo. After the view is created, a
 * posted task scales the photo down to a 200x200 thumbnail and pairs it with nineteen entries: the
 * original, presets, a vignette, colour overlays and two saturation levels. It runs these through
 * ThumbnailCache and shows the results in a horizontal list. Tapping a thumbnail filters a fresh
 * copy of the full-size original and previews it, so each choice replaces the last rather than
 * stacking. The host activity and the fragment talk through ResultCallback both ways: the host
 * sends "setBitmap", "setTitle" and "setTool", and receives "lifecycle"/"created", "exit" and
 * "saveAndExit". originalBitmap must arrive through "setBitmap" before the posted task runs or a
 * thumbnail is tapped.
 */
package com.cylafen.bicepsphotoeditor.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.adapters.FilterAdapter;
import com.cylafen.bicepsphotoeditor.d.ResultCallback;
import com.cylafen.bicepsphotoeditor.e.FilterEntry;
import com.cylafen.bicepsphotoeditor.e.ToolItem;
import com.cylafen.bicepsphotoeditor.f.ThumbnailCache;

import java.util.List;

public class FiltersFragment extends Fragment implements ResultCallback {
    static {
        // Runs once when the class initialises, before any instance exists, because the filter
        // calls below depend on this native library; if it is missing, class loading fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("NativeImageProcessor");
    }

    private TextView toolName;
    private ImageView photoView;
    private RecyclerView filterList;

    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null whenever the fragment
     * is detached.
     */
    private ResultCallback callback;
    /**
     * Full-size photo from the host. Every tapped filter starts from a copy of it, and a commit
     * recycles it.
     */
    private Bitmap originalBitmap;
    /**
     * Result of the most recent successful tap; while it is still null, OK behaves like cancel.
     */
    private Bitmap filteredBitmap;

    /**
     * Called from onViewCreated; binds the views, sets up the horizontal list and buttons, then
     * queues the thumbnail build.
     */
    private void setupViews(View root) {
        toolName = root.findViewById(R.id.tvToolName);
        photoView = root.findViewById(R.id.ivOriginalPhoto);
        filterList = root.findViewById(R.id.rvFilters);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        filterList.setLayoutManager(layoutManager);
        // Item changes never resize the list itself, so RecyclerView can skip a full relayout when
        // the adapter updates.
        filterList.setHasFixedSize(true);

        Button cancel = root.findViewById(R.id.btnCancel);
        Button ok = root.findViewById(R.id.btnOkay);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing(false);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing(true);
            }
        });

        // Called last so the list already has its layout manager when the posted task attaches the
        // adapter.
        loadFilters();
    }

    /**
     * Cancel, or a commit with no filter tapped, hands back this fragment under "exit". Commit
     * hands back the last filtered result under "saveAndExit".
     */
    private void finishEditing(boolean commit) {
        if (!commit || filteredBitmap == null) {
            callback.onResult("exit", this);
        } else {
            // Recycled before the filtered bitmap is handed on, so nothing here may draw or filter
            // from originalBitmap after this point.
            originalBitmap.recycle();
            ThumbnailCache.clear();
            callback.onResult("saveAndExit", filteredBitmap);
        }
    }

    private void loadFilters() {
        final Context context = getContext();
        // new Handler() uses the calling thread's looper, the main thread here. The build
        // therefore runs after onViewCreated has returned and the host has been told "created",
        // and it can set the adapter directly.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // originalBitmap is read when the task runs, not when it was posted, so
                // "setBitmap" must have arrived by then.
                Bitmap result = Bitmap.createBitmap(originalBitmap);
                // Forced to 200x200 without filtering, whatever the aspect ratio. For example, a
                // 4000x3000 photo is shrunk 20 times across and 15 times down.
                result = Bitmap.createScaledBitmap(result, 200, 200, false);

                // Create the thumbnail entries
                FilterEntry originalItem = new FilterEntry();
                FilterEntry autofixItem = new FilterEntry();
                FilterEntry brightnessItem = new FilterEntry();
                FilterEntry contrastItem = new FilterEntry();
                FilterEntry documentaryItem = new FilterEntry();
                FilterEntry defaultItem = new FilterEntry();
                FilterEntry vignetteItem = new FilterEntry();
                FilterEntry temperatureItem = new FilterEntry();

                // Every entry points at this same thumbnail bitmap; only the filter differs.
                originalItem.bitmap = result;
                autofixItem.bitmap = result;
                brightnessItem.bitmap = result;
                contrastItem.bitmap = result;
                documentaryItem.bitmap = result;
                defaultItem.bitmap = result;
                vignetteItem.bitmap = result;
                temperatureItem.bitmap = result;

                // Add them to the cache
                ThumbnailCache.clear();
                // originalItem is added without a filter being set here, so its thumbnail is the
                // unfiltered photo.
                ThumbnailCache.add(originalItem);
                autofixItem.filter = photo.filter.presets.PresetFilters.getAutofixFilter();
                ThumbnailCache.add(autofixItem);
                brightnessItem.filter = photo.filter.presets.PresetFilters.getBrightnessFilter();
                ThumbnailCache.add(brightnessItem);
                contrastItem.filter = photo.filter.presets.PresetFilters.getContrastFilter();
                ThumbnailCache.add(contrastItem);
                documentaryItem.filter = photo.filter.presets.PresetFilters.getDocumentaryFilter();
                ThumbnailCache.add(documentaryItem);
                defaultItem.filter = photo.filter.presets.PresetFilters.getDefaultFilter();
                ThumbnailCache.add(defaultItem);

                com.zomato.photofilters.imageprocessors.Filter vignetteFilter = new com.zomato.photofilters.imageprocessors.Filter();
                vignetteFilter.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter(getContext(), 100));
                vignetteItem.filter = vignetteFilter;
                ThumbnailCache.add(vignetteItem);

                com.zomato.photofilters.imageprocessors.Filter temperatureFilter = new com.zomato.photofilters.imageprocessors.Filter();
                temperatureFilter.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter(100, 0.2f, 0.2f, 0.0f));
                temperatureItem.filter = temperatureFilter;
                ThumbnailCache.add(temperatureItem);

                // The three arrays are read at the same index and passed as the overlay's red, green
                // and blue. For example, index 0 gives (100, 0.2, 0.2, 0.2).
                float[] overlayRed = new float[]{0.2f, 0.3f, 0.4f, 0.8f, 0.8f, 0.5f, 0.6f, 0.7f, 0.1f};
                float[] overlayGreen = new float[]{0.2f, 0.1f, 0.7f, 0.3f, 0.8f, 0.4f, 0.1f, 0.3f, 0.6f};
                float[] overlayBlue = new float[]{0.2f, 0.8f, 0.1f, 0.4f, 0.8f, 0.9f, 0.3f, 0.7f, 0.4f};

                // Nine passes, one per index of the three arrays. Each pass builds its own Filter
                // and entry but reuses the shared thumbnail.
                for (int filterCount = 0; filterCount < 9; filterCount++) {
                    com.zomato.photofilters.imageprocessors.Filter overlay = new com.zomato.photofilters.imageprocessors.Filter();
                    FilterEntry overlayItem = new FilterEntry();

                    overlayItem.bitmap = result;
                    overlay.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter(100, overlayRed[filterCount], overlayGreen[filterCount], overlayBlue[filterCount]));
                    overlayItem.filter = overlay;

                    ThumbnailCache.add(overlayItem);
                }

                // The two saturation entries differ only in the level passed, 0.1 versus 0.5.
                com.zomato.photofilters.imageprocessors.Filter monoFilter = new com.zomato.photofilters.imageprocessors.Filter();
                monoFilter.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter(0.1f));
                FilterEntry mono1Item = new FilterEntry();
                mono1Item.bitmap = result;
                mono1Item.filter = monoFilter;
                ThumbnailCache.add(mono1Item);

                com.zomato.photofilters.imageprocessors.Filter monoFilter2 = new com.zomato.photofilters.imageprocessors.Filter();
                monoFilter2.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter(0.5f));
                FilterEntry mono2Item = new FilterEntry();
                mono2Item.bitmap = result;
                mono2Item.filter = monoFilter2;
                ThumbnailCache.add(mono2Item);

                // Uses the context captured when the task was posted; the returned list backs the
                // adapter.
                List<FilterEntry> filters = ThumbnailCache.processThumbnails(context);
                FilterAdapter adapter = new FilterAdapter(filters);
                adapter.setClickListener(filterClickListener);

                filterList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Shared by every thumbnail; it reads the FilterEntry from the tapped view's tag.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FilterEntry filterEntry = (FilterEntry) view.getTag();
            com.zomato.photofilters.imageprocessors.Filter filter = filterEntry.filter;
            // An entry with no filter shows the short error toast and leaves the preview
            // unchanged.
            if (filter == null) {
                showError();
            } else {
                try {
                    // A mutable copy is filtered each time, so the original stays untouched and
                    // picking another filter replaces the previous result instead of adding to it.
                    filteredBitmap = filter.processFilter(originalBitmap.copy(originalBitmap.getConfig(), true));
                    photoView.setImageBitmap(filteredBitmap);
                } catch (Exception ex) {
                    Toast.makeText(getContext(), "Failed to apply filter.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private void showError(){
        Toast.makeText(getContext() , "AA" , Toast.LENGTH_SHORT).show();
    }

    private void onToolSet() {
    }

    public static FiltersFragment newInstance() {
        return new FiltersFragment();
    }

    @Override
    public void onDetach() {
        // Dropped so a detached fragment holds no reference to the activity; a button handler
        // calling back after this would hit a null callback.
        super.onDetach();
        callback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_filter_photo, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that doesn't implement ResultCallback fails at once with a
        // RuntimeException.
        if (context instanceof ResultCallback) {
            callback = (ResultCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement Object Parcel");
        }
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Views are bound before the host is told "created", so any command it sends in reply
        // finds photoView and toolName set.
        setupViews(root);
        callback.onResult("lifecycle", "created");
    }

    @Override
    public void onResult(@NonNull String identifier, @NonNull Object data) {
        // Identifiers other than these three are ignored.
        switch (identifier) {
            case "setBitmap":
                originalBitmap = (Bitmap) data;
                // Needs the bound views, so this is only valid after onViewCreated.
                photoView.setImageBitmap(originalBitmap);
                break;
            case "setTitle":
                toolName.setText((String) data);
                break;
            case "setTool":
                // The cast throws ClassCastException for anything that isn't a ToolItem.
                ToolItem tool = (ToolItem) data;
                onToolSet();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
