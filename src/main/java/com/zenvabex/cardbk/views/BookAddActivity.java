/*
 * Lets the user record one spending or income entry and optionally charge it to a stored account.
 * initData must run before initView. It loads the "BK" and "Accounts" JSON strings from the "DATA"
 * preferences, sets today's date, and detects edit mode from the "Data" extra; initView then uses
 * these to fill the form. On save, the new entry is appended to the stored list and the chosen
 * account's balance is adjusted. The activity then finishes with result code 7 carrying the entry.
 * Opening the screen plays a circular reveal from the point passed by the caller.
 */
package com.zenvabex.cardbk.views;

import android.animation.Animator;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvabex.cardbk.R;
import com.zenvabex.cardbk.adapters.CreditListAdapter;
import com.zenvabex.cardbk.datas.DataArray;
import com.zenvabex.cardbk.fragments.BookKeepingPage;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class BookAddActivity extends AppCompatActivity {

    /**
     * True when the caller passed an existing entry; the form is then filled from it and saving is
     * refused.
     */
    private boolean isEdit = false;
    private DataArray dataArray;
    /**
     * Raw JSON of all entries read at start; saveBookKeep parses it again to append the new one.
     */
    private String data;
    private String accountsData;
    private TextInputLayout titleInputLayout, amountInputLayout;
    private TextView month;
    private SharedPreferences sharedPreferences;
    private int YEAR;
    private int DAY;
    /**
     * MONTH is 1-based (January is 1), unlike Calendar and DatePickerDialog.
     */
    private int MONTH;
    private DataArray.Type type = DataArray.Type.SPENT;
    /**
     * Set once an account is picked in the sheet; only then are balances changed and "Accounts"
     * rewritten.
     */
    private boolean credit;
    private ArrayList<DataArray> credits = new ArrayList<>();
    /**
     * Index into credits of the picked account; it is meaningful only while credit is true.
     */
    private int position = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bk_add_layout);
        super.onCreate(savedInstanceState);
        initData();
        initView();

        // The reveal runs on the toolbar's grandparent layout, found by walking up two parents.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.toolbar_bk).getParent().getParent();
        // Posted so the layout has a size. The end radius is its diagonal, so it covers every
        // corner from any start point; for example, 1080x1920 gives about 2203.
        linearLayout.post(() -> {
            Animator animator = ViewAnimationUtils.createCircularReveal(linearLayout,
                    getIntent().getIntExtra("x", 0),
                    getIntent().getIntExtra("y", 0),
                    getIntent().getIntExtra("startRadius", 0),
                    (float) Math.hypot(linearLayout.getWidth(), linearLayout.getHeight()));

            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();

        });

    }


    public void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar_bk);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        Objects.requireNonNull(getSupportActionBar()).setDefaultDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_clear_grey_900_24dp);


        MaterialButton saveBk = findViewById(R.id.save_bk);
        month = findViewById(R.id.month_t);
        month.setOnClickListener(v -> showDateDialog());
        // Shows today's date until a date is picked, or the edited entry's date set below.
        month.setText(String.format(getString(R.string.month_day_text), MONTH, DAY));
        titleInputLayout = findViewById(R.id.title_edit);
        amountInputLayout = findViewById(R.id.count_edit);
        TextView textView = findViewById(R.id.bk_type_t);

        saveBk.setOnClickListener(v -> {
            if (isEdit)
                Snackbar.make(v, "暂时不支持修改", Snackbar.LENGTH_SHORT).show();
            else
                saveBookKeep();
        });
        // Each tap flips between spending and income and updates the label to match.
        findViewById(R.id.type_l).setOnClickListener(v -> {
            if (type == DataArray.Type.SPENT) {
                type = DataArray.Type.INCOME;
                textView.setText(getString(R.string.income_text));
            } else {
                type = DataArray.Type.SPENT;
                textView.setText(getString(R.string.expend_text));
            }
        });

        if (isEdit) {
            Objects.requireNonNull(titleInputLayout.getEditText()).setText(dataArray.title);
            // The amount becomes text through string concatenation, so 12.5 shows as "12.5" and 12
            // as "12.0".
            Objects.requireNonNull(amountInputLayout.getEditText()).setText("" + dataArray.amount);
            month.setText(String.format(getString(R.string.month_day_text), dataArray.month, dataArray.day));
            if (dataArray.type == DataArray.Type.SPENT)
                textView.setText(getString(R.string.expend_text));
            else
                textView.setText(getString(R.string.income_text));
        }

        ImageView imageView = findViewById(R.id.select_credit_i);
        imageView.setOnClickListener(v -> {
            // credits is null when no accounts were ever stored, since Gson gives null for the
            // empty default string.
            if (credits == null) {
                Snackbar.make(v, "还没有账户", Snackbar.LENGTH_SHORT).show();
                return;
            }
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.AppBottomDialog1);
            bottomSheetDialog.setContentView(R.layout.credit_sheet_recycler);
            bottomSheetDialog.show();

            RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.credit_sheet_recycler);
            if (recyclerView != null) {
                CreditListAdapter adapter = new CreditListAdapter(recyclerView, credits);
                recyclerView.setAdapter(adapter);
                // Remembers which account was picked and shows its icon; a type not listed leaves
                // the icon as it was.
                adapter.setOnItemClick((view, position) -> {
                    Log.e("data===>>", "clicked");
                    DataArray dataArray = credits.get(position);
                    credit = true;
                    this.position = position;
                    switch (dataArray.type) {
                        case WECHAT:
                            imageView.setImageResource(R.drawable.wechat);
                            break;
                        case ALIPAY:
                            imageView.setImageResource(R.drawable.alipay);
                            break;
                        case Card:
                            imageView.setImageResource(R.drawable.credit_card);
                            break;
                    }
                    bottomSheetDialog.cancel();

                });
            }
        });

        // This replaces the finish() listener set at the top, so the close icon returns result
        // code 7 without data.
        toolbar.setNavigationOnClickListener(v -> goResult(7, null));

    }


    public void initData() {
        sharedPreferences = getSharedPreferences("DATA", Context.MODE_PRIVATE);
        data = sharedPreferences.getString("BK", "");
        accountsData = sharedPreferences.getString("Accounts", "");
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, so one is added.
        MONTH = calendar.get(Calendar.MONTH) + 1;
        DAY = calendar.get(Calendar.DAY_OF_MONTH);
        YEAR = calendar.get(Calendar.YEAR);
        // Always true here because of the "" default.
        if (accountsData != null)
            credits = new Gson().fromJson(accountsData, new TypeToken<ArrayList<DataArray>>() {
            }.getType());
        dataArray = (DataArray) getIntent().getSerializableExtra("Data");
        if (dataArray != null)
            isEdit = true;
    }

    public void saveBookKeep() {
        // Both fields must be non-empty and the amount must read as a number, else nothing is
        // saved.
        if (Objects.requireNonNull(titleInputLayout.getEditText()).getText().length() > 0 && Objects.requireNonNull(amountInputLayout.getEditText()).getText().length() > 0) {
            Gson gson = new Gson();
            ArrayList<DataArray> listData;
            // With no stored entries a fresh list is started; otherwise the new entry is appended
            // after the old ones.
            if (data.length() == 0)
                listData = new ArrayList<>();
            else
                listData = gson.fromJson(data, new TypeToken<ArrayList<DataArray>>() {
                }.getType());

            DataArray dataArray = new DataArray();
            dataArray.title = titleInputLayout.getEditText().getText().toString();
            try {
                dataArray.amount = Double.parseDouble(amountInputLayout.getEditText().getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            dataArray.year = YEAR;
            dataArray.month = MONTH;
            dataArray.day = DAY;
            dataArray.type = type;
            listData.add(dataArray);

            // Spending lowers the balance but not below zero: a balance of 50 with 80 spent
            // becomes 0.0, while 100 with 30.5 spent becomes 69.5. Income is added with no cap.
            if (credit) {
                if (type == DataArray.Type.SPENT) {
                    BigDecimal d = new BigDecimal(credits.get(position).amount);
                    BigDecimal d2 = new BigDecimal(Double.parseDouble(amountInputLayout.getEditText().getText().toString()));
                    if (credits.get(position).amount < Double.parseDouble(amountInputLayout.getEditText().getText().toString())) {
                        credits.get(position).amount = 0.0;
                    } else {
                        BigDecimal d3 = d.subtract(d2);
                        Log.e("DATA===>>", d3.toString());
                        credits.get(position).amount = d3.doubleValue();
                    }
                } else {
                    BigDecimal d = new BigDecimal(credits.get(position).amount);
                    BigDecimal d2 = new BigDecimal(Double.parseDouble(amountInputLayout.getEditText().getText().toString()));
                    BigDecimal d3 = d2.add(d);
                    credits.get(position).amount = d3.doubleValue();
                }
            }
            // Both keys go into one editor so they are written together; apply writes them in the
            // background.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("BK", gson.toJson(listData));
            if (credit)
                editor.putString("Accounts", gson.toJson(credits));
            editor.apply();
            // The intent only carries the saved entry under "data" back to the caller through
            // setResult.
            Intent intent = new Intent(this, BookKeepingPage.class);
            intent.putExtra("data", dataArray);
            goResult(7, intent);
        }
    }

    /**
     * Code 7 is used both for saving and for leaving; only a save passes a non-null intent.
     */
    private void goResult(int resultCode, @Nullable Intent data) {
        setResult(resultCode, data);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wb_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.date_menu_item)
            showDateDialog();

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Sets the result and finishes before the default back handling runs.
        goResult(7, null);
        super.onBackPressed();
    }


    public void showDateDialog() {
        // The picker takes a 0-based month, so MONTH is lowered by one when opening and raised by
        // one on return; March is stored as 3 and opened as 2.
        new DatePickerDialog(this, R.style.DateDialogTheme, (view, year, month, dayOfMonth) -> {
            YEAR = year;
            MONTH = month + 1;
            DAY = dayOfMonth;
            this.month.setText(String.format(getString(R.string.month_day_text), MONTH, DAY));
        }, YEAR, MONTH - 1, DAY).show();
    }


}
