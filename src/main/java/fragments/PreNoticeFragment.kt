package fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2

/**
 * Shown in place of the plans while the plist's ShowPreNotice is set: a notice that purchases are
 * not offered yet, sized to the plan area.
 */
class PreNoticeFragment : BaseFragment2() {

    companion object {
        private const val PLAN_HEIGHT = "plan_height"

        fun getInstance(planHeight: Int): PreNoticeFragment {
            val fragment = PreNoticeFragment()
            val args = Bundle()
            args.putInt(PLAN_HEIGHT, planHeight)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pre_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val height = arguments?.getInt(PLAN_HEIGHT) ?: 0
        view.findViewById<CustomTextView>(R.id.pre_notice_txt).setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.06f)
    }
}
