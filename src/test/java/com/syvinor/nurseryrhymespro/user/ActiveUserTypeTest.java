/*
 * Checks how ActiveUserType reads the user's status and parent pin from PreferenceData, which the
 * tests write directly. clearUserFlags removes the subscription, free and promo keys before each
 * test, so every test starts with none of them stored. The pin test removes its own key as well.
 */
package com.syvinor.nurseryrhymespro.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActiveUserTypeTest {
    private PreferenceData prefs;

    @Before
    public void clearUserFlags() {
        prefs = PreferenceData.getInstance();
        // These raw key strings must match the ones ActiveUserType reads; otherwise the tests
        // write flags the class never sees.
        prefs.removeKey("subscribeUserKey");
        prefs.removeKey("freeUserKey");
        prefs.removeKey(ActiveUserType.PROMO_CODE_USER_kEY);
    }

    @Test
    public void userStaysFreeUntilTheSubscriptionCheckStoresPaid() {
        assertFalse(ActiveUserType.isSubscribedUser());
        // With no flags stored, the user is free for ever and not subscribed.
        assertTrue(ActiveUserType.isFREE_FOR_EVER());

        // what SubscriptionValidator.ResetUserType stores for an unexpired subscription
        prefs.setBooleanData("subscribeUserKey", true);
        prefs.setBooleanData("freeUserKey", false);
        assertTrue(ActiveUserType.isSubscribedUser());
        assertFalse(ActiveUserType.isFreeUser());
        assertFalse(ActiveUserType.isFREE_FOR_EVER());
    }

    @Test
    public void redeemedPromoCodeUnlocksWithoutASubscription() {
        // The promo flag alone turns off free-for-ever while isSubscribedUser stays false, so the
        // two ways of unlocking are read separately.
        prefs.setBooleanData(ActiveUserType.PROMO_CODE_USER_kEY, true);
        assertFalse(ActiveUserType.isSubscribedUser());
        assertTrue(ActiveUserType.isPromoCodeUser());
        assertFalse(ActiveUserType.isFREE_FOR_EVER());
    }

    @Test
    public void parentPinExistsOnlyOnceSaved() {
        prefs.removeKey("parentPinNumberKey");
        assertFalse(ActiveUserType.isParentModePinExist());
        ActiveUserType.setParentSavedPinNumber("1234");
        assertTrue(ActiveUserType.isParentModePinExist());
    }
}
