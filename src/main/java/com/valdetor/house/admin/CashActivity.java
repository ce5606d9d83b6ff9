/*
 * Withdrawal screen. Each time the screen resumes, getData loads the balance, the fee and the
 * saved bank cards, then rebuilds infoList as the saved cards followed by one blank entry used for
 * typing in a new card. The selected row is stored twice: as the index in position and as the
 * isChoice flag on each entry. The row click listener keeps the two in step and shows the card
 * input area only while the blank entry is selected. submit reads position to choose between
 * sending a saved card's id and sending the typed card details, and it first checks that the
 * amount plus the fee does not exceed the balance.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.galvonex.utils.Arith;
import com.galvonex.utils.MyPublic;
import com.galvonex.views.NoScrollListview;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.adapter.BankAdapter;
import com.valdetor.house.admin.bean.BankInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashActivity extends BaseActivity{
    /** ListView */
    private NoScrollListview cash_list;
    /** 滑动调 */
    private View cash_scroll;
    /** 银行卡区域 */
    private View cash_bank;
    /** 提交 */
    private TextView cash_submit;
    /** 可提现 */
    private TextView cash_total_money;
    /** 手续费 */
    private TextView cash_fade_money;
    private TextView cash_enable_min;

    /** 提现金额 */
    private EditText cash_enable_money;
    /** 收款卡号 */
    private EditText cash_bank_no;
    /** 开户人姓名 */
    private EditText cash_bank_detail;
    /** 开户人身份证号码 */
    private EditText cash_bank_id;

    /** 序列化 */
    private Gson gson;
    /** 银行卡列表 */
    private List<BankInfo> infoList;
    /** 适配器 */
    private BankAdapter adapter;
    /** 可提现金额、手续费 */
    private String enableMoney,fee;

    /** 选中的position */
    private int position;

    /**
     * Set to 1 on each resume; getData sends a fixed pageSize and does not read this field.
     */
    private int page;
    /** 首次加载时为true，加载成功后为false */
    private boolean isRefresh;

    // title标题
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        // infoList is created before initView because the list listeners index into it; isRefresh
        // starts true so the first load in onResume is flagged to MyHttpConn.
        infoList = new ArrayList<>();
        isRefresh = true;
        gson = new Gson();
        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again each time the screen returns to the foreground,
        // so the balance, fee and card list are fetched again every time.
        page = 1;
        getData();
    }

    private void initTitle() {
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);
        cell_title_name.setText("提现");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the exit uses the library's push-left animations.
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }

    private void initView(){
        cash_list = findViewById(R.id.cash_list);
        cash_scroll = findViewById(R.id.cash_scroll);
        cash_bank = findViewById(R.id.cash_bank);
        cash_submit = findViewById(R.id.cash_submit);
        cash_total_money = findViewById(R.id.cash_total_money);
        cash_fade_money = findViewById(R.id.cash_fade_money);
        cash_enable_min = findViewById(R.id.cash_enable_min);
        cash_enable_money = findViewById(R.id.cash_enable_money);
        cash_bank_no = findViewById(R.id.cash_bank_no);
        cash_bank_detail = findViewById(R.id.cash_bank_detail);
        cash_bank_id = findViewById(R.id.cash_bank_id);

        // The shared onclick listener dispatches on view id and only handles cash_submit.
        cash_submit.setOnClickListener(onclick);

        cash_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected does nothing. Otherwise the flag moves
                // from the old row to the new one. For example, with [cardA, cardB, blank],
                // position 0, tapping index 2 clears cardA, flags blank, sets position 2 and shows
                // cash_bank.
                if(position != CashActivity.this.position) {
                    infoList.get(CashActivity.this.position).isChoice = false;
                    infoList.get(position).isChoice = true;
                    CashActivity.this.position = position;
                    initAdapter();
                    if(infoList.get(CashActivity.this.position).isHaving){
                        cash_bank.setVisibility(View.GONE);
                    }else{
                        cash_bank.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // A long press on a saved card opens its edit screen; onResume reloads the list on return.
        cash_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The trailing blank entry has no saved card to edit, so the long press is left
                // unconsumed.
                if (!infoList.get(position).isHaving) {
                    return false;
                }
                startIntent(new Intent().putExtra("bank_info", infoList.get(position)), BankModifyActivity.class);
                return true;
            }
        });
    }

    /**
     * Forces the card input area visible whatever row is selected.
     */
    public void showLL(){
        cash_bank.setVisibility(View.VISIBLE);
    }

    /** 删除银行卡后，选中的position跟随标记isChoice的条目 */
    public void choicePosition(){
        // Scans every entry, so if several are flagged the last one wins; if none is flagged
        // position keeps its old value.
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).isChoice) position = i;
        }
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cash_submit:
                    submit();
                    break;
            }
        }
    };

    private void show(){
        // getData calls this on each successful load, so the form and submit button appear once
        // data has arrived.
        cash_scroll.setVisibility(View.VISIBLE);
        cash_submit.setVisibility(View.VISIBLE);
    }

    private void dismiss(){
        cash_scroll.setVisibility(View.GONE);
        cash_submit.setVisibility(View.GONE);
    }

    private void initAdapter() {
        // The adapter is built once and bound to cash_list; later loads mutate the same infoList
        // object and only notify, so infoList must be cleared and refilled, never replaced.
        if (adapter == null) {
            adapter = new BankAdapter(mContent, infoList);
            cash_list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /** 获取数据 */
    private void getData(){
        String url = MyUrl.wallet_draw_info_url;
        Map<String,String> params = new HashMap<>();
        // A fixed page size of 20 is requested.
        params.put("pageSize", "20");
        new MyHttpConn(this,isRefresh).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // Cleared after the first success, so later reloads pass false to MyHttpConn.
                isRefresh = false;
                // The list is rebuilt with its first entry selected, so position returns to 0 to
                // match.
                position = 0;

                show();
                // A data object is expected in the reply; optJSONObject gives null when the key is
                // absent.
                JSONObject data = json.optJSONObject("data");

                // Both are kept as strings for the balance check in submit; optString yields an
                // empty string for a missing key.
                enableMoney = data.optString("enableMoney");
                fee = data.optString("fee");

                cash_total_money.setText(""+ MyPublic.convertTwo(enableMoney));
                cash_fade_money.setText(""+ MyPublic.convertTwo(fee));

                // Clearing before refilling stops each resume from appending a second copy of the
                // cards.
                infoList.clear();
                int lent = 0;

                JSONArray datas = data.optJSONArray("bankList");
                if(datas!=null) {
                    lent = datas.length();
                    for (int i = 0; i < lent; i++) {
                        String gsonStr = datas.optString(i);
                        // Each array element is taken as its JSON text and mapped into a BankInfo
                        // by Gson.
                        BankInfo info = gson.fromJson(gsonStr, BankInfo.class);
                        // Only the first saved card is flagged, matching position = 0.
                        if (i == 0) {
                            info.isChoice = true;
                        } else {
                            info.isChoice = false;
                        }
                        // isHaving marks a server-side card, whose getId() is what submit sends as
                        // bankId.
                        info.isHaving = true;
                        infoList.add(info);
                    }
                }
                // The blank entry has isHaving false and no id. When no saved card came back it is
                // the only entry, so it is selected and the card fields are shown; otherwise the
                // first saved card is selected and the card fields are hidden.
                BankInfo blankInfo = new BankInfo();
                if(lent == 0) {
                    blankInfo.isChoice = true;
                    cash_bank.setVisibility(View.VISIBLE);
                }else{
                    blankInfo.isChoice = false;
                    cash_bank.setVisibility(View.GONE);
                }
                blankInfo.isHaving = false;
                // The blank entry always goes last, so its index equals the number of saved cards.
                // With no saved cards it sits at index 0, which position already points to.
                infoList.add(blankInfo);

                initAdapter();
            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }

    /** 提交提现 */
    private void submit(){
        String money = cash_enable_money.getText().toString().trim();
        // Only an empty amount is rejected here; the numeric conversion is left to stringToDouble.
        if("".equals(money)){
            ToastView.setToasd(this, "请输入提现金额");
        }else {
            // Arith.add of amount and fee is compared with enableMoney. Only a strictly greater
            // result is refused, so a total equal to the balance goes through.
            if (Arith.add(com.valdetor.house.admin.utils.MyPublic.stringToDouble(money),
                    com.valdetor.house.admin.utils.MyPublic.stringToDouble(fee))
                    > com.valdetor.house.admin.utils.MyPublic.stringToDouble(enableMoney)) {
                ToastView.setToasd(this, "账户余额不足");
            } else {
                // position always indexes the list built by the last successful getData, the same
                // load whose show() revealed this submit button.
                BankInfo bankInfo = infoList.get(position);
                String url = MyUrl.wallet_draw_url;
                Map<String, String> params = new HashMap<>();
                params.put("ownerMoney", money);
                // A saved card sends only its bankId. The blank entry requires card number, holder
                // name and ID number in that order, and the first empty one shows a toast and
                // returns before any request is made.
                if (bankInfo.isHaving) {
                    params.put("bankId",bankInfo.getId());
                } else {
                    String bankNo = cash_bank_no.getText().toString().trim();
                    String acctName = cash_bank_detail.getText().toString().trim();
                    String idNumber = cash_bank_id.getText().toString().trim();
                    if ("".equals(bankNo)) {
                        ToastView.setToasd(this, "请输入银行卡号");
                        return;
                    }
                    if ("".equals(acctName)) {
                        ToastView.setToasd(this, "请输入开户人姓名");
                        return;
                    }
                    if ("".equals(idNumber)) {
                        ToastView.setToasd(this, "请输入开户人身份证号码");
                        return;
                    }
                    params.put("bankNo",bankNo);
                    params.put("acctName",acctName);
                    params.put("idNumber",idNumber);
                }
                // On success a toast is shown and finishActivity is called. On error the screen
                // stays with its inputs intact.
                new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
                    @Override
                    public void success(JSONObject json) {
                        ToastView.setToasd(CashActivity.this,"提交成功");
                        finishActivity();
                    }

                    @Override
                    public void error(String msg, int code) {

                    }
                });
            }
        }

    }
}
