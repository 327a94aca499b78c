/*
 * Exercises the wrapper around an external payment app. It builds the pay Intent from an amount,
 * detects whether the app's package is installed, and reads the result Bundle the app returns.
 * Each test builds its own instance on the Robolectric application context, because
 * parseActivityResul stores its outcome in the instance for the getters to read afterwards.
 */
package com.belsaro.mdc.android.advancedfeatures.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetefiMPosTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void paymentIntentCarriesTheAmount() {
        Intent intent = new SetefiMPos(context).getIntent(12.5);

        assertEquals("com.setefi.pos.external.pay", intent.getAction());
        // The amount travels as text with two decimals: 12.5 becomes "12.50".
        assertEquals("12.50", intent.getStringExtra("com.setefi.pos.external.pay.amount"));
        assertEquals(500, intent.getIntExtra("com.setefi.pos.external.pay.function", 0));
    }

    @Test
    public void paymentAppIsFoundOnlyWhenInstalled() {
        SetefiMPos pos = new SetefiMPos(context);
        // Robolectric's package manager starts without the payment package, so the check fails
        // until the shadow installs a PackageInfo under that name.
        assertFalse(pos.checkApp());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.ingenico.setefi";
        shadowOf(context.getPackageManager()).installPackage(info);
        assertTrue(pos.checkApp());
    }

    @Test
    public void resultCodesAreReadFromThePaymentAppsAnswer() {
        SetefiMPos pos = new SetefiMPos(context);
        // A null Bundle leaves the code at PAYMENT_RESULT_CODE_UNSET rather than failing.
        pos.parseActivityResul(null);
        assertEquals(SetefiMPos.PAYMENT_RESULT_CODE_UNSET, pos.getPaymentResultCode());

        Bundle ok = new Bundle();
        ok.putInt("result", 190);
        ok.putString("authcode", "A1B2");
        // A result of 190 is reported as PAYMENT_RESULT_CODE_OK. Every extra is also kept by key
        // in the extras map and as key:value text.
        pos.parseActivityResul(ok);
        assertEquals(SetefiMPos.PAYMENT_RESULT_CODE_OK, pos.getPaymentResultCode());
        assertEquals("A1B2", pos.getPaymentResultExtrasList().get("authcode"));
        assertTrue(pos.getPaymentResultExtras().contains("result:190"));

        SetefiMPos noResult = new SetefiMPos(context);
        Bundle answer = new Bundle();
        answer.putString("authcode", "");
        // A fresh instance, so no earlier code carries over: an answer without a result key yields
        // -1.
        noResult.parseActivityResul(answer);
        assertEquals(-1, noResult.getPaymentResultCode());
    }
}
