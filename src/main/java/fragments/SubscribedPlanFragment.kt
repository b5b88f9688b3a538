/*
 * Fills one large card for a single product. getInstance stores the product in the arguments,
 * onCreateView takes the height from the container, and onViewCreated and refresh both call
 * showProduct. showProduct sizes the character and texts from that height and looks up images and
 * colours by the product's name.
 */
package fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.layout.LayoutHelper
import app.subscription.SubscriptionUtil
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.subscription.model.SubsProductObj
import com.syvinor.nurseryrhymespro.utility.CategoryRepository
import com.syvinor.nurseryrhymespro.utility.TimestampHelper

/**
 * The active plan on its large card: its name, until when it is active (the record of
 * activeSubDetails) and its features.
 */
class SubscribedPlanFragment : BaseFragment2() {

    /**
     * Set from the arguments in onViewCreated and replaced by refresh; showProduct does nothing
     * while it is null.
     */
    private var mProduct: SubsProductObj? = null
    /**
     * Zero when the container is null or has no layout params, which makes the character and every
     * text size zero.
     */
    private var mHeight = 0

    companion object {
        private const val PRODUCT = "product"

        fun getInstance(product: SubsProductObj): SubscribedPlanFragment {
            val fragment = SubscribedPlanFragment()
            val args = Bundle()
            args.putSerializable(PRODUCT, product)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host sizes the plan area before it adds this fragment.
        mHeight = container?.layoutParams?.height ?: 0
        return inflater.inflate(R.layout.fragment_subscribed_plan, container, false)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument, or one that is not a SubsProductObj, leaves mProduct null, so
        // showProduct fills nothing.
        mProduct = arguments?.getSerializable(PRODUCT) as? SubsProductObj
        showProduct()
    }

    /**
     * Shows the given plan in place of the one shown.
     */
    fun refresh(product: SubsProductObj) {
        mProduct = product
        showProduct()
    }

    private fun showProduct() {
        // If this is called before the view exists or after it is destroyed, it only returns, so
        // refresh has then just stored the product.
        val view = view ?: return
        val product = mProduct ?: return
        val util = SubscriptionUtil.Companion
        val type = product.name
        val height = mHeight

        view.setBackgroundResource(util.getLargeCardResId(type))
        val character = view.findViewById<ImageView>(R.id.subscribed_character)
        character.setImageResource(util.getCharacterResId(type))
        // On a container 600 px high the character is 210 px high (35%), with its width from the
        // image's proportions; the base text is 30 px and the name 42 px.
        LayoutHelper.initParams(character, LayoutHelper.widthProportional(context, util.getCharacterResId(type), (height * 0.35f).toInt()), (height * 0.35f).toInt())

        val textSize = height * 0.05f
        val name = view.findViewById<CustomTextView>(R.id.subscribed_name)
        name.text = util.getPlanTxt(context, type)
        name.setTextColor(util.getPrimaryColor1(type))
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.4f)

        // "Your <plan> plan is active until <date>."
        val record = product.activeSubDetails
        val expiry = view.findViewById<CustomTextView>(R.id.subscribed_expiry)
        // No record gives an empty line; a record without a name falls back to the product's name
        // for the display name.
        expiry.text = if (record != null) String.format(
            getString(R.string.dlg_restore_done_msg),
            CategoryRepository.getSubsDisplayName(record.name ?: type, requireContext()),
            TimestampHelper.getInstance().convertTimeStampToDate(record.expiryTime, 1)
        ) else ""
        expiry.setTextColor(util.getSecondaryColor(type))
        expiry.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        val features = view.findViewById<CustomTextView>(R.id.subscribed_features)
        // Features come from the plist table for this product id, one per line, or an empty text
        // when there is none.
        features.text = AppDataStore.getInstance().getSubscriptionPropertyTable(product.id)
            ?.getmFeatures()?.joinToString("\n") ?: ""
        features.setTextColor(util.getSecondaryColor(type))
        features.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }
}
