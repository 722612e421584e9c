/*
 * Checks how ApiResult turns a response body into its result code, message, typed data and map of
 * updates. Each test builds the result straight from a JSON string, passing null first and the
 * Google login constant of SocialSessionProxy, then reads it back through the getters.
 */
package syvino.services.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import syvino.entities.security.AuthProviderType;
import syvino.entities.recommendations.scoringsystem.implicitfivestar.PredictionParameters;
import syvino.services.proxies.SocialSessionProxy;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiResultTest {

    @Test
    public void successCarriesThePayloadAndTheKnownUpdates() throws Exception {
        // The updates object holds one key the parser knows and one it does not; the size of 1
        // asserted below shows the unknown one is dropped, not kept as raw JSON.
        ApiResult<LoginWrapper> result = new ApiResult<LoginWrapper>(null, SocialSessionProxy.GOOGLELOGIN,
                "{\"resultCode\":0,\"resultMessage\":\"\",\"data\":{\"authProviderType\":4,\"loginResult\":1},"
                + "\"updates\":{\"predictionParameters\":{\"maxImplicitScore\":9.5},\"noSuchUpdate\":{}}}");

        assertTrue(result.isSuccess());
        assertFalse(result.isAuthFailure());
        assertEquals(AuthProviderType.GOOGLE, result.getData().getAuthProviderType());
        assertEquals(1, result.getUpdates().size());
        // The update comes back as a typed PredictionParameters, so the cast and the exact float
        // match (delta 0) prove its fields were read.
        assertEquals(9.5f, ((PredictionParameters) result.getUpdates().get("predictionParameters")).getMaxImplicitScore(), 0f);
    }

    @Test
    public void invalidSessionIsAnAuthFailureWithoutData() throws Exception {
        // A result code of 22 is the case tested as an auth failure; with data null, getData gives
        // null.
        ApiResult<LoginWrapper> result = new ApiResult<LoginWrapper>(null, SocialSessionProxy.GOOGLELOGIN,
                "{\"resultCode\":22,\"resultMessage\":\"Session expired\",\"data\":null}");

        assertFalse(result.isSuccess());
        assertTrue(result.isAuthFailure());
        assertEquals(22, result.getResultCode());
        assertEquals("Session expired", result.getMessageSummary());
        assertNull(result.getData());
    }

    /**
     * An empty string is not valid JSON, so the constructor throws JSONException instead of giving
     * an empty or failed result.
     */
    @Test(expected = JSONException.class)
    public void anEmptyBodyIsNotAResult() throws Exception {
        new ApiResult<LoginWrapper>(null, SocialSessionProxy.GOOGLELOGIN, "");
    }
}
