/*
 * Robolectric tests of the add screen. They cover saving an entry with a picked date and income
 * type, and rejecting an empty title or an unreadable amount. They also cover moving an account
 * balance when an account is picked from the bottom sheet, the snackbar shown when there are no
 * accounts, and an entry opened through the "Data" extra, which is shown but not saved.
 */
package com.zenvabex.cardbk.views;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.zenvabex.cardbk.R;
import com.zenvabex.cardbk.datas.DataArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.zenvabex.cardbk.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookAddActivityTest {

    /**
     * setup runs the screen up to resume, and idle runs the work it posted.
     */
    private static BookAddActivity open(Intent intent) {
        BookAddActivity activity = Robolectric.buildActivity(BookAddActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * idle lets the save's posted work and any snackbar settle before the asserts.
     */
    private static void save(BookAddActivity activity) {
        activity.findViewById(R.id.save_bk).performClick();
        idle();
    }

    @Test
    public void savesEntryWithPickedDateAndReturnsIt() {
        BookAddActivity activity = open(new Intent());
        type(activity, "工资", "30");
        // One click switches the type from the default spent to income.
        activity.findViewById(R.id.type_l).performClick();
        activity.findViewById(R.id.month_t).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker month is zero-based: 2 is saved as month 3 and shown as "3月15日".
        picker.updateDate(2026, 2, 15);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("3月15日", text(activity.getWindow().getDecorView(), R.id.month_t));
        save(activity);

        ArrayList<DataArray> stored = stored("BK");
        assertEquals(1, stored.size());
        DataArray saved = stored.get(0);
        assertEquals("工资", saved.title);
        assertEquals(30.0, saved.amount, 0);
        assertEquals(DataArray.Type.INCOME, saved.type);
        assertEquals(2026, saved.year);
        assertEquals(3, saved.month);
        assertEquals(15, saved.day);
        // Result code 7 is what MainActivity accepts, and the entry travels back under "data".
        assertEquals(7, shadowOf(activity).getResultCode());
        DataArray returned = (DataArray) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("工资", returned.title);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyTitleOrUnreadableAmountSavesNothing() {
        BookAddActivity activity = open(new Intent());
        // An empty title fails even with a valid amount; "." fails even with a title, because it
        // does not parse as a number.
        type(activity, "", "30");
        save(activity);
        type(activity, "午饭", ".");
        save(activity);
        // Null means "BK" was never written by either attempt.
        assertNull(stored("BK"));
        assertFalse(activity.isFinishing());
    }

    /**
     * Saves one entry and pays it from, or credits it to, the account at the given position in the
     * sheet.
     */
    private static void saveWithAccount(String amount, boolean income, int account) {
        BookAddActivity activity = open(new Intent());
        type(activity, "账户", amount);
        if (income)
            activity.findViewById(R.id.type_l).performClick();
        activity.findViewById(R.id.select_credit_i).performClick();
        idle();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.credit_sheet_recycler);
        // Measuring and laying out the list makes it create view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(account).itemView.performClick();
        // Picking an account closes the sheet.
        assertFalse(sheet.isShowing());
        save(activity);
    }

    @Test
    public void payingFromAccountKeepsBalanceAtLeastZeroAndIncomeAdds() {
        // Both accounts use 0 for the date parts because only title, amount and type matter here.
        store("Accounts", entry("现金", 50, DataArray.Type.Card, 0, 0, 0),
                entry("微信", 20, DataArray.Type.WECHAT, 0, 0, 0));
        // Spending 80 from the 50 balance stops at 0 instead of going negative.
        saveWithAccount("80", false, 0);
        assertEquals(0.0, stored("Accounts").get(0).amount, 0);
        // Income of 5.5 into the 20 account gives 25.5; the first account stays at 0, and each
        // save also records an entry, giving 2.
        saveWithAccount("5.5", true, 1);
        ArrayList<DataArray> accounts = stored("Accounts");
        assertEquals(0.0, accounts.get(0).amount, 0);
        assertEquals(25.5, accounts.get(1).amount, 0);
        assertEquals(2, stored("BK").size());
    }

    @Test
    public void noAccountsShowsSnackbar() {
        BookAddActivity activity = open(new Intent());
        activity.findViewById(R.id.select_credit_i).performClick();
        idle();
        // With no stored "Accounts", picking an account shows this snackbar.
        assertTrue(shows(activity.getWindow().getDecorView(), "还没有账户"));
    }

    @Test
    public void openedEntryIsShownAndNotSaved() {
        // The month is 1-based here, so it shows as "3月15日", and INCOME shows as "收入".
        DataArray data = entry("午饭", 12.5, DataArray.Type.INCOME, 2026, 3, 15);
        BookAddActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), BookAddActivity.class)
                .putExtra("Data", data));
        TextInputLayout title = activity.findViewById(R.id.title_edit);
        assertEquals("午饭", title.getEditText().getText().toString());
        assertEquals("12.5", ((TextInputLayout) activity.findViewById(R.id.count_edit)).getEditText().getText().toString());
        assertEquals("3月15日", ((TextView) activity.findViewById(R.id.month_t)).getText().toString());
        assertEquals("收入", ((TextView) activity.findViewById(R.id.bk_type_t)).getText().toString());
        // Saving an opened entry only shows "暂时不支持修改"; nothing is written and the screen stays
        // open.
        save(activity);
        assertTrue(shows(activity.getWindow().getDecorView(), "暂时不支持修改"));
        assertNull(stored("BK"));
        assertFalse(activity.isFinishing());
    }
}
