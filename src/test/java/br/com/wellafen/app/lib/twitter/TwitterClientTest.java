/*
 * Checks how TwitterClient turns name and value pairs into a query string.
 */
package br.com.wellafen.app.lib.twitter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwitterClientTest {

    @Test
    public void theQueryEncodesValuesAndLeavesOutEmptyOnes() {
        TwitterClient client = new TwitterClient(RuntimeEnvironment.getApplication(), "key", "secret");
        // Pairs with an empty or null value are dropped and the rest keep their order, joined by
        // &; values are UTF-8 form-encoded, so ã becomes %C3%A3 and the space a plus.
        assertEquals("screen_name=f%C3%A3+clube&count=200", client.buildQuery(Arrays.<NameValuePair>asList(
                new BasicNameValuePair("empty", ""), new BasicNameValuePair("screen_name", "fã clube"),
                new BasicNameValuePair("none", null), new BasicNameValuePair("count", "200"))));
    }
}
