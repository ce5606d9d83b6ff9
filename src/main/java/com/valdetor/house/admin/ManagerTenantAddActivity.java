/*
 * Shows a title bar, a pull-to-refresh list area and an add button for picking a tenant. onCreate
 * creates the backing list first, then wires the title, the add button and the list helper in that
 * order. The add button opens TenantAddActivity for a result with the extra "entry_temp" set to 2.
 * The list helper takes both pull directions, density-scaled dividers and an empty-state text and
 * image.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;
import com.valdetor.house.admin.adapter.TenantAdapter;
import com.valdetor.house.admin.bean.TenantInfo;
import com.valdetor.house.admin.factory.PullListViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ManagerTenantAddActivity extends BaseActivity {

    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;

    private TextView manager_tenant_add_add;
    private View manager_tenant_add_pull;

    private PullListViewHelper helper;
    private TenantAdapter adapter;
    private List<TenantInfo> infoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_tenant_add);

        // infoList must exist before initAdapter runs, because the adapter is built around this
        // same list object and later changes to it are shown by notifying rather than rebuilding.
        infoList=new ArrayList<>();

        initTitle();
        initView();
        initPull();
    }

    private void initTitle(){
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);

        cell_title_name.setText("选择入住房客");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is followed at once by overridePendingTransition so the push_left
                // animations replace the default exit transition.
                finish();
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }

    private void initView(){
        manager_tenant_add_add = findViewById(R.id.manager_tenant_add_add);
        manager_tenant_add_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(ManagerTenantAddActivity.this,TenantAddActivity.class);
                intent.putExtra("entry_temp",2);
                // Request code 1034 is what comes back to onActivityResult, which here only passes
                // it on to the superclass.
                startActivityForResult(intent,1034);
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
            }
        });
    }

    private void initPull(){
        manager_tenant_add_pull = findViewById(R.id.manager_tenant_add_pull);
        helper=new PullListViewHelper(this,manager_tenant_add_pull) {
            @Override
            public void updateData(int page) {

            }

            @Override
            public void OnItemClick(int position) {
            }
        };
        // BOTH enables pull-down and pull-up, and the 8dp divider height is converted to pixels so
        // the spacing scales with screen density.
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(this,8),R.color.main_bg);
        helper.setEmptyText("暂无房客");
        helper.setImageIcon(R.drawable.tenant_bg_icon);
    }

    private void initAdapter(){
        // The adapter is built and bound to the helper once; any later call only notifies, since
        // the adapter already holds infoList.
        if(adapter==null){
            adapter = new TenantAdapter(this,infoList);
            helper.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
