/*
 * Plain Serializable holder of five public String fields with no logic. Each field is null until a
 * caller assigns it.
 */
package com.syvinor.nurseryrhymespro.model;

import java.io.Serializable;

public class InternetPlanInfo implements Serializable {
    public String mActiveInternetTittle;
    public String mActiveInternetPlan;
    public String mActiveInternetConnectBtn1Txt;
    public String mActiveInternetConnectBtn2Txt;
    public String mActiveInternetPlanContent;
}
