package listener;

import androidx.fragment.app.Fragment;

import com.syvinor.nurseryrhymespro.adapter.PlaylistAdapter2;
import com.syvinor.nurseryrhymespro.roomdb.MyListModel;

/**
 * The playlist screens: open another playlist fragment, and the taps on a playlist row.
 */
public interface FragmentListener {
    void callFragment(Fragment fragment, MyListModel myListModel);

    void OnItemMenuClicked(PlaylistAdapter2.PlaylistViewHolder viewHolder, String videoId);

    void OnItemFavoriteClicked(PlaylistAdapter2.PlaylistViewHolder viewHolder, String videoId);

    void OnItemShowClickedListener(PlaylistAdapter2.PlaylistViewHolder viewHolder, String videoId);
}
