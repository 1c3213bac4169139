/*
 * Checks under Robolectric that two client factories each build a Google API client for their own
 * options without connecting it. Both calls share one ClientSettings, one pair of no-op connection
 * callbacks and the main looper. The only difference between them is the factory and the API
 * options it receives.
 */
package app.auth;

import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.os.Looper;
import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthFactoriesTest {
    @Test
    public void eachFactoryBuildsAClientOfItsApi() {
        // Only the real client package name is set; the builder's other settings keep their
        // defaults.
        ClientSettings settings = new ClientSettings.Builder().setRealClientPackageName("com.sellerex.titan").build();
        // The test only checks state right after building, so these callbacks do nothing.
        GoogleApiClient.ConnectionCallbacks callbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        };
        GoogleApiClient.OnConnectionFailedListener failed = (ConnectionResult result) -> { };
        // A freshly built client must report not connected, because building it is not expected to
        // start a connection.
        assertFalse(new ProxyClientFactory().buildClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                settings, AuthProxyOptions.zza, callbacks, failed).isConnected());
        assertFalse(new GoogleSignInClientFactory().buildClient(RuntimeEnvironment.getApplication(),
                Looper.getMainLooper(), settings, GoogleSignInOptions.DEFAULT_SIGN_IN, callbacks, failed).isConnected());
    }
}
