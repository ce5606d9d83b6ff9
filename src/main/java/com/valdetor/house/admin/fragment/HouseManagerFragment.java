/*
 * Lists the rooms of one house in a pull-to-refresh list, loading them page by page from the
 * room-list URL. The house id comes from the hosting activity's intent. initPull seeds eight blank
 * rows and builds the adapter, so rows show before any response arrives. getRoomList then replaces
 * them with parsed HouseOperateInfo items. Page 1 is fetched on every onResume and whenever a host
 * calls updateData.
 */
package com.valdetor.house.admin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;
import com.valdetor.house.admin.HouseTenantManagerActivity;
import com.valdetor.house.admin.adapter.HouseOperateAdapter;
import com.valdetor.house.admin.bean.HouseOperateInfo;
import com.valdetor.house.admin.factory.PullListViewHelper;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房屋管理Fragment
 *
 */
public class HouseManagerFragment extends Fragment {

    private View mainView;
    private PullListViewHelper helper;
    private List<HouseOperateInfo> infoList;
    private HouseOperateAdapter adapter;
    private String house_id;
    private Gson gson;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.cell_list_view, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        infoList=new ArrayList<>();
        gson=new Gson();
        // The rooms listed are those of the house the hosting screen was opened for.
        house_id=getActivity().getIntent().getStringExtra("house_id");
        initPull();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 1 is requested on every resume, whether or not the fragment is visible.
        getRoomList(1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Public entry point that lets the host force a page-1 reload.
     */
    public void updateData(){
        getRoomList(1);
    }

    private void initPull() {
        helper = new PullListViewHelper(getActivity(), mainView) {

            @Override
            public void updateData(int page) {
                getRoomList(page);
            }

            @Override
            public void OnItemClick(int position) {
                // The tapped position is not read: every row opens HouseTenantManagerActivity with
                // "cage_temp" set to 0.
                Intent intent = new Intent();
                intent.setClass(getActivity(), HouseTenantManagerActivity.class);
                intent.putExtra("cage_temp",0);
                startActivity(intent);
                getActivity().overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,com.galvonex.mylibrary.R.anim.push_right_out);
            }
        };
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_bg,
                DisplayUtil.dip2px(getActivity(), 8),R.color.main_bg);
        // Eight empty HouseOperateInfo entries fill the list until the first successful page-1
        // response clears them.
        for(int i=0;i<8;i++){
            infoList.add(new HouseOperateInfo());
        }
        initAdapter();
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new HouseOperateAdapter(getActivity(),infoList,"1");
            helper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //房间列表获取
    private void getRoomList(final int page){
        String url= MyUrl.romm_list_url;
        Map<String,String> params=new HashMap<>();
        // house_id is null if the hosting intent has no "house_id" extra, since getStringExtra
        // returns null for an absent key.
        params.put("houseId",house_id);
        params.put("pageNo",page+"");
        if(page==1)helper.setPage(1);
        new MyHttpConn(getActivity()).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                helper.setRefreshComplete();
                // A page-1 response replaces the whole list, placeholder rows included; other
                // pages append to it.
                if(page==1)infoList.clear();
                // The response's "data" field is read as an array, and each element is
                // deserialized with Gson.
                JSONArray data=json.optJSONArray("data");
                int size=data.length();
                for(int i=0;i<size;i++){
                    String dataStr=data.optString(i);
                    infoList.add(gson.fromJson(dataStr, HouseOperateInfo.class));
                }
                // Only a non-empty list dismisses the empty view and creates or refreshes the
                // adapter.
                if(infoList.size()==0)helper.setEmptyShow();
                else {
                    helper.setEmptyDismiss();
                    initAdapter();
                }
            }

            @Override
            public void error(String msg, int code) {
                // On failure, only the refresh indicator is stopped and the current rows stay.
                helper.setRefreshComplete();
            }
        });
    }
}
