/*
 * Builds the main screen: a ViewPager of three list pages kept in step with an Indication tab
 * strip. Callers hand over the three data lists through the requestSet methods and then call
 * onCreate, which builds the click listeners and the fragments from those lists. Item clicks
 * arrive at onItemClick, which forwards them to one of three listeners chosen by the indication's
 * current position. The selected tab is saved and restored through a Bundle.
 */
package com.melrorel.modpe.jside.ui.vm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.AlgorithmActivity;
import com.melrorel.modpe.jside.ui.ChooseFileActivity;
import com.melrorel.modpe.jside.ui.CreateFileActivity;
import com.melrorel.modpe.jside.ui.MainApplication;
import com.melrorel.modpe.jside.ui.ModpkgCreateActivity;
import com.melrorel.modpe.jside.ui.RegExpDebugActivity;
import com.melrorel.modpe.jside.ui.TeachListActivity;
import com.melrorel.modpe.jside.util.ActivityViewManager;
import com.melrorel.modpe.jside.util.MainBean;
import com.melrorel.modpe.jside.util.MainBeanComparator;
import com.melrorel.modpe.jside.util.ModPESearch;
import com.melrorel.modpe.jside.util.ViewHolder;
import com.melrorel.modpe.jside.view.CommandAdapter;
import com.melrorel.modpe.jside.view.Indication;
import com.melrorel.modpe.jside.view.ListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityViewManager extends ActivityViewManager implements OnItemClickListener,ConstMoreIds{
	
	public static final int REQUEST_CREATE=1;
	public static final int REQUEST_CHOOSEFILE=2;
	
    private AdapterView.OnItemClickListener mTeachClick;//课程click
    private AdapterView.OnItemClickListener mEditClick; //编写click
    private AdapterView.OnItemClickListener mMoreClick; //更多click
    
    private List<MainBean> mMoreBeans;//更多库
    private List<MainBean> mEditBean;//编写库
    private List<MainBean> mTeachBean;//课程库
	private Indication mIndication;
	private ViewPager mViewPager;
	private List<Fragment> mFragments;
	private FragmentPagerAdapter mAdapter;

    public MainActivityViewManager(Context context) {
        super(context, R.layout.main);
        mIndication=findViewById(R.id.mainIndication1);
        mViewPager=findViewById(R.id.mainViewPager1);
    }
    
	/**
	 * Sorts a copy of the list with MainBeanComparator and keeps the sorted order in a fixed-size
	 * list. mMoreClick and MoreFragment both read this same order, so a clicked row index maps to
	 * the right bean.
	 */
	public void requestSetMoreAdapter(List<MainBean> datas) {
		// The zero-length array only supplies the element type, so toArray allocates an array of
		// the right size.
		MainBean mainBeans[]=new MainBean[]{};
		mainBeans=datas.toArray(mainBeans);
		Arrays.sort(mainBeans,MainBeanComparator.getInstance());
		mMoreBeans=Arrays.asList(mainBeans);
	}

	public void requestSetEditAdapter(List<MainBean> datas) {
		mEditBean=datas;
	}

	public void requestSetTeachAdapter(List<MainBean> datas) {
		mTeachBean=datas;
	}

	/**
	 * All three requestSet methods must run first. The fragments take the lists at creation, and
	 * MoreFragment copies its list into a new ArrayList, which throws NullPointerException when
	 * the list is null.
	 */
	public void onCreate() {
		initListener();
		mFragments=new ArrayList<>();
		mFragments.add(ListFragment.newInstance(mTeachBean));
		mFragments.add(ListFragment.newInstance(mEditBean));
		mFragments.add(MoreFragment.newInstance(mMoreBeans));
		// The adapter serves the prebuilt fragments by index. Page 0 shows lessons, page 1 editing
		// and page 2 more tools, which matches the cases in onItemClick.
		mAdapter=new FragmentPagerAdapter(getContext().getSupportFragmentManager()){
			@Override
			public int getCount() {
				return mFragments.size();
			}
			@Override
			public Fragment getItem(int p1) {
				return mFragments.get(p1);
			}
		};
		mViewPager.setAdapter(mAdapter);
		mIndication.setOnTabChangeListener(new Indication.OnTabChangeListener(){
			@Override
			public void onTabChange(int p1, String p2) {
				// Tapping a tab smooth-scrolls the pager to the page with the same index.
				mViewPager.setCurrentItem(p1,true);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int p1, float p2, int p3) {
			}
			@Override
			public void onPageScrollStateChanged(int p1) {
				// The strip is updated only once a swipe starts settling, using the page the pager
				// is heading to, so it does not flicker during a drag.
				if(p1==ViewPager.SCROLL_STATE_SETTLING){
					mIndication.changePosition(mViewPager.getCurrentItem());
				}
			}
			@Override
			public void onPageSelected(int p1) {
				
			}
		});
		// Starts on index 1, the editing page.
		mIndication.changePosition(1);
	}
	
	private void initListener(){
		mTeachClick=new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
				// Sends the tapped row index as "current".
				getContext().startActivity(new Intent(getContext(),TeachListActivity.class).putExtra("current",p3));
			}};
		mEditClick=new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
				// Only rows 0 and 1 act; any other row does nothing. Results come back to the
				// context under REQUEST_CREATE or REQUEST_CHOOSEFILE.
				switch(p3){
					case 0://create
						getContext().startActivityForResult(new Intent(getContext(),CreateFileActivity.class).putExtra(CreateFileActivity.END,"js"),REQUEST_CREATE);
						break;
					case 1://choose
						getContext().startActivityForResult(new Intent(getContext(),ChooseFileActivity.class).putExtra("ends",new String[]{"js","modpkg"}),REQUEST_CHOOSEFILE);
						break;
				}
			}};
		mMoreClick=new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
				// The row index is looked up in the sorted mMoreBeans. The id is then compared
				// with the ConstMoreIds constants, and an id that matches none of them opens
				// nothing.
				String id=mMoreBeans.get(p3).id;
				if(id.equals(ALGORITHM)){
					getContext().startActivity(new Intent(getContext(),AlgorithmActivity.class));
				}
				else if(id.equals(REGEXP)){
					getContext().startActivity(new Intent(getContext(),RegExpDebugActivity.class));
				}
				else if(id.equals(SEARCH)){
					ModPESearch.start(getContext());
				}
				else if(id.equals(ENCRYPT)){
				}
				else if(id.equals(MODPKG)){
					getContext().startActivity(new Intent(getContext(),ModpkgCreateActivity.class));
				}
			}};
	}

	public Parcelable onSaveInstanceState() {
		Bundle bundle=new Bundle();
		// Wraps the parent state under KEY_SUPER so the tab position can travel alongside it in
		// one Bundle.
		bundle.putParcelable(KEY_SUPER,super.onSaveInstanceState());
		bundle.putInt("position",mIndication.getPosition());
		return bundle;
	}
	
	public void onRestoreInstanceState(Parcelable p1) {
		// Any state that is not a Bundle is ignored, including the parent part. If the position
		// key is missing, tab 0 is used.
		if(p1 instanceof Bundle){
			Bundle bundle=(Bundle)p1;
			super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER));
			mIndication.changePosition(bundle.getInt("position",0));
		}
	}

	public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
		// Dispatch goes by the indication's position, not by which list raised the click, so the
		// strip must match the visible page. Positions outside 0 to 2 are ignored.
		switch(mIndication.getPosition()){
			case 0:
				mTeachClick.onItemClick(p1,p2,p3,p4);
				break;
			case 1:
				mEditClick.onItemClick(p1,p2,p3,p4);
				break;
			case 2:
				mMoreClick.onItemClick(p1,p2,p3,p4);
				break;
		}
	}
	
	/**
	 * Receives its list through fragment arguments as a parcelable ArrayList, so the list can be
	 * read again when the fragment is recreated.
	 */
	public static class MoreFragment extends Fragment{
		
		private List<MainBean> mBeans;
		
		public static MoreFragment newInstance(List<MainBean> beans){
			MoreFragment frag=new MoreFragment();
			Bundle bundle=new Bundle();
			bundle.putParcelableArrayList("beans",new ArrayList<>(beans));
			frag.setArguments(bundle);
			return frag;
		}

		@Override
		public View onCreateView(LayoutInflater p1, ViewGroup p2, Bundle p3) {
			mBeans=getArguments().getParcelableArrayList("beans");
			ListView view=new ListView(getActivity());
			view.setAdapter(new CommandAdapter<MainBean>(getActivity(),mBeans,R.layout.simpleitem3){

					@Override
					protected void convert(ViewHolder holder, MainBean item) {
						holder.setTextColor(R.id.simpleitemTextView1,MainApplication.getApplicationTheme().PRIMARY_TEXT);
						holder.setText(R.id.simpleitemTextView1,item.title);
						// The hot badge wins over the new badge. When neither is set, the image is
						// cleared so a recycled row keeps no old badge.
						if(item.hot)
							holder.setImage(R.id.simpleitemImageView1,R.drawable.ic_hot);
						else if(item.nw)
							holder.setImage(R.id.simpleitemImageView1,R.drawable.ic_new);
						else holder.setImage(R.id.simpleitemImageView1,null);
					}
					
				});
			// Clicks go to the hosting activity, which must implement OnItemClickListener;
			// otherwise the cast throws ClassCastException.
			view.setOnItemClickListener((OnItemClickListener)getActivity());
			return view;
		}
		
	}

	/**
	 * Binds title, desc and demo into the teachitem layout, and hides the demo text view when demo
	 * is null.
	 */
	private class MainBeanAdapter extends CommandAdapter<MainBean>{
		
		MainBeanAdapter(List<MainBean> datas){
			super(MainActivityViewManager.this.getContext(),datas,R.layout.teachitem);
		}

		@Override
		protected void convert(ViewHolder holder, MainBean item) {
			holder.setText(R.id.teachitemTextView1,item.title);
			holder.setText(R.id.teachitemTextView2,item.desc);
			if(item.demo==null){
				holder.setVisible(R.id.teachitemTextView3,false);
			}
			else{
				holder.setText(R.id.teachitemTextView3,item.demo);
			}
		}

	}
}
