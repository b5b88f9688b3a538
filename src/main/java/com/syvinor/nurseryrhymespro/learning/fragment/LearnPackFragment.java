/*
 * Shows groups of learning packs as a vertical list of nested rows and relays item taps to the
 * host activity. onAttach requires the host to implement the click listener. onActivityCreated
 * gets the view model and observes its activities LiveData, and each emission rebuilds the list
 * and adapter through handleActivities. When there is no connection, the first pack's image is
 * preloaded, and a failed load shows an offline snackbar once. Row scroll state lives in
 * ScrollStateHolder, which is built from the saved bundle and written back on save.
 */
package com.syvinor.nurseryrhymespro.learning.fragment;

import listener.ItemClickListener;

import logging.Logger;

import app.resources.ViewIds;

import packs.PackGroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2;
import com.syvinor.nurseryrhymespro.learning.adapter.NestedRowAdapter;
import com.syvinor.nurseryrhymespro.learning.adapter.OrientationAwareRecyclerView;
import com.syvinor.nurseryrhymespro.learning.adapter.ScrollStateHolder;
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;
import com.syvinor.nurseryrhymespro.learning.viewmodel.LearningPackViewModel;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.List;
import com.syvinor.nurseryrhymespro.R;

public final class LearnPackFragment extends BaseFragment2 implements ItemClickListener<LearnPackObj> {
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place, and
     * refreshAdapter only repaints it.
     */
    private final ArrayList<PackGroup> mList = new ArrayList<>();
    private ItemClickListener<LearnPackObj> callback;
    private LearningPackViewModel mPackVM;
    private ScrollStateHolder scrollStateHolder;
    private NestedRowAdapter mAdapter;

    public static final LearnPackFragment.LearnPackFragmentFactory Companion = new LearnPackFragmentFactory((DefaultConstructorMarker)null);

    public LearnPackFragment() {
    }

    /**
     * The fragment view is the lifecycle owner here, so these updates follow the view's lifecycle
     * rather than the activity's.
     */
    private final void init() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, not to the activity.
        this.mPackVM = ViewModelProviders.of(this).get(LearningPackViewModel.class);
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            LearningPackViewModel packViewModel = this.mPackVM;
            if (packViewModel != null) {
                LiveData activities = packViewModel.loadActivities();
                if (activities != null) {
                    activities.observe(this.getViewLifecycleOwner(), this.mActsObserver);
                }
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If the host does not implement the listener, the cast fails and is rethrown with a
            // clearer message, so attaching fails immediately.
            this.callback = (ItemClickListener<LearnPackObj>)context;
            Logger.log("onAttach", "callback:: " + this.callback);
        } catch (ClassCastException e) {
            throw new ClassCastException("Should implement \"OnItemClickedListener\"");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not created again on configuration changes, so onCreate runs once
        // and the scroll holder is built from the first bundle only.
        this.setRetainInstance(true);
        this.scrollStateHolder = new ScrollStateHolder(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_learn_pack, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs getViewLifecycleOwner, which is valid only once onCreateView has produced a
        // view; this callback runs after that.
        this.init();
    }

    @SuppressLint({"NotifyDataSetChanged"})
    private static final void handleActivities(LearnPackFragment fragment, List list) {

        fragment.mList.clear();
        if (list != null) {
            fragment.mList.addAll(list);
        }

        // A new adapter is built on each emission and shares the same scroll holder; the fragment
        // is passed in as the adapter's click listener.
        fragment.mAdapter = new NestedRowAdapter(fragment.scrollStateHolder, fragment);
        Context context = fragment.getContext();
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the layout is not reversed.
        LinearLayoutManager rowLayoutManager = new LinearLayoutManager(context, 1, false);
        RecyclerView recyclerView = (OrientationAwareRecyclerView)fragment.getView().findViewById(ViewIds.recycler);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(rowLayoutManager);
        }

        recyclerView = (OrientationAwareRecyclerView)fragment.getView().findViewById(ViewIds.recycler);
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
        }

        recyclerView = (OrientationAwareRecyclerView)fragment.getView().findViewById(ViewIds.recycler);
        if (recyclerView != null) {
            recyclerView.setAdapter(fragment.mAdapter);
        }

        NestedRowAdapter adapter = fragment.mAdapter;
        if (adapter != null) {
            adapter.setItems(fragment.mList);
        }

