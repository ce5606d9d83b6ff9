/*
 * Shows two tenant lists inside a pull-to-refresh scroll view, each filled with five blank
 * HouseTenantInfo entries rather than loaded data. onActivityCreated creates both lists; initPull
 * then sets up the root view for pulling, and initView binds the lists, their adapters and their
 * item clicks. Tapping a row in either list opens the same tenant detail screen.
 */
package com.valdetor.house.admin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import cn.mivorio.house.admin.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galvonex.views.NoScrollListview;
import com.valdetor.house.admin.TenantDetailActivity;
import com.valdetor.house.admin.adapter.HouseTenantAdapter;
import com.valdetor.house.admin.bean.HouseTenantInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 房屋租客Fragment
 *
 */
public class HouseTenantFragment extends Fragment {
    private View mainView;
    private PullToRefreshScrollView house_tenant_pull;
    /**
     * infoList1 feeds adapter1 and house_tenant_list1; infoList2 feeds adapter2 and
     * house_tenant_list2.
     */
    private List<HouseTenantInfo> infoList1;
    private List<HouseTenantInfo> infoList2;
    private HouseTenantAdapter adapter1;
    private HouseTenantAdapter adapter2;
    private View house_tenant_text;
    private NoScrollListview house_tenant_list1;
    private NoScrollListview house_tenant_list2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root view must be a PullToRefreshScrollView, because initPull casts
        // mainView to that type.
        mainView = inflater.inflate(R.layout.fragment_house_tenant, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        infoList1=new ArrayList<>();
        infoList2=new ArrayList<>();
        // Both init methods read mainView, so they must run after onCreateView has inflated it.
        initPull();
        initView();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initPull() {
        house_tenant_pull = (PullToRefreshScrollView) mainView;
        // Only pulling down from the top is enabled, and both refresh callbacks below have empty
        // bodies, so a pull changes no data.
        house_tenant_pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        house_tenant_pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }
    private void initView(){
        house_tenant_text=mainView.findViewById(R.id.house_tenant_text);
        house_tenant_list1=mainView.findViewById(R.id.house_tenant_list1);
        house_tenant_list2=mainView.findViewById(R.id.house_tenant_list2);
        // Each list gets five blank entries, so both show five rows built from default values.
        for(int i=0;i<5;i++){
            infoList1.add(new HouseTenantInfo());
            infoList2.add(new HouseTenantInfo());
        }
        initAdapter1();
        initAdapter2();
        // The header text is made focusable in touch mode and given focus, so initial focus sits
        // on it rather than on either list.
        house_tenant_text.setFocusable(true);
        house_tenant_text.setFocusableInTouchMode(true);
        house_tenant_text.requestFocus();
        house_tenant_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               startIntent();
            }
        });
        house_tenant_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startIntent();
            }
        });
    }

    private void initAdapter1() {
        // The adapter is bound on the first call only; later calls just call notifyDataSetChanged.
        if (adapter1 == null) {
            adapter1 = new HouseTenantAdapter(getActivity(),infoList1);
            house_tenant_list1.setAdapter(adapter1);
        } else {
            adapter1.notifyDataSetChanged();
        }
    }
    private void initAdapter2() {
        if (adapter2 == null) {
            adapter2 = new HouseTenantAdapter(getActivity(),infoList2);
            house_tenant_list2.setAdapter(adapter2);
        } else {
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * No extras are put on the intent, so the detail screen is not told which tenant or list was
     * tapped.
     */
    private void startIntent(){
        Intent intent=new Intent();
        intent.setClass(getActivity(),TenantDetailActivity.class);
        startActivity(intent);
        // overridePendingTransition must follow startActivity to apply the library's push-right
        // animations to this transition.
        getActivity().overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);

    }

}
