package com.jalvono.android.impl.billing.v7;

import android.app.Application;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignatureVerifierTest {

    @Test(expected = IOException.class)
    public void aKeyThatCannotBeReadIsRefused() throws IOException {
        SignatureVerifier.generatePublicKey("bm90IGEga2V5");
    }
}
