package com.syvinor.nurseryrhymespro.learning.adapter

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.WeakHashMap

/**
 * Keeps the scroll position of each nested row list under the key its holder gives, and across a
 * recreated screen through onSaveInstanceState and the constructor's bundle. A list saves its state
 * when it stops scrolling and gets it back when its first items attach under a new key.
 */
class ScrollStateHolder(savedInstanceState: Bundle?) {

    interface ScrollStateKeyProvider {
        fun getScrollStateKey(): String?
    }

    private val scrollStates = HashMap<String, Parcelable>()
    private val restoredKeys = WeakHashMap<RecyclerView, String?>()

    init {
        savedInstanceState?.getBundle(STATE_BUNDLE_KEY)?.let { bundle ->
            for (key in bundle.keySet()) {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>(key)?.let { scrollStates[key] = it }
            }
        }
    }

    fun setupRecyclerView(recyclerView: RecyclerView, scrollKeyProvider: ScrollStateKeyProvider) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val key = scrollKeyProvider.getScrollStateKey() ?: return
                    recyclerView.layoutManager?.onSaveInstanceState()?.let { scrollStates[key] = it }
                }
            }
        })
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                val key = scrollKeyProvider.getScrollStateKey()
                if (key == restoredKeys[recyclerView]) return
                restoredKeys[recyclerView] = key
                scrollStates[key]?.let { recyclerView.layoutManager?.onRestoreInstanceState(it) } ?: recyclerView.scrollToPosition(0)
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
    }

    fun onSaveInstanceState(outState: Bundle) {
        val bundle = Bundle()
        for ((key, state) in scrollStates) bundle.putParcelable(key, state)
        outState.putBundle(STATE_BUNDLE_KEY, bundle)
    }

    companion object {
        const val STATE_BUNDLE_KEY = "scroll_state_holder"
    }
}
