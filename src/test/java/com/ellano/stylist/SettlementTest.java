/*
 * Checks the settlement screens against the mall's seeded orders and accounts, with the APPROVED
 * stylist logged in before every test. The summary and the monthly detail list are compared with
 * the seed for totals and row counts. The withdraw flow is followed to ChooseAccountActivity,
 * where accounts added through AddBankCardActivity or AddAlipayActivity must then appear. started
 * and list are the shared checks: the first for the next activity started, the second for a list
 * reaching a given size.
 */
package com.ellano.stylist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellano.stylist.activity.AddAlipayActivity;
import com.ellano.stylist.activity.AddBankCardActivity;
import com.ellano.stylist.activity.BalanceWithdrawActivity;
import com.ellano.stylist.activity.ChooseAccountActivity;
import com.ellano.stylist.activity.OrderDetailActivity;
import com.ellano.stylist.activity.OrderDetailListActivity;
import com.ellano.stylist.activity.SettleManagermentActivity;
import com.ellano.stylist.bean.Account;
import com.ellano.stylist.bean.Order;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Settlement, withdraw and accounts through the stand-in. */
public class SettlementTest extends AppTest {

    @Before
    public void logInApproved() {
        logIn(APPROVED, PASSWORD);
    }

    /**
     * Consumes the next started intent and checks its class; the orderId extra it returns is null
     * for screens opened without one, and callers then ignore it.
     */
    private static String started(Class<?> expected) {
        Intent next = nextStarted();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next.getStringExtra("orderId");
    }

    private static ListView list(Activity activity, int id, int count) {
        ListView lv = activity.findViewById(id);
        // Waits until the adapter holds exactly count items, so a list that is still loading is
        // never read early.
        waitFor(() -> lv.getAdapter().getCount() == count);
        return lv;
    }

    @Test
    public void settlementShowsSettledIncomeAndOrdersAndLeadsOn() {
        SettleManagermentActivity settle = open(SettleManagermentActivity.class);
        // seed: 6 orders in 1000/1200 of order_amount 158+880+168+158+880+168
        waitFor(() -> text(settle, R.id.total_income).equals("￥2412.00"));
        ListView lv = list(settle, R.id.listview, 6);
        String id = ((Order) lv.getAdapter().getItem(2)).id;
        // A row built fresh by getView, with no recycled view, shows the mall's order_amount for
        // that order behind the currency sign.
        TextView amount = lv.getAdapter().getView(2, null, lv).findViewById(R.id.order_amount);
        assertEquals("￥" + mall.order(id).get("order_amount").getAsString(), amount.getText().toString());
        // The click needs no view; position 2 must reach OrderDetailActivity with that order's id.
        lv.performItemClick(null, 2, 2);
        assertEquals(id, started(OrderDetailActivity.class));
        tap(settle, R.id.withdraw);
        started(BalanceWithdrawActivity.class);
    }

    @Test
    public void detailListAsksForThisMonthsSettledOrders() {
        OrderDetailListActivity detail = open(OrderDetailListActivity.class);
        Calendar now = Calendar.getInstance();
        assertEquals("" + now.get(Calendar.YEAR), text(detail, R.id.time_year));
        Spinner months = detail.findViewById(R.id.monrh_spinner);
        // The month spinner holds as many entries as months so far this year, since Calendar.MONTH
        // counts from 0, with the current month first in two digits: in March there are 3 entries
        // and the first is "03".
        assertEquals(now.get(Calendar.MONTH) + 1, months.getCount());
        assertEquals(String.format("%02d", now.get(Calendar.MONTH) + 1), months.getItemAtPosition(0));
        // seed: 5003, 5010, 5011, 5012 are settled this month, 5014 and 5015 last month
        list(detail, R.id.listview, 4);
        waitFor(() -> text(detail, R.id.income_value).equals("￥1364.00"));
        // In January the spinner has a single entry, so the previous-month check is skipped.
        if (months.getCount() > 1) {
            months.setSelection(1);
            list(detail, R.id.listview, 2);
            waitFor(() -> text(detail, R.id.income_value).equals("￥1048.00"));
        }
    }

    @Test
    public void withdrawChoosesAmongTheStandInsAccounts() throws Exception {
        tap(open(BalanceWithdrawActivity.class), R.id.choose_account);
        Intent next = nextStarted();
        // The choose-account tap starts ChooseAccountActivity, which is built here from that
        // intent.
        Activity choose = open(next);
        assertEquals(ChooseAccountActivity.class, choose.getClass());
        // The APPROVED stylist has one bank card in the list and an Alipay account shown in its
        // own view.
        ListView cards = list(choose, R.id.card_listview, 1);
        TextView card = cards.getAdapter().getView(0, null, cards).findViewById(R.id.card_number);
        assertEquals("6225880012345678", card.getText().toString());
        assertEquals("meihua@alipay.example", text(choose, R.id.account_number));
    }

    @Test
    public void addBankCardChecksFieldsThenSavesForTheRealName() {
        AddBankCardActivity add = open(AddBankCardActivity.class);
        // The cardholder field comes filled with the stylist's name, and the same name is saved
        // with the card.
        assertEquals("李美华", text(add, R.id.cardholder));
        tap(add, R.id.add_alipay);
        started(AddAlipayActivity.class);
        // Empty fields are checked in order, bank first and then card number, each with its own
        // toast.
        tap(add, R.id.confirm_btn);
        assertEquals("请选择开户行", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.bank_name)).setText("工商银行");
        tap(add, R.id.confirm_btn);
        assertEquals("请输入银行卡卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.card_number)).setText("6222020000000001");
        tap(add, R.id.confirm_btn);
        // The activity finishes once the card is saved.
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JsonArray accounts = mall.accounts(APPROVED);
        JsonObject saved = accounts.get(accounts.size() - 1).getAsJsonObject();
        // The newest account is last in the mall's list, with type 1 and the holder's name.
        assertEquals(1, saved.get("type").getAsInt());
        assertEquals("李美华", saved.get("account_name").getAsString());
        ListView cards = list(open(ChooseAccountActivity.class), R.id.card_listview, 2);
        // The new card comes after the seeded one.
        assertEquals("工商银行", ((Account) cards.getAdapter().getItem(1)).bank_name);
    }

    @Test
    public void addAlipayChecksItThenShowsItOnChooseAccount() throws Exception {
        AddAlipayActivity add = open(AddAlipayActivity.class);
        tap(add, R.id.add_debit_card);
        started(AddBankCardActivity.class);
        tap(add, R.id.confirm_btn);
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.alipay_account)).setText("new@alipay.example");
        tap(add, R.id.confirm_btn);
        // Saving the Alipay account starts ChooseAccountActivity, which then shows the new
        // account.
        Intent next = nextStarted();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        Activity choose = open(next);
        assertEquals(ChooseAccountActivity.class, choose.getClass());
        waitFor(() -> text(choose, R.id.account_number).equals("new@alipay.example"));
    }
}
