/*
 * Takes one game's comments screen through posting, paging, reporting, rotation and failure, with
 * a logged-in user and the local server. open builds CommentListActivity for game 201 and waits
 * until loading has ended. post types into the comment box and waits for the screen's answer, and
 * endOfList waits for paging to fail. The assertions read the rows from the static
 * CommentListActivity.ArrayComment after each open.
 */
package com.prisavan.sportapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.prisavan.sportapp.common.Cache;
import com.prisavan.sportapp.common.ProjectInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/** The comments of a game, as the game's detail screen opens them: paged, posted and reported. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private static final String GAME = "201";

    @Before
    public void setUp() throws Exception {
        AppTesting.startServer();
        Crouton.cancelAllCroutons();
    }

    private static ActivityController<CommentListActivity> open() throws Exception {
        ActivityController<CommentListActivity> started = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra(BaseActivity.ID, GAME)).setup();
        CommentListActivity comments = started.get();
        // Both must hold before the test goes on: the bad-word list is in the cache, which the
        // bad-word post later relies on, and the loading frame is gone.
        AppTesting.waitFor(() -> Cache.IsCheckCache(comments, ProjectInfo.BAD_WORDS)
                && comments.findViewById(R.id.loading_frame).getVisibility() != View.VISIBLE, 10000);
        return started;
    }

    /** Writes the text in the comment box and sends it; waits for the message the screen shows. */
    private static void post(CommentListActivity comments, String text, String message) throws Exception {
        Crouton.cancelAllCroutons();
        // The popup is opened only when it is hidden, so calling post while the box is still open
        // simply reuses it.
        if (comments.findViewById(R.id.popup_window).getVisibility() != View.VISIBLE) {
            comments.findViewById(R.id.llComment).performClick();
        }
        AccountTest.type(comments, R.id.txtCommentMain, text);
        comments.findViewById(R.id.btnSend).performClick();
        AppTesting.waitFor(() -> AccountTest.shows(comments, message), 10000);
    }

    @Test
    public void commentsArePostedPagedAndReported() throws Exception {
        AccountTest.registerAndLogin("cmt_writer");
        ActivityController<CommentListActivity> started = open();
        CommentListActivity comments = started.get();
        // Game 201 has no comments yet, so the no-comments message shows first.
        assertTrue(AccountTest.shows(comments, comments.getString(R.string.MessageDontExistComment)));

        // A second tap while the first comment is on its way sends nothing more.
        comments.findViewById(R.id.llComment).performClick();
        AccountTest.type(comments, R.id.txtCommentMain, "نظر 1");
        comments.findViewById(R.id.btnSend).performClick();
        // post sends the same text again while the first send is still out, and the answer it
        // waits for is the comment-time message.
        post(comments, "نظر 1", comments.getString(R.string.MessageCommentTime));
        AppTesting.waitFor(() -> comments.findViewById(R.id.popup_window).getVisibility() == View.GONE, 10000);
        // A second comment sent straight afterwards gets the same comment-time message.
        post(comments, "نظر دوم", comments.getString(R.string.MessageCommentTime));
        // A pause and resume comes before each later post, and after it posts are answered with
        // the bad-word or accepted message.
        started.pause().resume();
        post(comments, "this is badword", comments.getString(R.string.MessageBadWord));
        // Ten more comments, numbered 2 to 11, make eleven together with the first: one more than
        // the first page holds.
        for (int i = 2; i <= 11; i++) {
            started.pause().resume();
            post(comments, "نظر " + i, "نظر شما ثبت شد");
        }
        comments.onBackPressed();

        // A new visit shows the newest ten; the list's last row asks for the next page.
        CommentListActivity again = open().get();
        ListView list = again.findViewById(R.id.lvComments);
        AppTesting.waitFor(() -> list.getAdapter() != null, 5000);
        // Newest first: rows 0 to 9 hold comments 11 down to 2, and comment 1 waits on page two.
        assertEquals(10, CommentListActivity.ArrayComment.size());
        assertEquals("نظر 11", CommentListActivity.ArrayComment.get(0).getContent());
        List<String> shown = AppTesting.texts(list);
        assertTrue(shown.contains("نظر 2") && !shown.contains("نظر 1"));
        // texts builds every row including the last, and that last row's request brings "نظر 1" as
        // the eleventh entry.
        AppTesting.waitFor(() -> AppTesting.texts(list).contains("نظر 1"), 10000);
        assertEquals(11, CommentListActivity.ArrayComment.size());

        // The report button of row 0, the newest comment, asks for confirmation, and the positive
        // button sends the report.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnReport).performClick();
        AppTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTesting.waitFor(() -> CommentListActivity.ArrayComment.get(0).getIsReport(), 5000);
        again.onBackPressed();
        // The server counts the report: the next visit reads it back.
        ActivityController<CommentListActivity> last = open();
        AppTesting.waitFor(() -> CommentListActivity.ArrayComment.size() == 10
                && CommentListActivity.ArrayComment.get(0).getReport() == 1, 10000);
        // Turned, the screen is built afresh and shows the first page again.
        CommentListActivity turned = last.recreate().get();
        ListView turnedList = turned.findViewById(R.id.lvComments);
        // The rebuilt screen must have its adapter and ten rows before the offline check.
        AppTesting.waitFor(() -> turnedList.getAdapter() != null && CommentListActivity.ArrayComment.size() == 10, 10000);
        // Offline at the list's end: the message shows and the pending row goes.
        ConnectivityManager net = turned.getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network makes the app see no connection, and the earlier network is put
        // back right after.
        shadowOf(net).setActiveNetworkInfo(null);
        endOfList(turned);
        shadowOf(net).setActiveNetworkInfo(online);
        turned.onBackPressed();
        // The next page fails when the server is gone: the same.
        CommentListActivity gone = open().get();
        // Stopping the server loses what it stored, and the finally block starts a fresh one so
        // later tests still have a server.
        AppTesting.stopServer();
        try {
            endOfList(gone);
        } finally {
            AppTesting.startServer();
        }
    }

    /** Shows the list's rows to its end, where paging is refused: the message shows and the pending row goes. */
    private static void endOfList(CommentListActivity comments) throws Exception {
        Crouton.cancelAllCroutons();
        ListView list = comments.findViewById(R.id.lvComments);
        // Rendering every row through texts reaches the last, which starts the page request; the
        // wait ends when that request has failed, the adapter is back to ten rows and the error
        // text shows.
        AppTesting.waitFor(() -> AppTesting.texts(list).size() > 0 && list.getAdapter().getCount() == 10
                && AccountTest.shows(comments, comments.getString(R.string.MessageErrorConnect)), 10000);
    }
}
