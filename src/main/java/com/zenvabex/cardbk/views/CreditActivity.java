/*
 * Lists the stored accounts in a two-column grid, lets the user add one through a bottom sheet,
 * and shows four totals. initView builds the adapter and the add sheet. initData then fills the
 * adapter from the "Accounts" JSON in the "DATA" preferences and sums the balances. getBookData
 * walks the "BK" entries of the current month to total spending, income and today's spending. The
 * order matters because initData inserts into the adapter that initView creates. Each new account
 * is saved by writing the adapter's whole list back under "Accounts".
 */
package com.zenvabex.cardbk.views;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvabex.cardbk.R;
import com.zenvabex.cardbk.adapters.CreditListAdapter;
import com.zenvabex.cardbk.datas.DataArray;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CreditActivity extends AppCompatActivity {

    /**
     * Starts empty and is handed to the adapter in initView; initData later reassigns it to the
     * parsed list.
     */
    private ArrayList<DataArray> dataArrays = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private CreditListAdapter adapter;
    /**
     * Type of the account being added, chosen through the icons in the sheet.
     */
    private DataArray.Type type = DataArray.Type.Card;
    /**
     * Sum of all account balances.
     */
    private double remain = 0.0;
    private double monthPay = 0.0;
    private double monthEarn = 0.0;
    /**
     * Spending entries dated today; monthPay and monthEarn cover the whole current month.
     */
    private double todayPay = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_layout);
        initView();
        initData();
    }

    public void initView() {
        MaterialButton addCredit = findViewById(R.id.add_credit);
        LinearLayout linearLayout = findViewById(R.id.credit_linear);
        RecyclerView recyclerView = findViewById(R.id.credit_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new CreditListAdapter(recyclerView, dataArrays);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClick(((view, position) -> {


        }));
        // Posted so the layout has its size before the reveal, which starts at radius 0 at the
        // caller's x and y and grows to the layout's diagonal.
        linearLayout.post(() -> {
            Intent intent = getIntent();
            Animator animator = ViewAnimationUtils.createCircularReveal(linearLayout,
                    intent.getIntExtra("x", 0),
                    intent.getIntExtra("y", 0),
                    0f,
                    (float) Math.hypot(linearLayout.getWidth(), linearLayout.getHeight()));

            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
            // Made visible as the reveal starts.
            linearLayout.setVisibility(View.VISIBLE);
        });

        addCredit.setOnClickListener(v -> {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.AppBottomDialog1);
            bottomSheetDialog.setContentView(R.layout.credit_sheet_layout);
            // A new sheet shows the card icon, so the type starts as Card again.
            type = DataArray.Type.Card;
            MaterialButton materialButton = bottomSheetDialog.findViewById(R.id.save_account);
            ImageView AlipayI = bottomSheetDialog.findViewById(R.id.credit_alipay);
            ImageView WechatI = bottomSheetDialog.findViewById(R.id.credit_wechat);
            ImageView CardI = bottomSheetDialog.findViewById(R.id.credit_card);
            TextInputLayout textInputLayout = bottomSheetDialog.findViewById(R.id.account_title);
            TextInputLayout amount = bottomSheetDialog.findViewById(R.id.account_amount);
            ImageView payI = bottomSheetDialog.findViewById(R.id.pay_credit_image);
            if (AlipayI != null) {
                // Tapping Alipay selects it, and a second tap goes back to Card; Wechat below
                // works the same way.
                AlipayI.setOnClickListener(v11 -> {
                    if (type != DataArray.Type.ALIPAY) {
                        payI.setImageResource(R.drawable.alipay);
                        type = DataArray.Type.ALIPAY;
                    } else {
                        payI.setImageResource(R.drawable.credit_card);
                        type = DataArray.Type.Card;
                    }
                });
            }


            if (WechatI != null) {
                WechatI.setOnClickListener(v1 -> {
                    if (type != DataArray.Type.WECHAT) {
                        payI.setImageResource(R.drawable.wechat);
                        type = DataArray.Type.WECHAT;
                    } else {
                        payI.setImageResource(R.drawable.credit_card);
                        type = DataArray.Type.Card;
                    }
                });
            }
            if (CardI != null) {
                // The card icon only ever selects Card, so tapping it again changes nothing.
                CardI.setOnClickListener(v12 -> {
                    if (type != DataArray.Type.Card) {
                        type = DataArray.Type.Card;
                        payI.setImageResource(R.drawable.credit_card);
                    }
                });
            }
            if (materialButton != null) {
                materialButton.setOnClickListener(v13 -> {


                    // Nothing is saved when either field is empty or the amount is not a number, but
                    // the sheet still closes.
                    if (textInputLayout.getEditText().getText().length() > 0 && amount.getEditText().getText().length() > 0) {

                        DataArray dataArray = new DataArray();
                        try {
                            dataArray.amount = Double.parseDouble(amount.getEditText().getText().toString());
                        } catch (NumberFormatException e) {
                            bottomSheetDialog.cancel();
                            return;
                        }
                        dataArray.title = textInputLayout.getEditText().getText().toString();
                        dataArray.type = type;
                        // The entry joins the grid at once, and the adapter's full list replaces
                        // the previous "Accounts" value.
                        adapter.insertData(dataArray);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("Accounts", new Gson().toJson(adapter.getmData()));
                        editor.apply();

                    }
                    bottomSheetDialog.cancel();


                });


            }

            bottomSheetDialog.show();
        });
    }


    public void initData() {
        sharedPreferences = getSharedPreferences("DATA", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("Accounts", "");
        // With nothing stored, the grid stays empty and remain stays 0.0.
        if (data.length() > 0) {
            dataArrays = new Gson().fromJson(data, new TypeToken<ArrayList<DataArray>>() {
            }.getType());
            for (DataArray dataArray:dataArrays) {
                adapter.insertData(dataArray);
                // Amounts are added as decimal strings, so 0.1 and 0.2 give 0.3 rather than
                // 0.30000000000000004.
                BigDecimal d = new BigDecimal(dataArray.amount+"");
                BigDecimal d2 = new BigDecimal(remain+"");
                d= d2.add(d);
                remain = d.doubleValue();
            }

        }

        // Must run before the texts below are set, since it fills the three monthly totals.
        getBookData();
        TextView RemainText =findViewById(R.id.credit_remain_text);
        TextView MonthPayText = findViewById(R.id.credit_month_pay);
        TextView MonthEarnText = findViewById(R.id.credit_month_earn);
        TextView TodayPayText = findViewById(R.id.credit_today_pay);
        // String.valueOf prints the double as it is, such as 12.0 or 3.5, with no currency
        // formatting.
        MonthPayText.setText(String.valueOf(monthPay));
        MonthEarnText.setText(String.valueOf(monthEarn));
        TodayPayText.setText(String.valueOf(todayPay));
        RemainText.setText(String.valueOf(remain));
    }

    public void getBookData() {
        String data = sharedPreferences.getString("BK", "");
        // Gson gives null for the empty default, which the next check covers.
        if (data != null) {
            ArrayList<DataArray> Data = new Gson().fromJson(data, new TypeToken<ArrayList<DataArray>>() {
            }.getType());
            // The locale only sets calendar rules such as the first day of the week; the date
            // fields follow the device's default time zone.
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            if (Data != null) {
                for (DataArray dataArray : Data) {
                    // Only entries of the current year and month count; Calendar months are
                    // 0-based, hence the +1.
                    if (dataArray.year == calendar.get(Calendar.YEAR) && dataArray.month == calendar.get(Calendar.MONTH) + 1) {
                        // Any type other than SPENT is counted as income.
                        if (dataArray.type == DataArray.Type.SPENT) {
                            // Unlike the string form used for remain, new BigDecimal(double) takes
                            // the amount's exact binary value before it is added to the running
                            // total.
                            BigDecimal d = new BigDecimal(dataArray.amount);
                            BigDecimal d2 = new BigDecimal(monthPay);
                            d = d2.add(d);
                            monthPay = d.doubleValue();
                        } else {
                            BigDecimal d = new BigDecimal(dataArray.amount);
                            BigDecimal d2 = new BigDecimal(monthEarn);
                            d = d2.add(d);
                            monthEarn = d.doubleValue();
                        }
                        // Today's total takes only spending entries whose day also matches; for
                        // example, 20 spent today counts toward both monthPay and todayPay.
                        if (dataArray.day == calendar.get(Calendar.DAY_OF_MONTH) && dataArray.type == DataArray.Type.SPENT) {
                            BigDecimal d = new BigDecimal(dataArray.amount);
                            BigDecimal d2 = new BigDecimal(todayPay);
                            d = d2.add(d);
                            todayPay = d.doubleValue();
                        }
                    }


                }
            }
        }

    }


}
