/*
 * Exercises MgcApi's content, comment and favorite calls against the local test server, and the
 * version calls of JsAndroidModule. Two helpers unwrap answers: entity requires status "99" and
 * returns the "entity" map, and ids turns its "list" into item ids in order. The tests cover
 * paging of the home, news and video lists, search, click and play counts, lookups of unknown ids,
 * share URLs, shake, comment create, reply and delete, favorites for a set login uid, and the
 * answers of the version calls.
 */
package com.elvonix.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvonix.screen.api.remote.MgcApi;
import com.elvonix.screen.react.activity.MainTabReactActivity;
import com.elvonix.screen.react.module.JsAndroidModule;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Content, comments, favorites and version calls of MgcApi against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    @Before
    public void startServer() throws Exception {
        TestSupport.server();
    }

    /**
     * On any other status the assertion message is the whole answer, so a failure shows what the
     * server said.
     */
    private static Map<?, ?> entity(Consumer<AsyncHttpResponseHandler> request) throws Exception {
        Map<String, Object> answer = TestSupport.call(request);
        assertEquals(answer.toString(), "99", answer.get("status"));
        return (Map<?, ?>) answer.get("entity");
    }

    /**
     * Expects each list item to be a map with an "id"; order is kept, so callers can compare
     * ordered lists.
     */
    private static List<Object> ids(Consumer<AsyncHttpResponseHandler> request) throws Exception {
        List<Object> ids = new ArrayList<>();
        for (Object item : (List<?>) entity(request).get("list")) {
            ids.add(((Map<?, ?>) item).get("id"));
        }
        return ids;
    }

    @Test
    public void contentListsDetailsCountsSearchShareAndShake() throws Exception {
        // Page 1 reports three news items in total, while page 2 gives an empty list, not an
        // error.
        assertEquals(3, ((Map<?, ?>) entity(h -> MgcApi.getHomePage(1, h)).get("news")).get("total"));
        assertEquals(List.of(), ids(h -> MgcApi.getHomePage(2, h)));
        // The category goes in as a string or as an int; category 2 with page 0 still returns n3.
        assertEquals(Arrays.asList("n1", "n2"), ids(h -> MgcApi.getNewsList("1", 1, h)));
        assertEquals(List.of("n3"), ids(h -> MgcApi.getNewsList(2, 0, h)));
        // "-1" lists both videos, "11" narrows to v2, and page 2 is empty.
        assertEquals(Arrays.asList("v1", "v2"), ids(h -> MgcApi.getVideoList("-1", 1, h)));
        assertEquals(List.of("v2"), ids(h -> MgcApi.getVideoList("11", 1, h)));
        assertEquals(List.of(), ids(h -> MgcApi.getVideoList("-1", 2, h)));
        // With type "news" the search returns only n3; an empty type searches both kinds and
        // returns n3 then v2.
        assertEquals(List.of("n3"), ids(h -> MgcApi.getSearchList("news", "final", 1, h)));
        assertEquals(Arrays.asList("n3", "v2"), ids(h -> MgcApi.getSearchList("", "final", 1, h)));

        // The detail's clickCount is checked only as at least the count addClick returned.
        int clicks = (Integer) entity(h -> MgcApi.addClick("n2", "News", h)).get("count");
        assertTrue((Integer) entity(h -> MgcApi.getNewsDetail("n2", h, new JsonHttpResponseHandler())).get("clickCount") >= clicks);
        // Expects v1 to have no plays before this call, so the first play gives 1.
        assertEquals(1, entity(h -> MgcApi.addPlayCount("v1", h)).get("count"));
        assertEquals("4", TestSupport.call(h -> MgcApi.getVideoDetail("nope", h, new JsonHttpResponseHandler())).get("status"));

        // A share URL ends with "/share/" and the id; an unknown id answers "4".
        assertTrue(((String) entity(h -> MgcApi.getNewsShare("v1", h, "video")).get("url")).endsWith("/share/v1"));
        assertEquals("4", TestSupport.call(h -> MgcApi.getNewsShare("nope", h, "news")).get("status"));
        // With argument 2 the item returned is a video, its id starting with "v".
        assertTrue(((String) entity(h -> MgcApi.shake(2, h)).get("id")).startsWith("v"));
    }

    @Test
    public void commentsAreListedAfterCreateAndGoneAfterDelete() throws Exception {
        // The "&" comes back unchanged, so the content travels as one parameter value.
        Map<?, ?> created = entity(h -> MgcApi.commentCreate("n1", "News", "5", "nice park & lake", h));
        assertEquals("nice park & lake", created.get("content"));
        assertTrue(ids(h -> MgcApi.getCommentdataList("n1", "News", 1, h)).contains(created.get("id")));

        // publicComment returns its id as a string; it is parsed because replyComment and
        // deleteComment take ints.
        int reply = Integer.parseInt((String) entity(h -> MgcApi.publicComment(0, "900", "5", "first", 0, h)).get("id"));
        entity(h -> MgcApi.replyComment(900, 0, reply, 5, "6", "reply", h));
        // Blog 900 now lists the first comment and its reply.
        assertEquals(2, ids(h -> MgcApi.getBlogCommentList(900, 1, h)).size());
        assertTrue(ids(h -> MgcApi.getUserBlogList(5, "ann", "5", 1, h)).contains(String.valueOf(reply)));
        // A name with a non-ASCII character is echoed back unchanged.
        assertEquals("安 ann", entity(h -> MgcApi.getUserBlogList(5, "安 ann", "5", 1, h)).get("authorname"));

        entity(h -> MgcApi.deleteComment(900, 0, reply, 5, h));
        assertEquals(1, ids(h -> MgcApi.getCommentList("900", "0", 1, h)).size());
        // Deleting the same reply again answers "4".
        assertEquals("4", TestSupport.call(h -> MgcApi.deleteComment(900, 0, reply, 5, h)).get("status"));
    }

    @Test
    public void favoritesOfTheLoggedInUser() throws Exception {
        // The favorite calls take no user id; they use the login uid set on AppContext.
        AppContext.getInstance().setLoginUid("42");
        assertEquals(false, entity(h -> MgcApi.checkFavorite("n1", h)).get("favorite"));
        entity(h -> MgcApi.addFavorite("n1", h));
        assertEquals(true, entity(h -> MgcApi.checkFavorite("n1", h)).get("favorite"));
        entity(h -> MgcApi.delFavorite("n1", h));
        assertEquals(false, entity(h -> MgcApi.checkFavorite("n1", h)).get("favorite"));
        assertEquals("4", TestSupport.call(h -> MgcApi.delFavorite("n1", h)).get("status"));
    }

    @Test
    public void versionCallsFromJs() {
        // JsAndroidModule is reached through the current React context, which exists only once the
        // main tab is started.
        MainTabReactActivity activity = Robolectric.setupActivity(MainTabReactActivity.class);
        JsAndroidModule js = AppContext.getInstance().getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(JsAndroidModule.class);
        List<Object> answers = new ArrayList<>();
        // The first callback would add each answer as one array and break the equality below, so
        // all four values must come through the second callback.
        js.jsVersion(answers::add, args -> answers.addAll(Arrays.asList(args)));
        js.jsGetVersionName(answers::add, args -> answers.addAll(Arrays.asList(args)));
        js.jsVersionqqdownloader(answers::add, args -> answers.addAll(Arrays.asList(args)));
        assertEquals(Arrays.asList(true, "1.1.0", "1.0.0", true), answers);
        // jsVersionqqdownloader starts an activity aimed at the app-store package named here.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.android.qqdownloader", store.getPackage());
    }
}
