/*
 * Lists subscription products as horizontally scrolling cards sized from a plan-area height.
 * getInstance packs the height and products into the arguments, and onViewCreated copies them into
 * fields that the inner adapter reads on each bind. refresh swaps the list and redraws, and a
 * card's buy button reports its product to the hosting activity.
 */
package fragments

import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layout.LayoutHelper
import app.subscription.SubscriptionUtil
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.subscription.model.SubsProductObj
import listener.ItemClickListener

/**
 * The plans of the plist's Subscription-Android, one card each in a row: name, duration, the
 * store price (empty while the store gives none), the offer, the free trial and the plan's
 * features. The buy button of a card hands its plan to the host's ItemClickListener.
 */
class PlanListFragment : BaseFragment2() {

    /**
     * Plan-area height in pixels; every card and text size on bind is a fraction of it, and it
     * stays 0 until onViewCreated runs.
     */
    private var mPlanHeight = 0
    /**
     * One list for the fragment's life, filled from the arguments and replaced in place by
     * refresh; the adapter reads it on every count and bind.
     */
    private val mProducts = ArrayList<SubsProductObj>()

    companion object {
        private const val PLAN_HEIGHT = "plan_height"
        private const val PRODUCTS = "products"

        fun getInstance(planHeight: Int, products: ArrayList<SubsProductObj>): PlanListFragment {
            val fragment = PlanListFragment()
            val args = Bundle()
            args.putInt(PLAN_HEIGHT, planHeight)
            // Stored as Serializable, which is why the parameter is an ArrayList rather than a
            // List; onViewCreated casts it back without checking the element type.
            args.putSerializable(PRODUCTS, products)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_plan_list, container, false)
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments leave the height 0 and the product list empty, so no cards are shown.
        mPlanHeight = arguments?.getInt(PLAN_HEIGHT) ?: 0
        (arguments?.getSerializable(PRODUCTS) as? ArrayList<SubsProductObj>)?.let { mProducts.addAll(it) }
        val recycler = view.findViewById<RecyclerView>(R.id.plan_list_recycler)
        recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycler.adapter = PlanAdapter()
    }

    /**
     * Shows the given plans in place of the ones shown, e.g. once the store's prices arrived.
     */
    fun refresh(products: ArrayList<SubsProductObj>) {
        // Passing the list already shown must skip the copy: clearing it first would empty the
        // source too, and addAll would then add nothing.
        if (products !== mProducts) {
            mProducts.clear()
            mProducts.addAll(products)
        }
        // Without a view, e.g. before onCreateView or after the view is destroyed, only the list
        // is replaced and nothing is redrawn.
        view?.findViewById<RecyclerView>(R.id.plan_list_recycler)?.adapter?.notifyDataSetChanged()
    }

    private inner class PlanAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = mProducts.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_plan, parent, false)
            return object : RecyclerView.ViewHolder(itemView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val product = mProducts[position]
            val context = holder.itemView.context
            // Images, colours and labels below are looked up by the product's name through
            // SubscriptionUtil.
            val util = SubscriptionUtil.Companion
            val type = product.name

            // A card is 90% of the plan area high, as wide as its card image allows.
            val cardHeight = (mPlanHeight * 0.9f).toInt()
            // Width follows the card image's proportions at that height: a plan area 500 px high
            // gives cards 450 px high.
            val cardResId = util.getCardResId(type)
            holder.itemView.setBackgroundResource(cardResId)
            LayoutHelper.initParams(holder.itemView, LayoutHelper.widthProportional(context, cardResId, cardHeight), cardHeight)

            val character = holder.itemView.findViewById<ImageView>(R.id.plan_character)
            character.setImageResource(util.getCharacterResId(type))
            // The character is 30% of the card's height, 135 px on a 450 px card, with its width
            // again taken from the image's proportions.
            LayoutHelper.initParams(character, LayoutHelper.widthProportional(context, util.getCharacterResId(type), (cardHeight * 0.3f).toInt()), (cardHeight * 0.3f).toInt())

            // Base text size is 5% of the card height, 22.5 px on a 450 px card; the name is 1.4
            // times that (31.5 px), and the price and buy label are 1.2 times (27 px).
            val textSize = cardHeight * 0.05f
            val name = holder.itemView.findViewById<CustomTextView>(R.id.plan_name)
            name.text = util.getPlanTxt(context, type)
            name.setTextColor(util.getPrimaryColor(type))
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.4f)

            val duration = holder.itemView.findViewById<CustomTextView>(R.id.plan_duration)
            duration.text = util.getDurationTxt(context, type)
            duration.setTextColor(util.getSecondaryColor(type))
            duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

            // No price until the store answers for this product.
            val price = holder.itemView.findViewById<CustomTextView>(R.id.plan_price)
            price.text = product.skuDetails?.price ?: ""
            price.setTextColor(util.getPrimaryColor(type))
            price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.2f)
            ViewVisibilityUtils.showHideView(price, !price.text.isNullOrEmpty())

            val prevPrice = holder.itemView.findViewById<CustomTextView>(R.id.plan_prev_price)
            prevPrice.text = product.prevPrice ?: ""
            // OR keeps the view's other paint flags, and rebinding the same view sets the
            // strike-through again without harm.
            prevPrice.paintFlags = prevPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            prevPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            ViewVisibilityUtils.showHideView(prevPrice, !product.prevPrice.isNullOrEmpty())

            // The additional offer of the plist wins over the offer worked out from the prices.
            val offerTxt = product.additionalOffer ?: product.monthlyOffer
            val offer = holder.itemView.findViewById<CustomTextView>(R.id.plan_offer)
            offer.text = offerTxt ?: ""
            offer.setBackgroundResource(util.getOfferResId(type))
            offer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            ViewVisibilityUtils.showHideView(offer, !offerTxt.isNullOrEmpty())

            val trial = holder.itemView.findViewById<CustomTextView>(R.id.plan_trial)
            trial.text = context.getString(R.string.subs_free_trial) + " " + product.freeTrialPeriod
            trial.setTextColor(util.getSecondaryColor(type))
            trial.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            // A null isFreeTrialEnabled counts as false, which hides the trial line although its
            // text is still set.
            ViewVisibilityUtils.showHideView(trial, product.isFreeTrialEnabled == true)

            val features = holder.itemView.findViewById<CustomTextView>(R.id.plan_features)
            // Features come from the plist table for this product id, one per line; no table or no
            // feature list gives an empty text.
            features.text = AppDataStore.getInstance().getSubscriptionPropertyTable(product.id)
                ?.getmFeatures()?.joinToString("\n") ?: ""
            features.setTextColor(util.getSecondaryColor(type))
            features.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

            val buy = holder.itemView.findViewById<CustomTextView>(R.id.plan_buy)
            buy.text = context.getString(R.string.buy_now)
            buy.setBackgroundResource(util.getBuyResId(type))
            buy.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.2f)
            // Plays the click sound, then hands the view id, position and product to the activity;
            // an activity that is not an ItemClickListener gets nothing.
            buy.setOnClickListener {
                SoundService.playSound(context, R.raw.sfx_click)
                @Suppress("UNCHECKED_CAST")
                (activity as? ItemClickListener<SubsProductObj>)?.onItemClick(it.id, holder.adapterPosition, product)
            }
        }
    }
}
