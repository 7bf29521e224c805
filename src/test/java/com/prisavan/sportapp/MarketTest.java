/*
 * Walks one signed-in user through the market in a single test, against the server that AppTesting
 * starts before each test. Each screen is built from the Intent that the previous screen recorded,
 * which MediaTest.started picks out, so the test checks both what a tap launches and what the
 * launched screen then shows. Grid cells are found by their text through MediaTest.position, not
 * by a fixed index. The steps depend on one another: the login made before the product tap is what
 * lets the comment be sent and later read back.
 */
package com.prisavan.sportapp;

import static com.prisavan.sportapp.MediaTest.position;
import static com.prisavan.sportapp.MediaTest.shown;
import static com.prisavan.sportapp.MediaTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.prisavan.sportapp.common.ProjectInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The market screens, each started as the screen before it starts it: home -> category -> product
 * (photos, comments) -> payment, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    @Before
    public void server() throws Exception {
        // Every step issues its requests through the app's screens, so the server has to be up
        // before any screen is built.
        AppTesting.startServer();
    }

    @Test
    public void homeCategoryProductCommentsPhotosAndUnpaidPayment() throws Exception {
        // Only its setup is needed; the returned activity is not kept.
        Robolectric.buildActivity(MainActivity.class).setup(); // the app is open (it sets up the image loader)
        MainMarketActivity home = Robolectric.buildActivity(MainMarketActivity.class).setup().get();
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridHeader);
        // The grid fills only after its load answers, so the test waits for a non-empty adapter
        // before reading texts; otherwise containsAll would fail on an empty grid.
        AppTesting.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 10000);
        // Category headers and products share this one grid, which is why header names and product
        // names are checked together.
        assertTrue(AppTesting.texts(grid).containsAll(List.of("پیراهن", "توپ", "پیراهن قرمز", "پیراهن آبی", "توپ تمرین")));
        // A cell bound again to a product without photos shows the no-photo image, not the last product's photo.
        View cell = grid.getAdapter().getView(position(grid, "پیراهن قرمز"), null, grid);
        ImageView photo = (ImageView) cell.findViewById(R.id.imgProduct);
        // A created-from resource id of -1 marks a drawable that was not built from a resource, so
        // this waits until the cell really shows a loaded photo before the cell is rebound.
        AppTesting.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && shadowOf(photo.getDrawable()).getCreatedFromResId() == -1, 10000);
        // The same cell is passed as convertView, and the assertion reads the same ImageView
        // object, so it passes only if the adapter rebinds the passed cell in place and resets its
        // image.
        grid.getAdapter().getView(position(grid, "توپ دستی"), cell, grid);
        assertEquals(R.drawable.ic_alerts_inverse, shadowOf(photo.getDrawable()).getCreatedFromResId());

        // a category header's "more" -> that category's products only
        cell(grid, "توپ").findViewById(R.id.tvMaxProduct).performClick();
        Intent category = started(CategoryMarketActivity.class);
        // The default of 0 would show that the extra was missing; 2 is the id that the ball
        // category's header passes on.
        assertEquals(2L, category.getLongExtra(BaseActivity.ID, 0));
        CategoryMarketActivity balls = Robolectric.buildActivity(CategoryMarketActivity.class, category).setup().get();
        AdapterView<?> products = (AdapterView<?>) balls.findViewById(R.id.grvProduct);
        AppTesting.waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0, 10000);
        assertTrue(AppTesting.texts(products).contains("توپ تمرین"));
        // The red shirt belongs to the other category, so its absence shows the list is filtered
        // to one category.
        assertFalse(AppTesting.texts(products).contains("پیراهن قرمز"));

        // a product, seen by a signed-in user who comments on it
        AccountTest.registerAndLogin("market" + System.nanoTime() % 100000);
        // The view and id passed are null and 0, so this exercises only the position argument of
        // the item listener.
        grid.performItemClick(null, position(grid, "پیراهن آبی"), 0);
        Intent productIntent = started(ProductMarketActivity.class);
        ProductMarketActivity product = Robolectric.buildActivity(ProductMarketActivity.class, productIntent).setup().get();
        // The no-comments message appears only once the comment request has answered, so it serves
        // as the load signal before the details are checked.
        AppTesting.waitFor(() -> shown(product).contains(product.getString(R.string.MessageDontExistComment)), 10000);
        assertTrue(shown(product).containsAll(List.of("پیراهن آبی", "450000", "پیراهن نمونه", "موجود")));
        // The comment panel is opened first, which makes the input and the send button usable.
        product.findViewById(R.id.llComment).performClick();
        ((EditText) product.findViewById(R.id.txtCommentMain)).setText("جنس خوبی دارد");
        product.findViewById(R.id.btnSend).performClick();
        // The popup hiding again is taken as the sign that the send has finished.
        AppTesting.waitFor(() -> product.findViewById(R.id.popup_window).getVisibility() == View.GONE, 10000);

        // A second screen for the same Intent loads the comments afresh, so a count of exactly 1
        // shows the comment was stored, not just shown locally.
        ProductMarketActivity again = Robolectric.buildActivity(ProductMarketActivity.class, productIntent).setup().get();
        ListView comments = (ListView) again.findViewById(R.id.lvComments);
        AppTesting.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1, 10000);
        List<String> comment = AppTesting.texts(comments);
        // The author line has to start with the registered name's prefix; the list is the
        // assertion message, so a failure shows what was listed.
        assertTrue(comment.toString(), comment.contains("جنس خوبی دارد") && comment.stream().anyMatch(t -> t.startsWith("نام market")));

        // "more comments" lists them in a dialog
        again.findViewById(R.id.btnShowPreviousComment).performClick();
        // getLatestDialog is null until a dialog has been shown, hence the null check inside the
        // wait.
        AppTesting.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppTesting.texts(ShadowDialog.getLatestDialog().findViewById(R.id.lvComment)).contains("جنس خوبی دارد"), 10000);

        // its photos
        again.findViewById(R.id.imgProducts).performClick();
        // started finds the Intent that the tap recorded, and the photo screen is built from it.
        Activity photos = Robolectric.buildActivity(ImageViewPagerMarketActivity.class, started(ImageViewPagerMarketActivity.class)).setup().get();
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.pagerProduct)).getAdapter().getCount());

        // buy two: the payment page answers unpaid
        ((Spinner) again.findViewById(R.id.spnCount)).setSelection(1);
        // Menu item 0 is the action that starts the payment screen.
        shadowOf(again).clickMenuItem(0);
        Intent pay = started(PaymentMarketActivity.class);
        assertEquals(2, pay.getIntExtra(ProjectInfo.PRODUCT_COUNT, 0));
        PaymentMarketActivity payment = Robolectric.buildActivity(PaymentMarketActivity.class, pay).setup().get();
        WebView page = (WebView) payment.findViewById(R.id.webPayment);
        // The payment page is loaded from data rather than from a URL, so the wait is for the
        // shadow's last loaded data.
        AppTesting.waitFor(() -> shadowOf(page).getLastLoadData() != null, 10000);
        String html = shadowOf(page).getLastLoadData().data;
        // 900000 is 2 × 450000, the unit price shown on the product screen, so the total has to
        // follow the chosen count.
        assertTrue(html, html.contains("پیراهن آبی × 2") && html.contains("900000") && html.contains("پرداخت نشده"));
    }

    /**
     * Builds a fresh cell, with no convertView, for the first item whose texts include text.
     */
    private static View cell(AdapterView<?> grid, String text) {
        return grid.getAdapter().getView(position(grid, text), null, grid);
    }
}
