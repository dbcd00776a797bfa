/*
 * Base screen that every activity extends. onCreate fills shared fields from the application
 * object: the language, the JSON mapper, a whole-number formatter and a blocking progress dialog.
 * Subclasses must call super.onCreate before using any of these. While a screen is resumed it is
 * the drawer listener, so when static pages finish loading its options menu is rebuilt.
 * onCreateOptionsMenu and onOptionsItemSelected agree on item ids of Menu.FIRST plus the page
 * index, and a selected page opens on the store's website.
 */
package com.syvetor.store.wooplazamode.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syvetor.store.wooplazamode.AppContainer;
import com.syvetor.store.wooplazamode.R;
import com.syvetor.store.wooplazamode.UserSession;
import com.syvetor.store.wooplazamode.listener.DrawerAdapterListener;
import com.syvetor.store.wooplazamode.model.DrawerMenuItem;
import com.syvetor.store.wooplazamode.model.PinnedMessage;
import com.syvetor.store.wooplazamode.model.ShopOptionsV2;
import com.syvetor.store.wooplazamode.utils.HttpUrlBuilder;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Base of every screen: shared fields, the pinned message, the force-login check and the toolbar
 * menu of the shop's static pages.
 */
public class CustomActivity extends AppCompatActivity implements DrawerAdapterListener {

    /**
     * Null until onCreate runs; every protected field below is set there.
     */
    protected AppContainer mAppContainer;
    protected String mDefaultLang;
    protected CustomActivity mActivity;
    protected ObjectMapper mObjectMapper;
    protected NumberFormat mNumberFormat;
    protected MaterialDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContainer = (AppContainer) getApplication();
        // Falls back to "fa" when the application has no language set; the same code drives the
        // number format and the locale query parameter of requests.
        mDefaultLang = mAppContainer.getDefaultLang() != null ? mAppContainer.getDefaultLang() : "fa";
        mActivity = this;
        mObjectMapper = mAppContainer.getObjectMapper();
        mNumberFormat = NumberFormat.getNumberInstance(new Locale(mDefaultLang));
        // Prices show without fractions, using NumberFormat's default half-even rounding, so
        // 1250.5 shows as 1250 and 1251.5 as 1252; grouping and digits follow the locale.
        mNumberFormat.setMaximumFractionDigits(0);
        // Indeterminate and not cancelable, so the user waits until a callback dismisses it.
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so the screen in front is the one whose menu gets rebuilt.
        mAppContainer.setDrawerAdapterListener(this);
    }

    /**
     * Puts a toolbar with the given title and an up button on the screen.
     */
    protected void setupToolbar(String title) {
        // The content view must already contain R.id.toolbar; the up button it enables is handled
        // as android.R.id.home in onOptionsItemSelected.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }
    }

    protected void setupPinnedMessage() {
        TextView pinnedMessageView = (TextView) findViewById(R.id.pinned_message);
        // Layouts without a pinned message view simply skip this.
        if (pinnedMessageView == null) {
            return;
        }
        ShopOptionsV2 options = mAppContainer.getShopOptions();
        PinnedMessage pinnedMessage = options != null ? options.getPinnedMessage() : null;
        // A message that is null, empty or only whitespace hides the view instead of showing a
        // blank bar.
        if (pinnedMessage != null && pinnedMessage.getMessage() != null && !pinnedMessage.getMessage().trim().isEmpty()) {
            pinnedMessageView.setText(pinnedMessage.getMessage());
            pinnedMessageView.setVisibility(View.VISIBLE);
        } else {
            pinnedMessageView.setVisibility(View.GONE);
        }
    }

    protected void checkForLogin() {
        ShopOptionsV2 options = mAppContainer.getShopOptions();
        // All three must hold: the plugin flag, the shop's force-login option, and no stored user
        // id. The current screen stays open beneath the login screen.
        if (mAppContainer.isHasForceLoginPlugin() && options != null && options.isForceLogin()
                && !UserSession.getInstance(this).userIsLoggedIn()) {
            startActivity(new Intent(this, LoginRegisterActivity.class));
        }
    }

    @Override
    public void onStaticPagesLoad() {
        // Makes the system call onCreateOptionsMenu again, so newly loaded pages appear.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        List<DrawerMenuItem> pages = mAppContainer.getStaticPagesInMenu();
        for (int i = 0; i < pages.size(); i++) {
            // Page i gets id Menu.FIRST + i and order i; onOptionsItemSelected subtracts
            // Menu.FIRST to find the page again.
            menu.add(Menu.NONE, Menu.FIRST + i, i, pages.get(i).getTitle());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Example: the third page has id Menu.FIRST + 2 and gives index 2; ids outside the list go
        // to the superclass.
        int index = item.getItemId() - Menu.FIRST;
        List<DrawerMenuItem> pages = mAppContainer.getStaticPagesInMenu();
        if (index >= 0 && index < pages.size()) {
            Uri store = HttpUrlBuilder.getSyvetorUrlBuilder().build();
            Uri page = new Uri.Builder().scheme(store.getScheme()).encodedAuthority(store.getEncodedAuthority())
                    .path("/").appendQueryParameter("page_id", String.valueOf(pages.get(index).getPageId())).build();
            startActivity(new Intent(Intent.ACTION_VIEW, page));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
