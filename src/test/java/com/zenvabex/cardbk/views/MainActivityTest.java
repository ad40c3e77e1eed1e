/*
 * Robolectric tests of the launcher. They cover the current month's page listed newest first, the
 * wish-list card, the empty page and its add button, and results from the add screen landing on
 * the right page, including after recreation. They also cover the header card collapsing on
 * scroll, wish rows showing state and taking a long press, row and accounts taps, and row colours
 * on rebind.
 */
package com.zenvabex.cardbk.views;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenvabex.cardbk.R;
import com.zenvabex.cardbk.datas.DataArray;
import com.zenvabex.cardbk.fragments.BookKeepingPage;
import com.zenvabex.cardbk.fragments.EmptyPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import static com.zenvabex.cardbk.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Calendar now = Calendar.getInstance();
    private final int year = now.get(Calendar.YEAR);
    private final int month = now.get(Calendar.MONTH) + 1;
    /**
     * The next month, with 12 wrapping to 1; entries dated there must not appear on the current
     * page.
     */
    private final int otherMonth = month % 12 + 1;

    /**
     * setup runs create, start and resume, and idle lets the pager build and lay out its pages.
     */
    private static MainActivity open(ActivityController<MainActivity> controller) {
        controller.setup();
        idle();
        return controller.get();
    }

    private static MainActivity open() {
        return open(Robolectric.buildActivity(MainActivity.class));
    }

    /** The shown page of the given month, whether the pager made it or the activity restored it. */
    private static BookKeepingPage page(MainActivity activity, int month) {
        // Searches the FragmentManager rather than the adapter, so pages restored after recreation
        // are found too.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof BookKeepingPage && ((BookKeepingPage) fragment).getMonth() == month)
                return (BookKeepingPage) fragment;
        return null;
    }

    private static RecyclerView list(BookKeepingPage page) {
        return page.getView().findViewById(R.id.bk_page_recyclerview);
    }

    private static View row(RecyclerView list, int position) {
        // The list must already be laid out, or no holder exists and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Two entries in the current month and one in the next.
     */
    private void storeEntries() {
        store("BK", entry("早餐", 12.5, DataArray.Type.SPENT, year, month, 1),
                entry("工资", 30, DataArray.Type.INCOME, year, month, 2),
                entry("旧账", 99, DataArray.Type.SPENT, year, otherMonth, 3));
    }

    @Test
    public void startShowsCurrentMonthNewestFirstWithWishCard() {
        storeEntries();
        store("HOPE", entry("相机", 5, DataArray.Type.SPENT, 0, 0, 0));
        MainActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.main_pager);
        assertEquals(12, pager.getAdapter().getCount());
        // The pager opens on the current month, index month - 1.
        assertEquals(month - 1, pager.getCurrentItem());
        BookKeepingPage page = page(activity, month);
        assertTrue(page.isPage());
        RecyclerView list = list(page);
        assertEquals(2, list.getAdapter().getItemCount());
        // The day-2 income comes before the day-1 spending, and the next month's entry is left
        // out, so there are 2 rows.
        assertEquals("工资", text(row(list, 0), R.id.name_item));
        // Amounts carry a sign from the type and two decimals: +30.00 and -12.50.
        assertEquals("+30.00", text(row(list, 0), R.id.count_item));
        assertEquals("-12.50", text(row(list, 1), R.id.count_item));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hope_card).getVisibility());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.hope_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void emptyStoreShowsEmptyPageWhoseImageOpensAddScreen() {
        MainActivity activity = open();
        // With nothing stored, the EmptyPage fills main_empty and the pager is gone.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_empty) instanceof EmptyPage);
        assertEquals(View.GONE, activity.findViewById(R.id.main_pager).getVisibility());
        activity.findViewById(R.id.empty_add).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BookAddActivity.class.getName(), started.getComponent().getClassName());
        // The empty page's image opens the add screen the same way as main_add, with the reveal
        // extras.
        assertTrue(started.hasExtra("x") && started.hasExtra("y") && started.hasExtra("startRadius"));
    }

    @Test
    public void addedEntryLandsOnTopOfItsMonthPage() {
        storeEntries();
        MainActivity activity = open();
        activity.findViewById(R.id.main_add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 is the one MainActivity uses for the add screen.
        assertEquals(1, request.requestCode);

        shadowOf(activity).receiveResult(request.intent, 7, null);
        // A result with code 7 but no data is ignored, so the count stays at 2.
        assertEquals(2, list(page(activity, month)).getAdapter().getItemCount());

        // The add screen is run from the same request intent, and the entry it saves lands on the
        // current month's page.
        BookAddActivity add = Robolectric.buildActivity(BookAddActivity.class, request.intent).setup().get();
        type(add, "晚饭", "20");
        add.findViewById(R.id.save_bk).performClick();
        shadowOf(activity).receiveResult(request.intent, 7, shadowOf(add).getResultIntent());
        idle();
        RecyclerView list = list(page(activity, month));
        assertEquals(3, list.getAdapter().getItemCount());
        // The new entry is inserted at position 0, above the older rows.
        assertEquals("晚饭", text(row(list, 0), R.id.name_item));
    }

    @Test
    public void addedEntryReplacesEmptyPage() {
        MainActivity activity = open();
        activity.findViewById(R.id.empty_add).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The entry is stored before the result is handled, so the page created for otherMonth
        // reads it from "BK" itself.
        store("BK", entry("早餐", 12.5, DataArray.Type.SPENT, year, otherMonth, 1));
        shadowOf(activity).receiveResult(request, 7, new Intent().putExtra("data", stored("BK").get(0)));
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_empty));
        ViewPager pager = activity.findViewById(R.id.main_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The pager jumps to the returned entry's month, at index otherMonth - 1.
        assertEquals(otherMonth - 1, pager.getCurrentItem());
        assertEquals(1, list(page(activity, otherMonth)).getAdapter().getItemCount());
    }

    @Test
    public void recreatedLauncherStillListsTheMonthAndTakesNewEntries() {
        storeEntries();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        open(controller);
        // After recreation, the restored page is not in the adapter's cache; MainActivity finds it
        // through the FragmentManager.
        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        assertEquals(2, list(page(activity, month)).getAdapter().getItemCount());

        activity.findViewById(R.id.main_add).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, 7,
                new Intent().putExtra("data", entry("晚饭", 20, DataArray.Type.SPENT, year, month, 3)));
        // The entry was never stored, so a count of 3 shows it was inserted into the restored page
        // directly.
        assertEquals(3, list(page(activity, month)).getAdapter().getItemCount());
    }

    @Test
    public void headerCardCollapsesOnScrollAndComesBackAtTop() {
        // Thirty rows are enough for the list to scroll.
        DataArray[] many = new DataArray[30];
        for (int i = 0; i < many.length; i++)
            many[i] = entry("第" + i + "笔", i, DataArray.Type.SPENT, year, month, 1);
        store("BK", many);
        MainActivity activity = open();
        View pageView = page(activity, month).getView();
        CardView card = pageView.findViewById(R.id.bkpage_card);
        float radius = card.getRadius();
        RecyclerView list = pageView.findViewById(R.id.bk_page_recyclerview);
        View hopeCard = activity.findViewById(R.id.hope_card);

        list.scrollToPosition(25);
        idle();
        // A one-pixel scroll after moving down flattens the card's corners and hides the wish
        // card.
        list.smoothScrollBy(0, 1);
        assertEquals(0f, card.getRadius(), 0);
        assertEquals(View.GONE, hopeCard.getVisibility());

        list.stopScroll();
        // stopScroll ends the earlier scroll before the list returns to the top.
        list.scrollToPosition(0);
        idle();
        // Scrolling up at the top restores the radius, the side margin and the wish card.
        list.smoothScrollBy(0, -1);
        assertEquals(radius, card.getRadius(), 0);
        assertTrue(((ViewGroup.MarginLayoutParams) card.getLayoutParams()).leftMargin > 0);
        assertEquals(View.VISIBLE, hopeCard.getVisibility());
    }

    @Test
    public void wishRowsShowStateAndLongPressMarksGot() {
        DataArray got = entry("相机", 5, DataArray.Type.SPENT, 0, 0, 0);
        // The star icon shows only when isStar, and the title is struck through only when isGot.
        got.isStar = true;
        got.isGot = true;
        store("HOPE", got, entry("红包", 3, DataArray.Type.INCOME, 0, 0, 0));
        RecyclerView wishes = open().findViewById(R.id.hope_recycler);
        View first = row(wishes, 0), second = row(wishes, 1);
        // Wish amounts have one decimal and take their sign from the type: -5.0 and +3.0.
        assertEquals("-5.0", text(first, R.id.hope_amount_item));
        assertEquals(View.VISIBLE, first.findViewById(R.id.hope_isStar_item).getVisibility());
        assertTrue(struck(first));
        assertEquals("+3.0", text(second, R.id.hope_amount_item));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.hope_isStar_item).getVisibility());
        assertFalse(struck(second));

        // A long press marks the wish as got; after idle the rebound row is struck and "HOPE" is
        // saved.
        second.performLongClick();
        idle();
        assertTrue(struck(row(wishes, 1)));
        assertTrue(stored("HOPE").get(1).isGot);
    }

    private static boolean struck(View row) {
        // Struck means the paint flags include STRIKE_THRU_TEXT_FLAG.
        return (((TextView) row.findViewById(R.id.hope_title_item)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    @Test
    public void rowTapOpensEntryAndAccountsButtonOpensAccounts() {
        storeEntries();
        MainActivity activity = open();
        // Tapping the top row (工资) opens the add screen with startActivity, not for a result, and
        // passes the entry under "Data".
        row(list(page(activity, month)), 0).performClick();
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookAddActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("工资", ((DataArray) entry.getSerializableExtra("Data")).title);

        activity.findViewById(R.id.main_credit).performClick();
        Intent accounts = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreditActivity.class.getName(), accounts.getComponent().getClassName());
        // The accounts screen gets the reveal centre but no startRadius.
        assertTrue(accounts.hasExtra("x") && accounts.hasExtra("y"));
    }

    @Test
    public void spentRowReboundFromIncomeTakesSpentColour() {
        storeEntries();
        RecyclerView list = list(page(open(), month));
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound first to the income row 0 and then to the spent row 1, so the spent
        // colour must be set again on rebind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(ContextCompat.getColor(list.getContext(), R.color.RED),
                ((TextView) holder.itemView.findViewById(R.id.count_item)).getCurrentTextColor());
    }
}
