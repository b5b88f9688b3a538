/*
 * Routes the zip request's outcome back into LearningPackViewModel. Success and error both end in
 * initPlistLocally, and success also clears the learning_zip_info_avail flag.
 */
package com.syvinor.nurseryrhymespro.learning.viewmodel

import logging.Logger
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager

class ZipDownloadListener(private val viewModel: LearningPackViewModel) :

    VolleyRequestManager.VolleyCallback {
    override fun OnSuccessResponse(json: String?, requestCode: Int) {
        Logger.log("LPackVM", "OnSuccessResponse:: $json")
        // With the flag cleared, the next loadActivities reads the local file instead of
        // downloading again.
        viewModel.mUiHandler.post {
            PreferenceData.getInstance().setBooleanData("learning_zip_info_avail", false)
        }
        viewModel.initPlistLocally()
    }

    override fun OnErrorResponse(errorCode: Int) {
        Logger.log("LPackVM", "OnErrorResponse")
        viewModel.initPlistLocally()
    }

    override fun OnTimeOutResponse(): Int {
        return 0
    }
}
