/*
 * Shows four list pages in a ViewPager kept in step with an Indication tab strip. setListDatas and
 * setPosition must run before onCreate, which builds a fragment for each list and selects the
 * starting tab. A row click opens LessonActivity with 1-based tab and row numbers plus the title
 * of the chosen bean.
 */
package com.melrorel.modpe.jside.ui.vm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.LessonActivity;
import com.melrorel.modpe.jside.util.ActivityViewManager;
import com.melrorel.modpe.jside.util.MainBean;
import com.melrorel.modpe.jside.view.Indication;
import com.melrorel.modpe.jside.view.ListFragment;

import java.util.ArrayList;
import java.util.List;

public class TeachListActivityViewManager extends ActivityViewManager implements OnItemClickListener{

	private Indication mIndication;
	private ViewPager mViewPager;
	private List<MainBean> mDatas1;
	private List<MainBean> mDatas2;
	private List<MainBean> mDatas3;
	private List<MainBean> mDatas4;
	private List<Fragment> mFragments;
	private int mPosition;

	public TeachListActivityViewManager(Context context) {
		super(context,R.layout.teachlist);
		mIndication=findViewById(R.id.teachlistIndication1);
		mViewPager=findViewById(R.id.teachlistViewPager1);
	}
	
	/**
	 * Keeps the caller's lists as given. onItemClick later indexes them directly, so they must
	 * keep the same order as the lists shown.
	 */
	public void setListDatas(List<MainBean> datas1,List<MainBean> datas2,List<MainBean> datas3,List<MainBean> datas4){
		mDatas1=datas1;
		mDatas2=datas2;
		mDatas3=datas3;
		mDatas4=datas4;
	}
	
	public void setPosition(int position){
		mPosition=position;
	}

	public void onCreate() {
		mFragments=new ArrayList<>();
		mFragments.add(ListFragment.newInstance(mDatas1));
		mFragments.add(ListFragment.newInstance(mDatas2));
		mFragments.add(ListFragment.newInstance(mDatas3));
		mFragments.add(ListFragment.newInstance(mDatas4));
		mViewPager.setAdapter(new FragmentPagerAdapter(getContext().getSupportFragmentManager()){
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int p1) {
				return mFragments.get(p1);
			}
			
		});
		mIndication.setOnTabChangeListener(new Indication.OnTabChangeListener(){
			@Override
			public void onTabChange(int p1, String p2) {
				// Jumps to the page without the smooth-scroll flag.
				mViewPager.setCurrentItem(p1);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int p1, float p2, int p3) {
			
			}
			
			@Override
			public void onPageScrollStateChanged(int p1) {
				if(p1==ViewPager.SCROLL_STATE_SETTLING){
					mIndication.changePosition(mViewPager.getCurrentItem());
				}
			}

			@Override
			public void onPageSelected(int p1) {
			
			}
		});
		// Opens on the tab given to setPosition, or tab 0 if it was never called.
		mIndication.changePosition(mPosition);
	}

	/**
	 * Example: tab 2, row 0 gives "1" = 3 and "2" = 1, with the name taken from mDatas3.get(0).
	 * Only tab positions 0 to 3 select a list, and bean.title needs one of them.
	 */
	public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
		Intent intent=new Intent(getContext(),LessonActivity.class);
		int position=mIndication.getPosition();
		intent.putExtra("1",position+1);
		intent.putExtra("2",p3+1);
		MainBean bean=null;
		if(position==0) bean=mDatas1.get(p3);
		if(position==1) bean=mDatas2.get(p3);
		if(position==2) bean=mDatas3.get(p3);
		if(position==3) bean=mDatas4.get(p3);
		intent.putExtra("name",bean.title);
		getContext().startActivity(intent);
	}
	
}
