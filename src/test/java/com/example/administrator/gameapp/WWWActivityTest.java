/*
 * Drives the web screen without rendering anything. ShadowWebView hands out the WebViewClient,
 * WebChromeClient and touch listener that the activity set, and the tests call them by hand. A
 * DialogFragment tagged "progress" covers loading while the WebView is invisible, until the page
 * commits or progress reaches 100. Back walks the history before it finishes the activity, and an
 * offline touch is swallowed with a dialog tagged "internet".
 */
package com.example.administrator.gameapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WWWActivityTest {
    private static final String URL = "https://example.com/page";

    /**
     * A null url leaves the extra out entirely; setup takes the activity through create, start and
     * resume.
     */
    private static ActivityController<WWWActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WWWActivity.class);
        if (url != null) intent.putExtra("url", url);
        return Robolectric.buildActivity(WWWActivity.class, intent).setup();
    }

    private static DialogFragment dialog(WWWActivity activity, String tag) {
        // Fragment transactions are queued, so they are run first; the lookup returns null when no
        // fragment has the tag.
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void loadsTheUrlWithProgress() {
        WWWActivity activity = open(URL).get();
        WebView web = activity.findViewById(R.id.web_view);
        ShadowWebView shadow = Shadow.extract(web);
        assertEquals(URL, shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        shadow.getWebViewClient().onPageStarted(web, URL, null);
        shadow.getWebChromeClient().onProgressChanged(web, 10);
        // At 10% the page stays hidden behind the progress dialog.
        assertEquals(View.INVISIBLE, web.getVisibility());
        Dialog progress = dialog(activity, "progress").getDialog();
        assertTrue(progress.isShowing());
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        // The percentage goes into loading_text as the string "40".
        assertEquals(activity.getString(R.string.loading_text, "40"),
                ((TextView) progress.findViewById(R.id.load_text_view)).getText().toString());

        // Committing the page closes the dialog and shows the WebView; later progress on the same
        // page leaves the WebView shown.
        shadow.getWebViewClient().onPageCommitVisible(web, URL);
        assertFalse(progress.isShowing());
        assertEquals(View.VISIBLE, web.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 70);
        assertEquals(View.VISIBLE, web.getVisibility());

        // The next page shows progress again until it reaches 100.
        ShadowLooper.idleMainLooper();
        shadow.getWebViewClient().onPageStarted(web, URL, null);
        shadow.getWebChromeClient().onProgressChanged(web, 10);
        progress = dialog(activity, "progress").getDialog();
        assertTrue(progress.isShowing());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(progress.isShowing());
        assertEquals(View.VISIBLE, web.getVisibility());

        ShadowWebView blank = Shadow.extract(open(null).get().findViewById(R.id.web_view));
        assertNull(blank.getLastLoadedUrl());
    }

    @Test
    public void progressEndsBeforeTheDialogIsShownOrAfterLeaving() {
        ActivityController<WWWActivity> controller = open(URL);
        WebView web = controller.get().findViewById(R.id.web_view);
        ShadowWebView shadow = Shadow.extract(web);
        // Progress that ends before any dialog exists must just show the page, with no dialog to
        // dismiss.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, web.getVisibility());

        shadow.getWebChromeClient().onProgressChanged(web, 10);
        Dialog progress = dialog(controller.get(), "progress").getDialog();
        // After onSaveInstanceState, committing a fragment transaction throws
        // IllegalStateException, so the end of progress must still close the dialog without such a
        // failure.
        controller.pause().stop().saveInstanceState(new Bundle());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(progress.isShowing());
    }

    @Test
    public void backGoesThroughHistoryThenCloses() {
        WWWActivity activity = open(URL).get();
        ShadowWebView web = Shadow.extract(activity.findViewById(R.id.web_view));
        // While the WebView reports history, back calls goBack and keeps the activity; once there
        // is none, back finishes it.
        web.setCanGoBack(true);

        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchOfflineShowsNoInternetDialog() {
        WWWActivity activity = open(URL).get();
        ShadowLooper.idleMainLooper();
        WebView web = activity.findViewById(R.id.web_view);
        View.OnTouchListener guard = ((ShadowWebView) Shadow.extract(web)).getOnTouchListener();
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);

        // While online, the listener returns false so the WebView still gets the touch, and no
        // dialog is added.
        assertFalse(guard.onTouch(web, down));
        assertNull(dialog(activity, "internet"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ((ShadowConnectivityManager) Shadow.extract(cm)).setActiveNetworkInfo(null);
        // With no active network the touch is consumed and the "internet" dialog appears with its
        // title.
        assertTrue(guard.onTouch(web, down));
        Dialog shown = dialog(activity, "internet").getDialog();
        assertTrue(shown.isShowing());
        assertEquals("No Internet Connection!", ((ShadowAlertDialog) Shadow.extract(shown)).getTitle());
    }
}
