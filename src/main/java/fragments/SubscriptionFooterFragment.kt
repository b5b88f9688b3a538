/*
 * Inflates the footer layout and wires only its restore view, keeping no state of its own.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import contracts.TimeStampListener

/**
 * The bottom bar of the subscription screen: its restore button asks the host to restore the
 * user's purchase.
 */
class SubscriptionFooterFragment : BaseFragment2() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscription_footer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap calls onRestoreBtnClicked with true as fromButton on the activity; if the activity
        // is not a TimeStampListener, the tap does nothing.
        view.findViewById<CustomTextView>(R.id.footer_restore).setOnClickListener {
            (activity as? TimeStampListener)?.onRestoreBtnClicked(true)
        }
    }
}
