/*
 * Seeds ten comments on post 12 in TestBackend's store. It then goes from the feed's first post to
 * its detail and on to the full comment list, checking order, paging and sending. Sending is tried
 * logged out, then as user 1, then again with the input left empty. The store's counts are checked
 * at the end.
 */
package com.valrazo.android;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.core.FragmentContainerActivity;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.valrazo.android.PostTest.feedList;
import static com.valrazo.android.PostTest.openFeed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A post's top comments, all comments with paging, and writing one. */
public class CommentTest extends AppTest {

    @Test
    public void postDetailCommentsPagingAndWriting() {
        Store store = TestBackend.store();
        // Together with the one comment the post already has, these make the 11 that the detail's
        // count shows.
        for (int i = 1; i <= 10; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("kind", "friend");
            c.addProperty("on", 12);
            c.addProperty("uid", 3);
            c.addProperty("text", "评论" + i);
            c.addProperty("add_time", "1717300000");
            store.insert("comments", "id", c);
        }
        MainActivity main = openFeed();
        click((View) row(feedList(main), 0).findViewById(R.id.content).getParent());
        FragmentContainerActivity detail = follow(main);
        final ViewGroup top = (ViewGroup) detail.findViewById(R.id.top_comments);
        // The detail shows three top comments, with the newest, 评论10, first.
        waitUntil(() -> top.getChildCount() == 3);
        assertEquals("评论10", text(top.getChildAt(0), R.id.content));
        assertTrue(text(detail, R.id.com_count_extra).contains("11"));

        click(detail.findViewById(R.id.all_com));
        FragmentContainerActivity comments = follow(detail);
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        // Scrolling far past the end asks for the next page; the list grows from 11 to 12 items,
        // so one comment arrives only on the second page.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // The eleventh row holds the first comment the store finds for this post.
        assertEquals(store.find("comments", "kind", "friend", "on", 12).get("text").getAsString(),
                text(row(list, 10), R.id.content));

        View panel = comments.findViewById(R.id.edit_comment);
        EditText input = (EditText) comments.findViewById(R.id.et_comment);
        click((View) panel.getParent());
        assertEquals(View.VISIBLE, panel.getVisibility());
        input.setText("真香");
        // The trigger line mirrors what is typed into the panel.
        assertEquals("真香", text(comments, R.id.trigger_comment));
        click(comments.findViewById(R.id.btn_send));
        // Logged out, the send fails with a toast.
        waitToast(comments.getString(R.string.comment_send_fail));

        loginAs(1);
        click(comments.findViewById(R.id.btn_send));
        waitUntil(() -> "真香".equals(text(row(list, 0), R.id.content)));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("", text(comments, R.id.trigger_comment));
        // The wait and the reset clear earlier toasts, so the check below sees only what an empty
        // send shows.
        idle(3000);
        ShadowToast.reset();
        click(comments.findViewById(R.id.btn_send));
        settle();
        assertNull(latestToast());
        // The empty send added nothing: the 11 earlier comments plus the one sent make 12, and the
        // logged-out attempt stored nothing.
        assertEquals(12, store.where("comments", "kind", "friend", "on", 12).size());
        assertEquals(1, store.where("comments", "text", "真香", "uid", 1).size());
    }
}
