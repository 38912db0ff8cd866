/*
 * Shows one science article as a scrolling list, with the article and its category taken from the
 * launching Intent's "article" and "category" extras. createScrollable sets up the toolbar and
 * list and derives the article and category name fields. onStart, getAction and track all read
 * those fields, so createScrollable must have run before them. While the list scrolls, the toolbar
 * text follows the chapter at the top, and it falls back to the article title. Between onStart and
 * onStop the page is reported to App Indexing as a view action, and the screen is tracked in
 * onCreate and on every resume.
 */
package com.dalbenex.screenfilter.science;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbenex.screenfilter.BaseHidableToolbarActivity;
import com.dalbenex.screenfilter.R;
import com.dalbenex.screenfilter.Utils.ResourceService;
import com.dalbenex.screenfilter.apiservice.AppItem;
import com.dalbenex.screenfilter.apiservice.Article;
import com.dalbenex.screenfilter.apiservice.ArticleCategory;
import com.dalbenex.screenfilter.apiservice.TrackingService;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

public class DescriptionActivity extends BaseHidableToolbarActivity<ObservableRecyclerView> {

    /**
     * Built in onStart from the lowercased category and article names, then used as the indexed
     * Thing's URL in getAction.
     */
    private Uri activityUri;
    /**
     * Localized article title. It is the toolbar's fallback text whenever no chapter title
     * resolves, and the indexed Thing's name.
     */
    private String activityTitle;

    private String articleCategoryName;
    private String articleName;
    private String categoryKey;
    private String articleCategoryKey;
    private GoogleApiClient googleApiClient;

    private BaseDescriptionAdapter adapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ObservableRecyclerView recyclerView;
    private ArticleCategory articleCategory;
    private ResourceService resourceService;
    private Article article;

    /**
     * Intentionally a no-op: toolbar hiding needs no extra work when a touch ends.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.actvity_toolbarcontrolrecycleview;
    }

    @Override
    protected ObservableRecyclerView createScrollable() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.drawable.kubik_gray);
        setSupportActionBar(toolbar);
        final RecyclerView.LayoutManager layoutManager;

        final TextView guideToolbarText = (TextView) findViewById(R.id.toolbarText);
        guideToolbarText.setTextColor(ContextCompat.getColor(this, R.color.gray));
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Both extras are required, because name() is called on each of them below and a missing
        // extra leaves a null here.
        article = (Article) getIntent().getSerializableExtra("article");
        articleCategory = (ArticleCategory) getIntent().getSerializableExtra("category");

        resourceService = ResourceService.getInstance();

        recyclerView = (ObservableRecyclerView) findViewById(R.id.scrollable);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundColor(Color.WHITE);

        articleCategoryName = articleCategory.name();
        articleName = article.name();

        // For an article whose name() is SLEEP this yields "science_article_sleep", so the title
        // is looked up under "science_article_sleep_title".
        categoryKey = "science_article_" + article.name().toLowerCase();
        articleCategoryKey = "science_category_" + articleCategory.name().toLowerCase();
        activityTitle = resourceService.getString(categoryKey + "_title");

        guideToolbarText.setText(activityTitle);

        // API 23+ uses View.OnScrollChangeListener and older versions the RecyclerView listener.
        // Both branches run identical title-update logic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(final View v, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
                    // The adapter stays null until onResume calls setView, so scroll events before
                    // then are ignored.
                    if (adapter != null) {
                        // Prefer the first fully visible row. If no row fits entirely on screen,
                        // this returns NO_POSITION (-1), so the first partly visible row is used
                        // instead.
                        int position = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        }
                        // A chapter title such as "Intro" is lowercased and resolved through the
                        // key "science_article_intro_title". If the adapter gives null, or the
                        // resource is null or blank, the toolbar shows activityTitle.
                        String chapterTitle = adapter.getTitle(position);
                        if (chapterTitle != null) {
                            chapterTitle = adapter.getTitle(position).toLowerCase();
                            chapterTitle = resourceService.getString("science_article_" + chapterTitle + "_title");
                        }
                        guideToolbarText.setText(chapterTitle == null || chapterTitle.trim().isEmpty() ? activityTitle : chapterTitle);
                    }
                }
            });
        } else {
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (adapter != null) {
                        // Same fallback from fully visible to partly visible row as in the API 23+
                        // branch.
                        int position = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        }
                        // Same chapter-title resolution and activityTitle fallback as in the API
                        // 23+ branch.
                        String chapterTitle = adapter.getTitle(position);
                        if (chapterTitle != null) {
                            chapterTitle = adapter.getTitle(position).toLowerCase();
                            chapterTitle = resourceService.getString("science_article_" + chapterTitle + "_title");
                        }
                        guideToolbarText.setText(chapterTitle == null || chapterTitle.trim().isEmpty() ? activityTitle : chapterTitle);
                    }
                }
            });
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBarList);
        // Content is built locally in setView, so the loading indicator and pull-to-refresh are
        // switched off.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.htSwipeToRefresh);
        swipeRefreshLayout.setEnabled(false);
        return recyclerView;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        article = (Article) getIntent().getSerializableExtra("article");
        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // Reads articleCategoryName, which only createScrollable assigns.
        track();
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
        // For category NIGHT and article SLEEP the URI ends in "/science/night/sleep".
        activityUri = Uri.parse("android-app://com.dalbenex.screenfilter/screenfilter/app"
                + "/science/" + articleCategoryName.toLowerCase() + "/" + articleName.toLowerCase());
        // Begins the indexed view with ActiveActionStatus. onStop ends it with
        // CompletedActionStatus on a Thing built from the same title and URI.
        AppIndex.AppIndexApi.start(googleApiClient, getAction("http://schema.org/ActiveActionStatus"));
    }

    @Override
    protected void onStop() {
        // The view is ended while the client is still connected, before disconnecting.
        AppIndex.AppIndexApi.end(googleApiClient, getAction("http://schema.org/CompletedActionStatus"));
        googleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Builds a schema.org ViewAction whose Thing carries activityTitle, a description from the
     * "<article key>_indexing_desc" resource, and activityUri. The local categoryKey holds the
     * same value as the field of that name.
     */
    private Action getAction(final String status) {
        final String categoryKey = "science_article_" + articleName.toLowerCase();
        final String desc = resourceService.getString(categoryKey + "_indexing_desc");
        final Thing object = new Thing.Builder().setName(activityTitle).setDescription(desc).setUrl(activityUri).build();
        return new Action.Builder("http://schema.org/ViewAction").setObject(object).setActionStatus(status).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh adapter replaces the previous one on every resume.
        setView();
        track();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void track() {
        // The screen path is "<category>/<article>", both lowercased, under AppItem.SCIENCE.
        TrackingService.getInstance().trackScreen(AppItem.SCIENCE, articleCategoryName.toLowerCase() + "/" + articleName.toLowerCase());
    }

    private void setView() {
        // This adapter's getTitle(position) drives the chapter titles in the scroll listeners.
        adapter = new BaseDescriptionAdapter(this, article, articleName);
        recyclerView.setAdapter(adapter);
    }
}
