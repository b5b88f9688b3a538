package grid;

import com.syvinor.nurseryrhymespro.settings.obj.SectionObj;

/**
 * A tap on a tile of a settings section grid.
 */
public interface GridClickListener {
    void onGridClick(SectionObj obj, int position, int color);
}
