/*
 * Runs a four-tab screen: a ViewPager holds four CardTaskFragment pages, each given its index
 * under "status_temp", with four text tabs and a sliding indicator line above it. A tap on a tab
 * moves the pager. The pager's scroll callback slides the line, and its selection callback swaps
 * the tab colours. onActivityCreated must set line_width before initPager uses it, and initView
 * must fill mainb_states before any page-change callback reads it.
 */
package com.valdetor.house.admin.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentb extends Fragment{
	private View mainView;
	private ImageView cell_title_back,cell_title_commit;
	private TextView  cell_title_name,cell_title_sure;
	
	/**
	 * line_width is the width of one tab, a quarter of the screen, and selectedTab is the index of
	 * the tab currently drawn in the highlight colour.
	 */
	private int screen_width,line_width,selectedTab=0;
	
	private TextView[] mainb_states=new TextView[4];
	private View mainb_line;
	private ViewPager mainb_pager;
	private MyFragmentPagerAdapter pagerAdapter;
	private List<Fragment> fragments;
	private float tansX=0f;
	
	
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With a null parent the root view's XML layout params are not resolved against the
		// container.
		mainView=inflater.inflate(R.layout.main_fragmentb,null);
		return mainView;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        DisplayMetrics displayMetrics=getActivity().getResources().getDisplayMetrics();
        
        screen_width=displayMetrics.widthPixels;
        // Integer division, so a 1080 px wide screen gives 270 px per tab and any remainder is
        // dropped.
        line_width=screen_width/4;
        fragments=new ArrayList<Fragment>();

        initTitle();
        initView();
        
        initPager();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	private void initTitle() {
		cell_title_back=mainView.findViewById(R.id.cell_title_back);
		cell_title_commit=mainView.findViewById(R.id.cell_title_commit);
		cell_title_name=mainView.findViewById(R.id.cell_title_name);
		cell_title_sure=mainView.findViewById(R.id.cell_title_sure);
		
		cell_title_name.setText("写卡任务");
		
		cell_title_back.setVisibility(View.GONE);
		
	}
	private void initView(){
		mainb_states[0]=mainView.findViewById(R.id.mainb_state1);
		mainb_states[1]=mainView.findViewById(R.id.mainb_state2);
		mainb_states[2]=mainView.findViewById(R.id.mainb_state3);
		mainb_states[3]=mainView.findViewById(R.id.mainb_state4);
		
		for(int i=0;i<4;i++){
			mainb_states[i].setOnClickListener(onclick);
		}
	}
	private void initPager(){
		mainb_pager=mainView.findViewById(R.id.mainb_pager);
		mainb_line=mainView.findViewById(R.id.mainb_line);
		
		// 指示线宽度为屏幕的四分之一
		mainb_line.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams params=mainb_line.getLayoutParams();
				params.width=line_width;
				mainb_line.setLayoutParams(params);
			}
		});
        
		// With a limit of 3, all four pages stay alive whichever page is current, so switching
		// tabs never recreates a CardTaskFragment.
		mainb_pager.setOffscreenPageLimit(3);
		mainb_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// selectedTab starts at 0, which matches the pager's initial page. The previously
				// highlighted tab is reset before the new one is coloured.
				mainb_states[selectedTab].setTextColor(getActivity().getResources().getColor(R.color.main_text3));
		        mainb_states[position].setTextColor(getActivity().getResources().getColor(R.color.main_color));
				
				selectedTab=position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The offset is the page position scaled by tab width, e.g. with 270 px tabs,
				// position 1 and offset 0.5 give 405 px, halfway between the second and third
				// tabs.
				tansX=line_width*(position+positionOffset);//滑动更改情况
				mainb_line.setTranslationX(tansX);	
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	    
	    CardTaskFragment fragment0=new CardTaskFragment();
	    sendBundle(fragment0,0);
		CardTaskFragment fragment1=new CardTaskFragment();
	    sendBundle(fragment1,1);
		CardTaskFragment fragment2=new CardTaskFragment();
	    sendBundle(fragment2,2);
		CardTaskFragment fragment3=new CardTaskFragment();
	    sendBundle(fragment3,3);
	    
	    fragments.add(fragment0);
	    fragments.add(fragment1);
	    fragments.add(fragment2);
	    fragments.add(fragment3);
	    
	    // The list order fixes the page index, which must line up with the tab order in
	    // mainb_states and with the index passed to sendBundle.
	    pagerAdapter=new MyFragmentPagerAdapter(getFragmentManager(), fragments);
	    mainb_pager.setAdapter(pagerAdapter);
	}

    /**
     * Stores the page's index as an argument, so each CardTaskFragment can tell which of the four
     * lists it shows; this must happen before the fragment is added.
     */
    private void sendBundle(CardTaskFragment fragment, int i) {
		Bundle bundle =new Bundle();
		bundle.putInt("status_temp", i);
		fragment.setArguments(bundle);
	}
	/**
	 * Only moves the pager; the tab recolouring happens in onPageSelected, which setCurrentItem
	 * triggers.
	 */
	private View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.mainb_state1:
				mainb_pager.setCurrentItem(0);
				break;
			case R.id.mainb_state2:
				mainb_pager.setCurrentItem(1);
				break;
			case R.id.mainb_state3:
				mainb_pager.setCurrentItem(2);
				break;
			case R.id.mainb_state4:
				mainb_pager.setCurrentItem(3);
				break;
			default:
				break;
			}
		}
	};
}
