/*
 * Base for the app's dialogs. It routes snack bars to the hosting activity and, on resume, puts
 * the locale back in step with the user's chosen language. It also keeps a shown dialog from
 * bringing back the activity's hidden system bars. In onStart the window is made unfocusable and
 * copies the activity's system UI flags before the dialog appears. Once it is shown, focus is
 * allowed again and the window layout is pushed to the WindowManager.
 */
package com.syvinor.nurseryrhymespro.dialog;

import app.ui.ResourceManager;

import logging.Logger;

import app.layout.LocaleHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;

public abstract class BaseDialogFragment extends DialogFragment
{

    /**
     * Uses the current language's primary color and a duration of 5000, which is passed on
     * unchanged to the activity.
     */
    public synchronized void showSnackBar(String msg)
    {
        showSnackBar(msg, ResourceManager.helper.getColor(getActivity(), LanguageVO.getInstance().mLangPrimaryColor), 5000);
    }

    public synchronized void showSnackBar(String msg, int duration)
    {
        showSnackBar(msg, ResourceManager.helper.getColor(getActivity(), LanguageVO.getInstance().mLangPrimaryColor), duration);
    }

    public synchronized void showSnackBar(String msg, int color, int duration)
    {
        // Does nothing once detached. Otherwise the host must be an AppBaseActivity, since the
        // cast fails for any other activity.
        if (getActivity() == null)
            return;
        ((AppBaseActivity) getActivity()).showSnackBar(msg, color, duration);

    }

    @Override
    public void dismiss()
    {
        // An IllegalStateException from the fragment transaction, such as a dismiss after the
        // state has been saved, is printed rather than thrown.
        try
        {
            super.dismiss();
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        Logger.log("LocaleBaseActivity", "BaseDialogFragment onResume called " + getString(R.string.app_language) + " --Lan-- " + ActiveUserType.getLocaleLanguage());
        // The locale is refreshed only when the app-language string resource differs from the
        // user's language, and this happens before super.onResume runs.
        if (!getString(R.string.app_language).equals(ActiveUserType.getLocaleLanguage())) {
            Logger.log("LocaleBaseActivity", "BaseDialogFragment before called " + getString(R.string.app_language) + " --Lan-- " + ActiveUserType.getLocaleLanguage());
            LocaleHelper.refreshLocale(getActivity(), ActiveUserType.getLocaleLanguage());
            Logger.log("LocaleBaseActivity", "BaseDialogFragment called after " + getString(R.string.app_language) + " --Lan-- " + ActiveUserType.getLocaleLanguage());
        }
        super.onResume();
    }


    @Override
    public void onStart() {
        // All of this must come before super.onStart, which is where DialogFragment shows the
        // dialog. If set afterwards, the flag and listeners would miss the first show.
        if (getActivity() != null) {
            if (getDialog() != null && getDialog().getWindow() != null && getDialog().getWindow().getDecorView() != null) {
                // show the dialog without focus and with the activity's system UI flags
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                // Each time the system bars change visibility, focus is allowed again and
                // AppController hides the bars on the dialog's decor view.
                getDialog().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
                {
                    if (getDialog() != null && getDialog().getWindow() != null && getDialog().getWindow().getDecorView() != null) {
                        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        AppController.getInstance().hideSystemUI(getDialog().getWindow().getDecorView());
                    }
                });
                getDialog().setOnShowListener(dialog ->{
                    // The cleared flag is pushed to the already attached window through the
                    // activity's WindowManager. If that service is null, only the flag is cleared.
                    if(getDialog() != null && getDialog().getWindow()!= null && getDialog().getWindow().getDecorView() !=null && getDialog().isShowing()){
                        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                        if (wm != null) {
                            wm.updateViewLayout(getDialog().getWindow().getDecorView(), getDialog().getWindow().getAttributes());
                        }
                    }

                });
            }
        }
        super.onStart();
    }

}
