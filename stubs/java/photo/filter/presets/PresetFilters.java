// Stand-in for PresetFilters, used by FiltersFragment: ready-made filters built from subfilters.
package photo.filter.presets;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

/**
 * Preset filters. Each call returns a new Filter, so entries never share one.
 */
public final class PresetFilters {

    private PresetFilters() {
    }

    /** A little more contrast, brightness and colour. */
    public static Filter getAutofixFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new ContrastSubFilter(1.15f));
        filter.addSubFilter(new BrightnessSubFilter(10));
        filter.addSubFilter(new SaturationSubfilter(1.2f));
        return filter;
    }

    /** Brighter picture. */
    public static Filter getBrightnessFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new BrightnessSubFilter(30));
        return filter;
    }

    /** Stronger contrast. */
    public static Filter getContrastFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new ContrastSubFilter(1.4f));
        return filter;
    }

    /** Muted, slightly dark and cool look; no vignette since no Context is available here. */
    public static Filter getDocumentaryFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new ContrastSubFilter(1.1f));
        filter.addSubFilter(new SaturationSubfilter(0.3f));
        // subtracts 10 from red and green, 6 from blue
        filter.addSubFilter(new ColorOverlaySubFilter(20, -0.5f, -0.5f, -0.3f));
        return filter;
    }

    /** No subfilters: the picture comes back unchanged. */
    public static Filter getDefaultFilter() {
        return new Filter();
    }
}
