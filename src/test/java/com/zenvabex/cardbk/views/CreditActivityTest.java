/*
 * Robolectric tests of the accounts screen. They cover the account grid and total balance, month
 * and today totals taken from stored entries, and the add-account sheet, which saves a new account
 * at the head of "Accounts" unless a field is empty or unreadable.
 */
package com.zenvabex.cardbk.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.zenvabex.cardbk.R;
import com.zenvabex.cardbk.datas.DataArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import static com.zenvabex.cardbk.TestData.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CreditActivityTest {

    /**
     * idle runs the work posted during start so the grid and totals are filled.
     */
    private static CreditActivity open() {
        CreditActivity activity = Robolectric.buildActivity(CreditActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * The two balances add up to 150.5, the remaining total the grid tests expect.
     */
    private static void storeTwoAccounts() {
        store("Accounts", entry("现金", 100, DataArray.Type.Card, 0, 0, 0),
                entry("支付宝", 50.5, DataArray.Type.ALIPAY, 0, 0, 0));
    }

    @Test
    public void gridShowsAccountsAndTheirSumWithoutEntries() {
        storeTwoAccounts();
        CreditActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.credit_recycler);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.credit_linear).getVisibility());
        // The remaining total is the sum of account balances; entries play no part.
        assertEquals("150.5", text(activity.findViewById(R.id.credit_linear), R.id.credit_remain_text));
    }

    @Test
    public void totalsCountThisMonthAndToday() {
        storeTwoAccounts();
        Calendar now = Calendar.getInstance();
        // MONTH is zero-based, so 1 is added to match the 1-based month in entries.
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
        // day % 28 + 1 is always another valid day of the same month (28 gives 1, 31 gives 4), and
        // month % 12 + 1 is the next month, with December wrapping to 1.
        store("BK", entry("午饭", 10, DataArray.Type.SPENT, year, month, day),
                entry("车票", 5, DataArray.Type.SPENT, year, month, day % 28 + 1),
                entry("工资", 30, DataArray.Type.INCOME, year, month, day),
                entry("旧账", 100, DataArray.Type.SPENT, year, month % 12 + 1, day));
        View root = open().findViewById(R.id.credit_linear);
        assertEquals("150.5", text(root, R.id.credit_remain_text));
        // The month's spending counts 10 and 5 but not the 100 from another month; today's
        // spending counts only the 10.
        assertEquals("15.0", text(root, R.id.credit_month_pay));
        assertEquals("30.0", text(root, R.id.credit_month_earn));
        assertEquals("10.0", text(root, R.id.credit_today_pay));
    }

    /**
     * Opens the add sheet, optionally picks the WeChat type, fills both fields and saves.
     */
    private static void addAccount(CreditActivity activity, boolean wechat, String title, String amount) {
        activity.findViewById(R.id.add_credit).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        if (wechat)
            sheet.findViewById(R.id.credit_wechat).performClick();
        ((TextInputLayout) sheet.findViewById(R.id.account_title)).getEditText().setText(title);
        ((TextInputLayout) sheet.findViewById(R.id.account_amount)).getEditText().setText(amount);
        sheet.findViewById(R.id.save_account).performClick();
        idle();
    }

    @Test
    public void addSheetSavesAccountUnlessAFieldIsEmptyOrUnreadable() {
        storeTwoAccounts();
        CreditActivity activity = open();
        // The new account goes to index 0, ahead of the two stored ones, so the list grows to 3.
        addAccount(activity, true, "零钱", "20");
        ArrayList<DataArray> accounts = stored("Accounts");
        assertEquals(3, accounts.size());
        assertEquals("零钱", accounts.get(0).title);
        assertEquals(DataArray.Type.WECHAT, accounts.get(0).type);
        assertEquals(20.0, accounts.get(0).amount, 0);

        // An empty amount and "." are both rejected, so the count stays at 3.
        addAccount(activity, false, "银行卡", "");
        addAccount(activity, false, "银行卡", ".");
        assertEquals(3, stored("Accounts").size());
        addAccount(activity, false, "银行卡", "8");
        // Without the WeChat click, the type defaults to Card.
        assertEquals(DataArray.Type.Card, stored("Accounts").get(0).type);
    }
}