        // removeObservers(fragment) removes only observers registered with the fragment itself as
        // owner. The activities observer uses the view lifecycle owner, so later emissions still
        // reach this method.
        LearningPackViewModel packViewModel = fragment.mPackVM;
        if (packViewModel != null) {
            LiveData packwriteDatas = packViewModel.getPackwriteDatas();
            if (packwriteDatas != null) {
                packwriteDatas.removeObservers(fragment);
            }
        }

        // After the first delivery the view model reference is dropped, so the cleanup in
        // onDestroy then finds nothing to do.
        fragment.mPackVM = null;
        // The flag is shared with the load listener so the snackbar appears at most once per call.
        Ref.BooleanRef displayed = new Ref.BooleanRef();
        // Without a connection, report once if the first pack image cannot be loaded
        if (!NetworkInfoHelper.getInstance().checkInternetConnection(fragment.getContext())
                && !fragment.mList.isEmpty() && !fragment.mList.get(0).getList().isEmpty()) {
            // preload fetches the image with no target, so its only visible effect is the
            // listener's failure callback. Glide.with(fragment) ties the request to the fragment's
            // lifecycle.
            Glide.with(fragment)
                    .load(PackUtil.Companion.getPackUrl((LearnPackObj)fragment.mList.get(0).getList().get(0)))
                    .listener(new PackImageLoadListener(displayed, fragment))
                    .preload();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.callback = null;
        this.mList.clear();
        this.mAdapter = null;
        // onDestroyView has already run before onDestroy, so the view can be null here and the
        // lookup is guarded.
        View root = this.getView();
        RecyclerView recyclerView = root != null ? (OrientationAwareRecyclerView)root.findViewById(ViewIds.recycler) : null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        // Still set only if the fragment is destroyed before any activities were delivered.
        LearningPackViewModel packViewModel = this.mPackVM;
        if (packViewModel != null) {
            if (packViewModel != null) {
                LiveData packwriteDatas = packViewModel.getPackwriteDatas();
                if (packwriteDatas != null) {
                    packwriteDatas.removeObservers(this);
                }
            }

            this.mPackVM = null;
        }

    }

    @Override
    public void onItemClick(int currentPosition, int childPosition, LearnPackObj t) {
        // The callback is null after onDestroy, so taps after that are dropped.
        ItemClickListener<LearnPackObj> callback = this.callback;
        if (callback != null) {
            callback.onItemClick(currentPosition, childPosition, t);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The scroll holder writes the saved row scroll positions into outState so a new
        // ScrollStateHolder can read them back.
        this.scrollStateHolder.onSaveInstanceState(outState);
    }

    @SuppressLint({"NotifyDataSetChanged"})
    public final void refreshAdapter() {
        RecyclerView.Adapter adapter = this.mAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The raw LiveData value is cast to List and passed on with this fragment.
     */
    private final Observer mActsObserver = data -> handleActivities(this, (List) data);

    public static final class PackImageLoadListener implements RequestListener<Drawable> {

        final Ref.BooleanRef displayed;
        final LearnPackFragment fragment;

        PackImageLoadListener(Ref.BooleanRef displayed, LearnPackFragment fragment) {
            this.displayed = displayed;
            this.fragment = fragment;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // The flag makes repeated failures for the same request show the message only once.
            if (!this.displayed.element) {
                displayed.element = true;
                View recyclerView = (OrientationAwareRecyclerView)fragment.getView().findViewById(ViewIds.recycler);
                // Posting to the recycler runs the snackbar on the main thread after this callback
                // returns; the activity is checked again at that point.
                recyclerView.post(() -> {
                    Context activity = fragment.getActivity();
                    int lang_gradient_color;
                    if (activity != null) {
                        lang_gradient_color = ContextCompat.getColor(activity.getApplicationContext(), LanguageVO.getInstance().mLangGradientColor);
                        fragment.showSnackBar(fragment.getString(R.string.err_offline), lang_gradient_color, 2000);
                    }

                });
            }

            // Returning false lets Glide carry on with its usual failure handling for the target.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Returning false lets the resource go to the target as usual.
            return false;
        }
    }

    /**
     * getInstance builds a new fragment with no arguments on each call.
     */
    public static final class LearnPackFragmentFactory {
        public final LearnPackFragment getInstance() {
            return new LearnPackFragment();
        }

        private LearnPackFragmentFactory() {
        }

        /**
         * The marker argument is not used; this constructor only delegates to the private one and
         * is what the Companion field calls.
         */
        public LearnPackFragmentFactory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
