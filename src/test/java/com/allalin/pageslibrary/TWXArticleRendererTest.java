/*
 * Renders a small generated publication through the reader's own pipeline and checks the views it
 * produces. publicationXml writes two pages of XML, and parse turns them into a TWXArticle with
 * TWXPublicationXmlHandler. The test then hands the landscape pages to a
 * TWXArticleViewPagerAdapter inside a HostActivity laid out at 1024 x 768. Host, the adapter's
 * listener, collects page exceptions and button actions for the assertions, and answers asset
 * requests with null, about:blank or a missing file. holderFor gives the holder class each element
 * kind should end up with.
 */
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
import com.allalin.articlelibrary.ui.detail.article.model.TWXPublication;
import com.allalin.articlelibrary.ui.detail.handler.TWXPublicationXmlHandler;
import com.allalin.articlelibrary.ui.detail.tasks.TWXArticleXmlProcessTask;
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
import com.allalin.pageslibrary.models.TWXTwixlElement;
import com.allalin.pageslibrary.models.TWXWebviewer;
import com.allalin.pageslibrary.models.background.TWXBackgroundImage;
import com.allalin.pageslibrary.models.background.TWXTumb;
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent;
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener;
import com.allalin.pageslibrary.viewholders.background.TWXBackgroundViewHolder;
import com.allalin.pageslibrary.viewholders.background.TWXTumbnailHolder;
import com.allalin.pageslibrary.viewholders.button.TWXButtonViewHolder;
import com.allalin.pageslibrary.viewholders.movie.TWXMovieViewHolder;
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
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The plain Application: the renderer needs none of the app's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TWXArticleRendererTest {
    /**
     * Holds the publication.xml written by each test; JUnit removes the folder afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Web views want an activity that answers geolocation prompts, as the app's activities do. */
    public static class HostActivity extends Activity implements TWXWebView.TWXGeoPermissionListener {
        /**
         * The callback is never invoked, so geolocation prompts stay unanswered during the test.
         */
        @Override public void geoPermissionListener(String origin, GeolocationPermissions.Callback callback) {}
    }

    /** The renderer's host; records errors and button actions. */
    static class Host implements TWXArticleRecyclerPageAdapter.AdapterListener {
        /**
         * Filled by onArticlePageException; the test expects it to stay empty after layout.
         */
        final List<Exception> errors = new ArrayList<>();
        /**
         * Every action passed to onButtonClicked, in order; the tap check compares it with a
         * one-item list.
         */
        final List<TWXAction> clicked = new ArrayList<>();
        @Override public void onArticlePageException(Exception e) { errors.add(e); }
        @Override public boolean isPageVisible(int pageNumber) { return false; }
        @Override public void onButtonClicked(TWXAction action) { clicked.add(action); }
        @Override public String getButtonNormalUrl(TWXButton button) { return "file:///missing/" + button.getNormal(); }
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
        /**
         * Every web viewer gets about:blank, whatever its url attribute says.
         */
        @Override public String getWebviewUrl(TWXWebviewer element) { return "about:blank"; }
        @Override public boolean onLoadOverrideWebviewUrl(String url, TWXWebviewer model, WebView webView, boolean external) { return false; }
        @Override public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, WebView webView) {}
        @Override public void onHideCustomView(WebView webView) {}
        @Override public File getImageSequenceUrl(TWXImageSequence sequence, int number) { return null; }
        @Override public File getTumbUrl(TWXTumb tumb) { return null; }
        @Override public TWXPdfIHandler getPdfHandler() { return null; }
        @Override public File getPdfFile(TWXWebviewer webviewer) { return null; }
    }

    /**
     * Analytics callback that ignores every name and elementId it is given.
     */
    static final TWXCallbackAnalyticEvent ANALYTICS = (name, elementId) -> {};

    /**
     * Custom-variable requests and updates from web views are ignored.
     */
    static final TWXWebViewListener WEB = new TWXWebViewListener() {
        @Override public void onGetCustomVars(String request, WebView view) {}
        @Override public void onSetCustomVars(String pageName) {}
    };

    /** Two landscape pages, each with a button that moves a two-state slideshow on, a web viewer and a movie. */
    static String publicationXml() {
        StringBuilder pages = new StringBuilder();
        // Page n's button acts on slideshow s<n>, so page one's button targets s1 and page two's
        // targets s2; the slideshow ids are unique across the article.
        for (int n = 1; n <= 2; n++) {
            pages.append("<page number=\"").append(n).append("\" width=\"1024\" height=\"768\">")
                 .append("<full>page").append(n).append("_full.pdf</full>")
                 .append("<buttons><button x=\"100\" y=\"100\" width=\"200\" height=\"50\" normal=\"b.png\">")
                 .append("<action action=\"slideshow\" slideshow=\"s").append(n).append("\" option=\"go_to_next_state\"/>")
                 .append("</button></buttons>")
                 .append("<slideshows><slideshow id=\"s").append(n).append("\" x=\"50\" y=\"200\" width=\"650\" height=\"300\">")
                 .append("<state x=\"0\" y=\"0\" width=\"650\" height=\"300\" name=\"one\" file=\"one.pdf\"/>")
                 .append("<state x=\"0\" y=\"0\" width=\"650\" height=\"300\" name=\"two\" file=\"two.pdf\"/>")
                 .append("</slideshow></slideshows>")
                 .append("<webviewers><webviewer x=\"720\" y=\"200\" width=\"250\" height=\"300\" url=\"widget/index.html\"/></webviewers>")
                 .append("<movies><movie x=\"50\" y=\"550\" width=\"300\" height=\"150\" movie=\"movie.mp4\" controls=\"yes\"/></movies>")
                 .append("</page>");
        }
        // The layout 1024x768 matches both the dimensions handed to the handler in parse and the
        // size the test lays the pager out at.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<publication orientations=\"landscape\" layout=\"1024x768\" version=\"1\">"
                + "<article><name>Renderer test</name><landscape><title>Renderer</title>"
                + "<pages count=\"2\">" + pages + "</pages></landscape></article></publication>";
    }

    /** Parses the publication.xml with the reader's publication handler, as the article task does. */
    static TWXArticle parse(File publicationXml) throws Exception {
        // The handler gets the same 1024 x 768 as the XML's layout attribute. Its listener
        // callbacks do nothing because the article is read straight from getArticle after parsing.
        TWXPublicationXmlHandler handler = new TWXPublicationXmlHandler(new String[] {"1024", "768"},
                new TWXArticleXmlProcessTask.TWXArticleXmlProcessTaskListener() {
                    @Override public void onArticleAndPublicationLoaded(TWXArticle a, TWXPublication p, File f) {}
                    @Override public void onArticleAndPublicationError(Exception e) {}
                    @Override public void setDimensions(int xmlWidth, int xmlHeight) {}
                });
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // SAXParserFactory is not namespace-aware by default; with this on, the handler receives
        // element names in the localName argument.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        // try-with-resources closes the stream even if parsing throws.
        try (FileInputStream in = new FileInputStream(publicationXml)) {
            reader.parse(new InputSource(in));
        }
        // Only the first article is used; the generated XML contains just one.
        return handler.getArticle().get(0);
    }

    /**
     * Maps an element's model class to the view holder the adapter should create for it. The
     * checks run in order, so a class matching two of them gets the earlier one. Anything matching
     * none of them, here the web viewer, falls through to TWXWebViewHolder.
     */
    static Class<?> holderFor(TWXTwixlElement element) {
        if (element instanceof TWXTumb) return TWXTumbnailHolder.class;
        if (element instanceof TWXBackgroundImage) return TWXBackgroundViewHolder.class;
        if (element instanceof TWXButton) return TWXButtonViewHolder.class;
        if (element instanceof TWXMultistate) return TWXMultistateViewHolder.class;
        if (element instanceof TWXMovie) return TWXMovieViewHolder.class;
        return TWXWebViewHolder.class;
    }

    /**
     * Parses the XML and lays out both pages at 1024 x 768. It checks that each element has a
     * holder of the right kind at its own box, then taps page one's button.
     */
    @Test
    public void articlePagesAreLaidOutWithAHolderPerElement() throws Exception {
        File xml = tmp.newFile("publication.xml");
        Files.write(xml.toPath(), publicationXml().getBytes(StandardCharsets.UTF_8));
        TWXArticle article = parse(xml);
        // setup() takes the activity through create, start and resume, so it can hold a content
        // view.
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The app installs its Picasso at start (TWXPicassoKit); a plain one does here.
        try {
            // setSingletonInstance throws IllegalStateException once a singleton exists; the empty
            // catch keeps whichever instance is already installed.
            Picasso.setSingletonInstance(new Picasso.Builder(activity).build());
        } catch (IllegalStateException alreadySet) {
        }
        Host host = new Host();
        TWXArticlePageViewPager pager = new TWXArticlePageViewPager(activity);
        // Only the landscape pages are passed, since the publication declares landscape as its
        // only orientation.
        TWXArticleViewPagerAdapter pagerAdapter = new TWXArticleViewPagerAdapter(activity, article.getLandscapePages(),
                pager, host, ANALYTICS, WEB, "content", "fonts");
        pager.setAdapter(pagerAdapter);
        // The pager gets the page size from the XML, so element boxes map onto views at scale 1.0.
        activity.setContentView(pager, new ViewGroup.LayoutParams(1024, 768));
        View root = activity.findViewById(android.R.id.content);
        // Measuring and laying out the content root directly makes the pager and its page lists
        // place their children before the assertions run.
        root.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1024, 768);
        // Runs everything posted to the main looper during layout, so the pages are complete
        // before they are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, article.getLandscapePages().size());
        assertEquals(2, pager.getPagesCount());
        for (int i = 0; i < 2; i++) {
            // getView(i) is the TWXPageCollectionView built for page i; its adapter must hold
            // exactly one item per parsed element.
            TWXPageCollectionView pageView = pagerAdapter.getView(i);
            List<TWXTwixlElement> elements = article.getLandscapePages().get(i).getElements();
            assertEquals(elements.size(), pageView.getAdapter().getItemCount());
            // Every element lies on screen, so each has a laid-out holder covering its box.
            Set<Integer> positions = new HashSet<>();
            Set<Class<?>> kinds = new HashSet<>();
            for (int c = 0; c < pageView.getChildCount(); c++) {
                RecyclerView.ViewHolder holder = pageView.getChildViewHolder(pageView.getChildAt(c));
                // The holder's adapter position indexes the page's element list, which ties each
                // child view back to its model.
                TWXTwixlElement element = elements.get(holder.getAdapterPosition());
                positions.add(holder.getAdapterPosition());
                // Classes are compared by identity, and the element id serves as the failure
                // message.
                assertSame(element.getId(), holderFor(element), holder.getClass());
                kinds.add(holder.getClass());
                // (Robolectric's WebView keeps no frame, so web views are left out here.)
                if (!(holder.itemView instanceof WebView)) {
                    // With the pager the same size as the page, the view's left and bottom edges
                    // must equal the element's box at scale 1.0.
                    assertEquals(element.getId(), element.getLeft(1.0), holder.itemView.getLeft());
                    assertEquals(element.getId(), element.getBottom(1.0), holder.itemView.getBottom());
                }
            }
            // A position count equal to the element count shows that every element has an attached
            // holder, not just some of them.
            assertEquals(elements.size(), positions.size());
            // The page's thumbnail, background slices, button, slideshow, web viewer and movie
            assertEquals(new HashSet<>(Arrays.asList(TWXTumbnailHolder.class, TWXBackgroundViewHolder.class,
                    TWXButtonViewHolder.class, TWXMultistateViewHolder.class, TWXWebViewHolder.class,
                    TWXMovieViewHolder.class)), kinds);
        }
        // Errors from both pages gathered through onArticlePageException; the list's text is the
        // failure message.
        assertTrue(host.errors.toString(), host.errors.isEmpty());

        // A tap on the button hands its action over; the slideshow it names is found by id.
        TWXPageCollectionView first = pagerAdapter.getView(0);
        // Page one's only button has one action, the go_to_next_state action on slideshow s1.
        TWXAction action = article.getLandscapePages().get(0).getButtons().get(0).getActions().get(0);
        for (int c = 0; c < first.getChildCount(); c++) {
            // Clicks whichever child holds the button; each page has exactly one.
            if (first.getChildViewHolder(first.getChildAt(c)) instanceof TWXButtonViewHolder) first.getChildAt(c).performClick();
        }
        // The same action object must reach onButtonClicked, exactly once.
        assertEquals(Arrays.asList(action), host.clicked);
        // The action's slideshow id, s1, must resolve to a multistate holder on the same page.
        assertTrue(first.getItemViewHolder(action.getSlideshow()) instanceof TWXMultistateViewHolder);
    }
}
