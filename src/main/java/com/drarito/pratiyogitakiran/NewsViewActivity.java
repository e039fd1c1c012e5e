/*
 * Shows one news item in a WebView, wrapped in an HTML page styled from bundled assets, and lets
 * the user resize its text, delete it or share it from a bottom bar. onCreate takes the item from
 * the intent and reloads it from the local database. When the full description is not yet stored,
 * it shows the short one with a loading note and asks the server for the rest, and processResponse
 * stores the reply and redraws the page. Every redraw goes through getHtmlPage, with sizes taken
 * from webFontValues at webFontValuesIndex, and that index is also kept in shared preferences. A
 * banner ad loads at once, and an interstitial is requested after 45 seconds unless the activity
 * pauses first.
 */
package com.drarito.pratiyogitakiran;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.drarito.pratiyogitakiran.Utils.Communicate;
import com.drarito.pratiyogitakiran.Utils.GoogleAds;
import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.Utils.WebService;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.interfaces.IWebService;
import com.drarito.pratiyogitakiran.model.News;
import com.drarito.pratiyogitakiran.sqlite.NewsDbHandler;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsViewActivity extends AppCompatActivity implements IWebService {
    WebView browser;
    News news;
    /**
     * Text sizes in pixels from the web_font_values array resource. webFontValuesIndex picks the
     * body size, and the heading is always drawn two pixels larger.
     */
    int[] webFontValues;
    int webFontValuesIndex;
    /**
     * The description that came with the intent, kept because news is replaced by the database
     * copy. It fills the page while the full text loads, and it is always the text used when
     * sharing.
     */
    String short_desc;
    AdView mAdView;
    private BottomBar mBottomBar;
    /**
     * Posts interstitialRunnable once, with a 45 second delay. onPause removes it, so pausing
     * before then means no interstitial is requested for this screen.
     */
    Handler handler;
    Runnable interstitialRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The caller must put a serializable News under the key "news". Its id, language, category
        // and description are read below.
        news = (News) getIntent().getSerializableExtra("news");

        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        TextView title_actionbar = (TextView) v.findViewById(R.id.title);
        // The custom title joins language and category with a dash, for example "Hindi - Exam".
        title_actionbar.setText(news.getLanguage() + " - " + news.getCategory());


        getSupportActionBar().setCustomView(v);

        webFontValues = getResources().getIntArray(R.array.web_font_values);
        // A stored value of "ND" counts as unset, so the first visit starts at index 1, the second
        // entry of the array.
        if (SharedPref.getValueFromSharedPreference(getApplicationContext(), "webFontValuesIndex").equals("ND"))
            SharedPref.SetValueInSharedPreference(this, "webFontValuesIndex", "1");
        // The index is stored as a string. The size buttons keep it between 0 and the last array
        // index, so it can be used directly to index webFontValues.
        webFontValuesIndex = Integer.parseInt(SharedPref.getValueFromSharedPreference(getApplicationContext(), "webFontValuesIndex"));


        browser = (WebView) findViewById(R.id.webview);

        browser.getSettings().setDefaultFontSize(18);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setDefaultTextEncodingName("utf-8");
        // When the user has turned images off, the WebView does not fetch them, and getHtmlPage
        // also hides img elements with CSS.
        if (SharedPref.getValueFromSharedPreference(this, "loadimages").equals("false"))
            browser.getSettings().setLoadsImagesAutomatically(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            browser.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            browser.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        NewsDbHandler db = new NewsDbHandler(this);
        // The intent's description must be saved before news is overwritten by the database row
        // with the same id.
        short_desc = news.getDescription();
        news = db.getSingleNews(news.getId());
        // An isSync of 1 means the full description is already stored locally, so no server call
        // is needed.
        if (news.getIsSync() == 1) {
            news = db.getSingleNews(news.getId());
            // The base URL points at the app's www assets, so the page's relative css, js and font
            // paths resolve. If the selected entry were 16, the heading would get "18" and the
            // body "16".
            browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='heading'><b>" + news.getHeading() + "</b></div><div id='author'>" + news.getCategory() + "<span style='float:right'>" + news.getTime() + "</span></div>" + news.getDescription(), (webFontValues[webFontValuesIndex] + 2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
        } else {
            // The database copy may lack the full text, so the short description is put back on
            // news. Redraws from the size buttons then use it until the sync reply replaces it.
            news.setDescription(short_desc);
            browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='heading'><b>" + news.getHeading() + "</b></div><div id='author'>" + news.getCategory() + "<span style='float:right'>" + news.getTime() + "</span></div>" + short_desc, (webFontValues[webFontValuesIndex] + 2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
            // The reply arrives in processResponse, which stores the full text and redraws the
            // page.
            callForSync();
        }

        browser.setWebChromeClient(new WebChromeClient());
        browser.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Communicate.openUrl(NewsViewActivity.this, url);
                return true;
            }
        });
        //to prevent selection of text
        browser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        browser.setLongClickable(false);

        // attachShy ties the bar to the nested scroll view inside the coordinator layout and
        // passes savedInstanceState on to the library.
        mBottomBar = BottomBar.attachShy((CoordinatorLayout) findViewById(R.id.myCoordinator), findViewById(R.id.nestedScrollView), savedInstanceState);
        mBottomBar.useFixedMode();
        mBottomBar.useDarkTheme();
        mBottomBar.setActiveTabColor("#ffffff");
        // Positions 0 to 3 follow the order of the tabs set below: larger text, smaller text,
        // remove and share. The switch in onTabSelected relies on this order.
        mBottomBar.setDefaultTabPosition(3);
        mBottomBar.setItems(new BottomBarTab(R.drawable.ic_plus, "Aa+"), new BottomBarTab(R.drawable.ic_minus, "Aa-"), new BottomBarTab(R.drawable.ic_delete, "Remove"), new BottomBarTab(R.drawable.ic_share, "Share"));

        mBottomBar.setOnTabClickListener(new OnTabClickListener() {
            // Counts callbacks. The very first onTabSelected call does nothing, so an initial
            // selection of the default tab (position 3, share) does not act. Every later call acts
            // on its position.
            int i = 0;

            @Override
            public void onTabSelected(int position) {
                if (i != 0) {
                    switch (position) {
                            case 0:
                                // Growing stops at the last array entry. Each step saves the new
                                // index and redraws the whole page at the next size; for example,
                                // with five entries and the index at 4, the tap is ignored.
                                if (webFontValuesIndex != webFontValues.length - 1) {
                                    webFontValuesIndex++;
                                    SharedPref.SetValueInSharedPreference(NewsViewActivity.this, "webFontValuesIndex", webFontValuesIndex + "");
                                    browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='heading'><b>" + news.getHeading() + "</b></div><div id='author'>" + news.getCategory() + "<span style='float:right'>" + news.getTime() + "</span></div>" + news.getDescription(), (webFontValues[webFontValuesIndex] + 2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
                                }
                                break;
                            case 1:
                                // Shrinking stops at index 0 and otherwise saves and redraws the
                                // same way as growing.
                                if (webFontValuesIndex != 0) {
                                    webFontValuesIndex--;
                                    SharedPref.SetValueInSharedPreference(NewsViewActivity.this, "webFontValuesIndex", webFontValuesIndex + "");
                                    browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='heading'><b>" + news.getHeading() + "</b></div><div id='author'>" + news.getCategory() + "<span style='float:right'>" + news.getTime() + "</span></div>" + news.getDescription(), (webFontValues[webFontValuesIndex] + 2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
                                }
                                break;
                            case 2:
                                // The row is deleted first, then NewsActivity is opened with type
                                // "actionDelete" and the deleted item. FLAG_ACTIVITY_CLEAR_TOP
                                // closes this screen if a NewsActivity already sits below it in
                                // the task.
                                NewsDbHandler db = new NewsDbHandler(NewsViewActivity.this);
                                db.deleteNews(news);
                                Intent myIntent = new Intent(NewsViewActivity.this, NewsActivity.class);
                                myIntent.putExtra("type", "actionDelete");
                                myIntent.putExtra("news", news);
                                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(myIntent);
                                break;
                            case 3:
                                // The shared text is the heading, the short description and a
                                // read-more link built from the item id, followed by fixed
                                // download links.
                                Communicate.shareApp(NewsViewActivity.this, "ExampleNews - News Updates", news.getHeading() + "\n\n" + short_desc + "\nread more...\nhttp://news.example:8087/portal/news_single.jsp?id=" + news.getId() + "\n\nDownload Pratiyogita kiran App\nhttp://app.example\n\nDownload MOBILE EXAM APP\nhttp://exam.example");
                                break;

                    }
                }
                i++;
            }

            @Override
            public void onTabReSelected(int position) {
                // Tapping the current tab again counts as selecting it, so Share and the size
                // buttons can be used repeatedly.
                onTabSelected(position);
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(GoogleAds.getBannerAd());

        handler = new Handler();
        interstitialRunnable = new Runnable() {
            public void run() {
                GoogleAds.getInterstitialAd(NewsViewActivity.this);
            }
        };
        // 45000 ms is 45 seconds after the screen is created.
        handler.postDelayed(interstitialRunnable, 45000);
    }

    private String getHtmlPage(String html, String headingFont, String webFont) {

        // While isSync is 0, a loading note follows the content. Once processResponse sets isSync
        // to 1, the redrawn page leaves it out.
        if (news.getIsSync() == 0)
            html += "<br><br><center>Loading...<center>";

        String hideImages = "";
        if (SharedPref.getValueFromSharedPreference(this, "loadimages").equals("false"))
            hideImages = "img {display:none}";

        // Builds a whole document: the bundled stylesheets and scripts, a font face loaded from
        // the assets, body size from webFont and heading size from headingFont in pixels, then the
        // given html inside a .container div.
        return "<html lang='en'><head><title>Bootstrap Example</title><meta charset='utf-8'><meta name=viewport content=target-densitydpi=medium-dpi, width=device-width/><link rel='stylesheet' href='css/bootstrap.min.css'><link rel='stylesheet' href='css/font-awesome.css'/><link rel='stylesheet' href='css/build.css'/><script src='js/jquery-1.11.3.min.js'></script><script src='js/bootstrap.min.js'></script><style>@font-face { font-family:'Roboto'; src: url('fonts/NotoSansDevanagari-Regular.ttf')}" +
                ".container {" +
                "font-family:'Roboto', sans-serif;" +
                "overflow: hidden !important;" +
                "padding:0;" +
                "padding-top:5px;" +
                "margin:0 10px;" +
                "font-size:" + webFont + "px;" +
                "text-align: justify;" +
                "}" +
                "div#heading {" +
                "font-size:" + headingFont + "px;" +
                "margin-bottom:10px" +
                "}" +
                "div#author {" +
                "font-size:13px;" +
                "margin-bottom:10px;" +
                "color:#888" +
                "}" +
                "div#category {" +
                "font-size:13px;" +
                "margin-bottom:5px;" +
                "color:#888" +
                "}" + hideImages + "</style></head><body><div class='container'>" +
                html +
                "</div></body></html>";
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home. It just finishes this
            // activity, returning to whatever screen is below.
            case android.R.id.home:
                finish();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * Asks the server for this item's description, authorised with the stored apiKey and sending
     * the stored mobile number and the item id. The reply comes back to processResponse tagged
     * "sync".
     */
    private void callForSync() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("id", String.valueOf(news.getId()));


        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        WebService.makeWebServiceCall(this, AppController.serverUrl + "getDescription", headers, params, "sync");
    }

    @Override
    public void processResponse(final String response, int mStatusCode, final String requestFor) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject obj = new JSONObject(response);

                    if (!obj.getBoolean("error")) {

                        JSONArray array = obj.getJSONArray("data");
                        NewsDbHandler db = new NewsDbHandler(NewsViewActivity.this);
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject obj1 = array.getJSONObject(i);
                            // Only id, description and the sync flag carry values here; all other
                            // fields are empty strings.
                            News updatedNews = new News(obj1.getInt("id"), "", obj1.getString("description"), "", "", "", 1);
                            db.updateNews(updatedNews);
                            news.setDescription(obj1.getString("description"));
                            news.setIsSync(1);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='heading'><b>" + news.getHeading() + "</b></div><div id='author'>" + news.getCategory() + "<span style='float:right'>" + news.getTime() + "</span></div>" + news.getDescription(), (webFontValues[webFontValuesIndex] + 2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Communicate.showToast(NewsViewActivity.this, obj.getString("message"));
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Communicate.showToast(NewsViewActivity.this, "Network error...");
                        }
                    });
                }
            }
        };
        // The whole parse is posted to the UI thread, so the nested runOnUiThread calls inside it
        // run there as well.
        runOnUiThread(runnable);
    }

    @Override
    public void processErrorResponse(String response) {

    }


    @Override
    public void onPause() {
        // Pausing pauses the banner and cancels the pending interstitial request.
        if (mAdView != null) {
            mAdView.pause();
        }
        if (handler != null)
            handler.removeCallbacks(interstitialRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
