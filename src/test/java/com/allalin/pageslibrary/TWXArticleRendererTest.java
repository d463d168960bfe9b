package com.allalin.pageslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.adapter.TWXArticleViewPagerAdapter;
import com.allalin.pageslibrary.models.TWXAction;
import com.allalin.pageslibrary.models.TWXArticle;
import com.allalin.pageslibrary.models.TWXButton;
import com.allalin.pageslibrary.models.TWXImageSequence;
import com.allalin.pageslibrary.models.TWXMovie;
import com.allalin.pageslibrary.models.TWXMultistate;
import com.allalin.pageslibrary.models.TWXPage;
import com.allalin.pageslibrary.models.TWXSound;
import com.allalin.pageslibrary.models.TWXState;
import com.allalin.pageslibrary.models.TWXTwixlElement;
import com.allalin.pageslibrary.models.TWXWebviewer;
import com.allalin.pageslibrary.models.background.TWXBackgroundImage;
import com.allalin.pageslibrary.models.background.TWXTumb;
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent;
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener;
import com.allalin.pageslibrary.viewholders.background.TWXBackgroundViewHolder;
import com.allalin.pageslibrary.viewholders.background.TWXTumbnailHolder;
import com.allalin.pageslibrary.viewholders.button.TWXButtonViewHolder;
import com.allalin.pageslibrary.viewholders.multistate.TWXMultistateViewHolder;
import com.allalin.pageslibrary.viewholders.webview.TWXWebViewHolder;
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer;
import com.allalin.pageslibrary.views.multistate.TWXMultistateView;
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView;
import com.allalin.pageslibrary.views.viewpager.TWXArticlePageViewPager;
import com.allalin.pageslibrary.views.webview.TWXWebView;
import com.allalin.pdflibrary.handler.TWXPdfIHandler;
import com.google.android.exoplayer2.Player;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The plain Application: the renderer needs none of the app's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TWXArticleRendererTest {

    /** Web views want an activity that answers geolocation prompts, as the app's activities do. */
    public static class HostActivity extends Activity implements TWXWebView.TWXGeoPermissionListener {
        @Override public void geoPermissionListener(String origin, GeolocationPermissions.Callback callback) {}
    }

    /** The renderer's host; records errors and button actions. */
    static class Host implements TWXArticleRecyclerPageAdapter.AdapterListener {
        final List<Exception> errors = new ArrayList<>();
        final List<TWXAction> clicked = new ArrayList<>();
        @Override public void onArticlePageException(Exception e) { errors.add(e); }
        @Override public boolean isPageVisible(int pageNumber) { return false; }
        @Override public void onButtonClicked(TWXAction action) { clicked.add(action); }
        @Override public String getButtonNormalUrl(TWXButton button) { return ""; }
        @Override public String getButtonClickUrl(TWXButton button) { return ""; }
        @Override public String getBackgroundUrl(TWXBackgroundImage background, double scale) { return null; }
        @Override public boolean unbindMovieHolderPlayer(TWXTwixlElement element) { return false; }
        @Override public Player getMovieHolderPlayer(TWXTwixlElement element) { return null; }
        @Override public String getVideoUrlPlayer(TWXMovie element) { return null; }
        @Override public String getSoundUrlPlayer(TWXSound element) { return null; }
        @Override public void onFullscreenClicked(TWXMoviePlayer player, TWXTwixlElement element) {}
        @Override public void onPause(Player player, TWXTwixlElement element) {}
        @Override public void onPlay(Player player, TWXTwixlElement element) {}
        @Override public void onMultistateDoubleTap(TWXMultistateView view, TWXMultistate multistate) {}
        @Override public String getWebviewUrl(TWXWebviewer element) { return "about:blank"; }
        @Override public boolean onLoadOverrideWebviewUrl(String url, TWXWebviewer model, WebView webView, boolean external) { return false; }
        @Override public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, WebView webView) {}
        @Override public void onHideCustomView(WebView webView) {}
        @Override public File getImageSequenceUrl(TWXImageSequence sequence, int number) { return null; }
        @Override public File getTumbUrl(TWXTumb tumb) { return null; }
        @Override public TWXPdfIHandler getPdfHandler() { return null; }
        @Override public File getPdfFile(TWXWebviewer webviewer) { return null; }
    }

    static final TWXCallbackAnalyticEvent ANALYTICS = (name, elementId) -> {};

    static final TWXWebViewListener WEB = new TWXWebViewListener() {
        @Override public void onGetCustomVars(String request, WebView view) {}
        @Override public void onSetCustomVars(String pageName) {}
    };

    /**
     * A page as the publication handler builds it: 768 x 1024 with its full PDF, a button whose
     * action goes to the next slide of a two-state slideshow, and a web viewer.
     */
    static TWXPage page(int number) {
        TWXPage page = new TWXPage("page" + number, 0.0, 1024.0, 0.0, 768.0);
        page.setNumber(String.valueOf(number));
        page.setFull("page" + number + "_full.pdf");
        TWXAction action = new TWXAction("b" + number, 100.0, 150.0, 100.0, 300.0);
        action.setActionWidget(TWXAction.SLIDESHOW);
        action.setSlideshow("s" + number);
        action.setOption("go_to_next_state");
        TWXButton button = new TWXButton("b" + number, 100.0, 150.0, 100.0, 300.0);
        button.addAction(action);
        page.addButtons(new ArrayList<>(Arrays.asList(button)));
        TWXMultistate slideshow = new TWXMultistate("s" + number, 200.0, 500.0, 50.0, 700.0);
        slideshow.setStates(new ArrayList<>(Arrays.asList(new TWXState("one", 0.0, 300.0, 0.0, 650.0),
                                                          new TWXState("two", 0.0, 300.0, 0.0, 650.0))));
        page.setMultistates(new ArrayList<>(Arrays.asList(slideshow)));
        TWXWebviewer webviewer = new TWXWebviewer("w" + number, 600.0, 900.0, 50.0, 700.0);
        webviewer.setUrl("widget/index.html");
        page.setWebviewers(new ArrayList<>(Arrays.asList(webviewer)));
        return page;
    }

    static Class<?> holderFor(TWXTwixlElement element) {
        if (element instanceof TWXTumb) return TWXTumbnailHolder.class;
        if (element instanceof TWXBackgroundImage) return TWXBackgroundViewHolder.class;
        if (element instanceof TWXButton) return TWXButtonViewHolder.class;
        if (element instanceof TWXMultistate) return TWXMultistateViewHolder.class;
        return TWXWebViewHolder.class;
    }

    @Test
    public void articlePagesAreLaidOutWithAHolderPerElement() {
        TWXArticle article = new TWXArticle();
        article.setLandscapePages(new ArrayList<>(Arrays.asList(page(1), page(2))));
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The app installs its Picasso at start (TWXPicassoKit); a plain one does here.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(activity).build());
        } catch (IllegalStateException alreadySet) {
        }
        Host host = new Host();
        TWXArticlePageViewPager pager = new TWXArticlePageViewPager(activity);
        TWXArticleViewPagerAdapter pagerAdapter = new TWXArticleViewPagerAdapter(activity, article.getLandscapePages(),
                pager, host, ANALYTICS, WEB, "content", "fonts");
        pager.setAdapter(pagerAdapter);
        activity.setContentView(pager, new ViewGroup.LayoutParams(768, 1024));
        View root = activity.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 768, 1024);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getPagesCount());
        for (int i = 0; i < 2; i++) {
            TWXPageCollectionView pageView = pagerAdapter.getView(i);
            List<TWXTwixlElement> elements = article.getLandscapePages().get(i).getElements();
            assertEquals(elements.size(), pageView.getAdapter().getItemCount());
            // Every element lies on screen, so each has a laid-out holder covering its box.
            Set<Integer> positions = new HashSet<>();
            for (int c = 0; c < pageView.getChildCount(); c++) {
                RecyclerView.ViewHolder holder = pageView.getChildViewHolder(pageView.getChildAt(c));
                TWXTwixlElement element = elements.get(holder.getAdapterPosition());
                positions.add(holder.getAdapterPosition());
                assertSame(element.getId(), holderFor(element), holder.getClass());
                // (Robolectric's WebView keeps no frame, so web views are left out here.)
                if (!(holder.itemView instanceof WebView)) {
                    assertEquals(element.getId(), element.getLeft(1.0), holder.itemView.getLeft());
                    assertEquals(element.getId(), element.getBottom(1.0), holder.itemView.getBottom());
                }
            }
            assertEquals(elements.size(), positions.size());
        }
        assertTrue(host.errors.toString(), host.errors.isEmpty());

        // A tap on the button hands its action over; the slideshow it names is found by id.
        TWXPageCollectionView first = pagerAdapter.getView(0);
        TWXAction action = article.getLandscapePages().get(0).getButtons().get(0).getActions().get(0);
        for (int c = 0; c < first.getChildCount(); c++) {
            if (first.getChildViewHolder(first.getChildAt(c)) instanceof TWXButtonViewHolder) first.getChildAt(c).performClick();
        }
        assertEquals(Arrays.asList(action), host.clicked);
        assertTrue(first.getItemViewHolder(action.getSlideshow()) instanceof TWXMultistateViewHolder);
    }
}
