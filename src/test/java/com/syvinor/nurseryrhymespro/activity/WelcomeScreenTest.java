package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertTrue;

import com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity;

import org.junit.Test;

import start.AppRunner;

/** Issue 6, from the start. */
public class WelcomeScreenTest extends StartChainTest {

    @Test
    public void welcomeTrialButtonLeadsToTheSubscription() throws Exception {
        AppRunner app = start(AppRunner.launcher());
        assertTrue(app.tap("text:Explore Free Trial"));
        app.run(30);
        assertTrue(app.screens().contains(SubscriptionActivity.class.getName()));
    }
}
