/*
 * Opens the about screen from the home screen's button and checks its top bar, the hidden top bar
 * button, and that the web view loads about.html from the assets, whose stylesheet link must name
 * a file present in the assets too.
 */
package pl.quaderex.kdm.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

import pl.quaderex.kdm.Fonts;
import pl.quaderex.kdm.KdmApp;
import pl.quaderex.kdm.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsItsTitleAndTheAboutTextOfTheAssets() throws Exception {
        Activity about = KdmApp.open(KdmApp.home(), R.id.main_btn_about);
        assertTrue(about instanceof AboutActivity);

        TextView title = (TextView) about.findViewById(R.id.top_bar_title);
        assertEquals("About", title.getText().toString());
        // the top bar's bold title is drawn with the app's bold face
        assertSame(Fonts.getInstance(about).getFont(Fonts.BOLD), title.getTypeface());
        // The about screen has no top bar action, so its button is hidden.
        assertEquals(View.GONE, about.findViewById(R.id.top_bar_btn).getVisibility());

        String url = shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/about.html", url);
        InputStream page = about.getAssets().open("about.html");
        // The \A delimiter makes Scanner return the whole stream as one token.
        String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
        page.close();
        assertTrue(html.contains("href=\"webview.css\""));
        // open throws if the stylesheet asset is missing, so this call alone checks that it is
        // there.
        about.getAssets().open("webview.css").close();
    }
}
