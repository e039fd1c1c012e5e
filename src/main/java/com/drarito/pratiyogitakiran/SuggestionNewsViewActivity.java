/*
 * Shows one news item, passed in through the launching intent, as a generated HTML page in a
 * WebView, with bottom tabs that step the text size up or down or share the item. Pages are built
 * by getHtmlPage from the item's fields and the stored font-size index, and are rebuilt whenever
 * the index or the item changes. When the item has no long description yet (isSync 0), the short
 * description is shown with a loading note and callForSync asks the server for the full text.
 * processResponse stores that text in the local database and redraws the page. A banner ad loads
 * at once and an interstitial is scheduled for 45 seconds later.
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

public class SuggestionNewsViewActivity extends AppCompatActivity implements IWebService {

    /**
     * Renders every page through loadDataWithBaseURL with the asset folder as base, so the
     * relative css, js and font paths inside the generated HTML resolve to bundled assets.
     */
    WebView browser;
    /**
     * Pixel sizes from the web_font_values resource; webFontValuesIndex picks one, kept in shared
     * preferences as a string so the choice outlives the activity.
     */
    int[] webFontValues;
    int webFontValuesIndex;
    private BottomBar mBottomBar;
    /**
     * The item being shown; processResponse changes it in place, and the back and home paths pass
     * this same object on to SearchActivity.
     */
    News news;
    AdView mAdView;
    /**
     * Scheduled on handler in onCreate and removed in onPause, so leaving the screen within 45
     * seconds means no interstitial is requested.
     */
    Runnable interstitialTask;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggetion_news_view);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The activity needs this extra: every later step reads news, and nothing here checks it
        // for null.
        news = (News) getIntent().getSerializableExtra("news");

        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(news.getLanguage() + " - " + news.getCategory());
        getSupportActionBar().setCustomView(v);

        webFontValues = getResources().getIntArray(R.array.web_font_values);
        // When the stored index equals "ND" it is seeded with "1", so the parse below always
        // receives a numeric string on this path.
        if (SharedPref.getValueFromSharedPreference(getApplicationContext(), "webFontValuesIndex").equals("ND")) {
            SharedPref.SetValueInSharedPreference(this, "webFontValuesIndex", "1");
        }
        // The stored index is not checked against webFontValues.length; it stays in range only
        // because the tab handlers keep it between 0 and length - 1.
        webFontValuesIndex = Integer.parseInt(SharedPref.getValueFromSharedPreference(getApplicationContext(), "webFontValuesIndex"));

        //set up web settings
        browser = (WebView) findViewById(R.id.webview);
        browser.getSettings().setDefaultFontSize(18);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setDefaultTextEncodingName("utf-8");

        // Turning off automatic image loading here works together with the img {display:none} rule
        // that getHtmlPage adds for the same preference.
        if (SharedPref.getValueFromSharedPreference(this, "loadimages").equals("false")) {
            browser.getSettings().setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            browser.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            browser.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // isSync 1 means the long description is already stored locally; otherwise the short
        // description is shown and the full text is fetched. Heading size is body size plus 2, so
        // if the selected array value were 16 the heading would be 18px and the body 16px.
        if (news.getIsSync() == 1) {
            browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='heading'><b>" + news.getHeading() + "</b></div><div id='author'>" + news.getCategory() + "<span style='float:right'>" + news.getTime() + "</span></div>" + news.getLongDescription(), (webFontValues[webFontValuesIndex] + 2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
        } else {
            browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='heading'><b>" + news.getHeading() + "</b></div><div id='author'>" + news.getCategory() + "<span style='float:right'>" + news.getTime() + "</span></div>" + news.getDescription(), (webFontValues[webFontValuesIndex] + 2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
            callForSync();
        }

        browser.setWebChromeClient(new WebChromeClient());
        browser.setWebViewClient(new WebViewClient() {

            // Empty override; the page needs no work after loading.
            public void onPageFinished(WebView view, final String url) {

            }


            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                Communicate.openUrl(SuggestionNewsViewActivity.this, url);
                return true;
            }
        });
        // Consuming the long click and disabling long-clickable means no text-selection menu
        // appears on the article.
        browser.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        browser.setLongClickable(false);

        // attachShy ties the bar to the nested scroll view, so it hides and shows as the content
        // scrolls.
        mBottomBar = BottomBar.attachShy((CoordinatorLayout) findViewById(R.id.myCoordinator), findViewById(R.id.nestedScrollView), savedInstanceState);
        mBottomBar.useFixedMode();
        mBottomBar.useDarkTheme();
        mBottomBar.setActiveTabColor("#ffffff");

        // Position 2 is the Share tab, so the plus and minus tabs can be tapped straight away
        // without re-selecting.
        mBottomBar.setDefaultTabPosition(2);
        mBottomBar.setItems(new BottomBarTab(R.drawable.ic_plus, "Aa+"),
                new BottomBarTab(R.drawable.ic_minus, "Aa-"),
                new BottomBarTab(R.drawable.ic_share, "Share")
        );
        mBottomBar.setOnTabClickListener(new OnTabClickListener() {
            // Counts selection callbacks; the first one is ignored, so only later taps act, and
            // share is never run by that first call.
            int tabSelections = 0;

            @Override
            public void onTabSelected(int position) {
                if (tabSelections != 0)
                    switch (position) {
                        case 0:
                            // Raising stops at the last array entry and lowering stops at 0, so
                            // the index stays a valid position in webFontValues. Each step is
                            // saved first and then the page is rebuilt in full.
                            if (webFontValuesIndex != webFontValues.length - 1) {
                                webFontValuesIndex = webFontValuesIndex + 1;
                                SharedPref.SetValueInSharedPreference(SuggestionNewsViewActivity.this, "webFontValuesIndex", webFontValuesIndex + "");
                                // The same choice as in onCreate: after a sync has finished isSync
                                // is 1, so a resize shows the long text rather than falling back
                                // to the short one.
                                if (news.getIsSync() == 1) {
                                    browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='heading'><b>" + news.getHeading() + "</b></div><div id='author'>" + news.getCategory() + "<span style='float:right'>" + news.getTime() + "</span></div>" + news.getLongDescription(), (webFontValues[webFontValuesIndex] + 2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
                                } else {
                                    browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='heading'><b>" + news.getHeading() + "</b></div><div id='author'>" + news.getCategory() + "<span style='float:right'>" + news.getTime() + "</span></div>" + news.getDescription(), (webFontValues[webFontValuesIndex] + 2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
                                }
                            }
                            break;
                        case 1:
                            if (webFontValuesIndex != 0) {
                                webFontValuesIndex = webFontValuesIndex - 1;
                                SharedPref.SetValueInSharedPreference(SuggestionNewsViewActivity.this, "webFontValuesIndex", webFontValuesIndex + "");
                                if (news.getIsSync() == 1) {
                                    browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='heading'><b>" + news.getHeading() + "</b></div><div id='author'>" + news.getCategory() + "<span style='float:right'>" + news.getTime() + "</span></div>" + news.getLongDescription(), (webFontValues[webFontValuesIndex] + 2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
                                } else {
                                    browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='heading'><b>" + news.getHeading() + "</b></div><div id='author'>" + news.getCategory() + "<span style='float:right'>" + news.getTime() + "</span></div>" + news.getDescription(), (webFontValues[webFontValuesIndex] + 2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
                                }
                            }
                            break;
                        case 2:
                            // The shared text uses the short description plus a read-more link
                            // built from the item id, whatever text is shown on screen.
                            Communicate.shareApp(SuggestionNewsViewActivity.this, "Acme - News Updates", news.getHeading() +
                                    "\n\n" + news.getDescription() +
                                    "\nread more...\nhttp://news.example:8087/Acme/news_single.jsp?id=" + news.getId() +
                                    "\n\nDownload Pratiyogita kiran App\nhttp://app.example" +
                                    "\n\nDownload MOBILE EXAM APP\n" +
                                    "http://mobile.example");
                            break;
                    }
                tabSelections++;
            }

            @Override
            public void onTabReSelected(int position) {
                onTabSelected(position);
            }
        });

        // Ads
        mAdView = (AdView) findViewById(R.id.adView);
        // The banner is paused, resumed and destroyed in step with the activity lifecycle below.
        mAdView.loadAd(GoogleAds.getBannerAd());

        handler = new Handler();
        interstitialTask = new Runnable() {
            public void run() {
                GoogleAds.getInterstitialAd(SuggestionNewsViewActivity.this);
            }
        };
        handler.postDelayed(interstitialTask, 45000);
    }

    /**
     * Wraps the body fragment in a full HTML page whose style sheet sets the body and heading
     * sizes from the given strings. The loading note depends on news.getIsSync() at call time, not
     * on which description the caller chose. If the loadimages preference is "false" a rule hiding
     * all images is added too.
     */
    private String getHtmlPage(final String html, String headingFontSize, String normalFontSize) {
        String desc = html;
        if (news.getIsSync() == 0) {
            desc = desc + "<br><br><center>Loading...<center>";
        }
        String loadimages = "";
        if (SharedPref.getValueFromSharedPreference(this, "loadimages").equals("false")) {
            loadimages = "img {display:none}";
        }
        return "<html lang='en'>" +
                "<head>" +
                "<title>Bootstrap Example</title>" +
                "<meta charset='utf-8'>" +
                "<meta name=viewport content=target-densitydpi=medium-dpi, width=device-width/>" +
                "<link rel='stylesheet' href='css/bootstrap.min.css'>" +
                "<link rel='stylesheet' href='css/font-awesome.css'/>" +
                "<link rel='stylesheet' href='css/build.css'/>" +
                "<script src='js/jquery-1.11.3.min.js'>" +
                "</script><script src='js/bootstrap.min.js'>" +
                "</script>" +
                "<style>" +
                "@font-face { font-family:'Roboto'; src: url('fonts/NotoSansDevanagari-Regular.ttf')}" +
                ".container {" +
                "font-family:'Roboto', sans-serif;" +
                "overflow: hidden !important;" +
                "padding:0;" +
                "padding-top:5px;" +
                "margin:0 10px;" +
                "font-size:" + normalFontSize + "px;" +
                "text-align: justify;" +
                "}" +
                "div#heading {" +
                "font-size:" + headingFontSize + "px;" +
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
                "}" + loadimages +
                "</style>" +
                "</head>" +
                "<body>" +
                "<div class='container'>" +
                desc +
                "</div>" +
                "</body>" +
                "</html>";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            // The up arrow starts SearchActivity with CLEAR_TOP, passing the current item, which
            // carries the long description once a sync has finished.
            case android.R.id.home:
                returnValue = true;
                Intent myIntent = new Intent(this, SearchActivity.class);
                myIntent.putExtra("type", "actionLongDescriptionAvailable");
                myIntent.putExtra("news", news);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Sends the stored mobile value and the item id, with the stored apiKey as the Authorization
     * header; "sync" is the request type passed along with the request.
     */
    private void callForSync() {
        Map<String, String> param = new HashMap<>();
        param.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        param.put("id", news.getId() + "");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        // The request path is built by appending getDescription to AppController.serverUrl.
        WebService.makeWebServiceCall(this, AppController.serverUrl + "getDescription", headers, param, "sync");
    }

    @Override
    public void processResponse(final String response, int mStatusCode, String requestType) {
        // All the work, database writes included, runs on the UI thread through runOnUiThread; the
        // nested runOnUiThread calls then run right away, since they are made from that same
        // thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject obj = new JSONObject(response);
                    // requestType and mStatusCode are not checked, so any response that parses is
                    // handled as a sync result.
                    if (!obj.getBoolean("error")) {
                        JSONArray array = obj.getJSONArray("data");
                        NewsDbHandler db = new NewsDbHandler(SuggestionNewsViewActivity.this);
                        // Each entry in data is saved with isSync 1 and also copied into news;
                        // with more than one entry, the last description is the one shown.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj1 = array.getJSONObject(i);
                            // Only the id, the description and the sync flag of the new News carry
                            // data; the other text fields are empty strings.
                            News updatedNews = new News(obj1.getInt("id"), "", obj1.getString("description"), "", "", "", 1);
                            db.updateNews(updatedNews);
                            news.setLongDescription(obj1.getString("description"));
                            news.setIsSync(1);
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // news.setIsSync(1) has already run, so getHtmlPage leaves out
                                    // the loading note on this redraw.
                                    browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='heading'><b>" + news.getHeading() + "</b></div><div id='author'>" + news.getCategory() + "<span style='float:right'>" + news.getTime() + "</span></div>" + news.getLongDescription(), (webFontValues[webFontValuesIndex] + 2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
                                } catch (Exception e) {
                                    //suppress
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // The server's message is shown when error is true; a failure
                                    // to read it is swallowed.
                                    Communicate.showToast(SuggestionNewsViewActivity.this, obj.getString("message"));
                                } catch (Exception e1) {
                                    //suppress
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing error, data or description key, ends
                    // up in this generic toast.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Communicate.showToast(SuggestionNewsViewActivity.this, "Network error...");
                        }
                    });
                }
            }
        };
        runOnUiThread(runnable);
    }

    @Override
    public void processErrorResponse(String errorResponse) {
    }

    @Override
    public void onBackPressed() {
        // The default back action runs first, then SearchActivity is started the same way as from
        // the up arrow.
        super.onBackPressed();
        Intent myIntent = new Intent(this, SearchActivity.class);
        myIntent.putExtra("type", "actionLongDescriptionAvailable");
        myIntent.putExtra("news", news);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        if (handler != null) {
            // Only the pending interstitial is cancelled; onResume does not schedule it again.
            handler.removeCallbacks(interstitialTask);
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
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
