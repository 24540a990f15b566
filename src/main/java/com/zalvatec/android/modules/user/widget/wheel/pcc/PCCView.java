/*
 * Three linked wheels that pick a province, a city and a county from PCCData. init sets up each
 * wheel with the first province and that province's first city. When the province wheel stops
 * scrolling, updateCity swaps in a new city adapter, resets the wheel to item 0 and calls
 * updateCounty. updateCounty does the same for counties and then calls trigger. trigger reads all
 * three current items and passes a space-joined address, together with the beans, to the
 * OnSelectedListener. Adapters are rebuilt on each change, not modified.
 */
package com.zalvatec.android.modules.user.widget.wheel.pcc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalvatec.android.R;
import com.zalvatec.android.modules.user.widget.wheel.OnWheelScrollListener;
import com.zalvatec.android.modules.user.widget.wheel.WheelView;
import com.zalvatec.android.modules.user.widget.wheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class PCCView extends LinearLayout{
	protected WheelView provinceWv, cityWv, countyWv;
	protected ProvinceAdapter provinceAdapter;	
	protected CityAdapter cityAdapter;
	protected CountyAdapter countyAdapter;

	protected View baseView;
	
	@SuppressLint("NewApi")
	public PCCView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PCCView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PCCView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * findView must run before the init methods, which use the wheel fields. initCounty reads the
	 * first city of the first province, so PCCData must supply at least one province with at least
	 * one city, or get(0) throws.
	 */
	protected void init(){
		baseView = LayoutInflater.from(getContext()).inflate(R.layout.view_pcc, this);
		findView();
		initProvince();
		initCity();
		initCounty();
	}
	
	protected void findView(){
		provinceWv = (WheelView) baseView.findViewById(R.id.pcc_province_wv);
		cityWv = (WheelView) baseView.findViewById(R.id.pcc_city_wv);
		countyWv = (WheelView) baseView.findViewById(R.id.pcc_county_wv);
	}
	
	protected void initProvince(){
		provinceWv.setVisibleItems(5);
		provinceAdapter = new ProvinceAdapter(getContext());
		provinceAdapter.beans = PCCData.getProvinceBeans(getContext());
		provinceWv.setViewAdapter(provinceAdapter);
		provinceWv.setWheelBackground(R.drawable.wheel_bg_holo);
        provinceWv.setWheelForeground(R.drawable.wheel_val_holo);
        // The three shadow colours are the same grey with alpha FF, 88 and 00.
        provinceWv.setShadowColor(0xFFF5F5F5, 0x88F5F5F5, 0xF5F5F5);
        
        // Only the end of a scroll starts the cascade, so positions passed during the scroll are
        // never reported.
        provinceWv.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				updateCity();
			}
		});
	}
	protected void initCity(){
		cityWv.setVisibleItems(5);
		cityAdapter = new CityAdapter(getContext());
		cityAdapter.beans = ((ProvinceBean) PCCData.getProvinceBeans(getContext()).get(0)).getCityBeans();
		cityWv.setViewAdapter(cityAdapter);
		cityWv.setWheelBackground(R.drawable.wheel_bg_holo);
		cityWv.setWheelForeground(R.drawable.wheel_val_holo);
		cityWv.setShadowColor(0xFFF5F5F5, 0x88F5F5F5, 0xF5F5F5);
		
		cityWv.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Counties are refreshed only when there are cities, because updateCounty(true)
				// indexes into the city list.
				if(cityAdapter.beans != null && cityAdapter.beans.size()>0)
					updateCounty(true);
			}
		});
	}
	protected void initCounty(){
		countyWv.setVisibleItems(5);
		countyAdapter = new CountyAdapter(getContext());
		countyAdapter.beans = ((CityBean) ((ProvinceBean) PCCData.getProvinceBeans(getContext()).get(0)).getCityBeans().get(0)).getCountyBeans();
		countyWv.setViewAdapter(countyAdapter);
		countyWv.setWheelBackground(R.drawable.wheel_bg_holo);
		countyWv.setWheelForeground(R.drawable.wheel_val_holo);
		countyWv.setShadowColor(0xFFF5F5F5, 0x88F5F5F5, 0xF5F5F5);
		
		countyWv.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// trigger is declared to throw Exception; here any failure is only printed.
				if (countyAdapter.beans != null && countyAdapter.beans.size() > 0)
					try {
						trigger();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
	}
	
	
	
	/**
	 * For example, if city index 2 was selected and the province changes, the city wheel gets the
	 * new province's list at index 0, and the county wheel is reset to index 0 as well. A null or
	 * empty city list gives an empty adapter and updateCounty(false).
	 */
	protected void updateCity(){
		List<CityBean> beans = provinceAdapter.beans.get(provinceWv.getCurrentItem()).getCityBeans();
		if(beans != null && beans.size()>0){
			cityAdapter = new CityAdapter(getContext());
			cityAdapter.beans = beans;
			cityWv.setViewAdapter(cityAdapter);
			cityWv.setCurrentItem(0);
			updateCounty(true);
		}else{
			cityAdapter = new CityAdapter(getContext());
			cityAdapter.beans = new ArrayList<CityBean>();
			cityWv.setViewAdapter(cityAdapter);
			cityWv.setCurrentItem(0);
			updateCounty(false);
		}
	}
	
	protected void updateCounty(boolean hasCity){
		if(hasCity){
			// cityWv's current item was just reset to 0 when this is called from updateCity; when
			// called from the city wheel's listener, it is the item the user chose.
			List<CountyBean> beans = cityAdapter.beans.get(cityWv.getCurrentItem()).getCountyBeans();
			if(beans != null && beans.size()>0){
				countyAdapter = new CountyAdapter(getContext());
				countyAdapter.beans = beans;
				countyWv.setViewAdapter(countyAdapter);
				countyWv.setCurrentItem(0);
			}else{
				countyAdapter = new CountyAdapter(getContext());
				countyAdapter.beans = new ArrayList<CountyBean>();
				countyWv.setViewAdapter(countyAdapter);
				countyWv.setCurrentItem(0);
			}
		}else{
			// With no cities, the county wheel gets an empty list.
			countyAdapter = new CountyAdapter(getContext());
			countyAdapter.beans = new ArrayList<CountyBean>();
			countyWv.setViewAdapter(countyAdapter);
			countyWv.setCurrentItem(0);
		}
		// Every cascade ends by reporting the resulting selection.
		try {
			trigger();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The three adapters differ only in their bean type: each writes the bean's name into
	 * holo_name in holo_layout. getItemsCount dereferences beans, so beans must be set before the
	 * wheel queries the adapter; every caller here sets it before setViewAdapter.
	 */
	protected class ProvinceAdapter extends AbstractWheelTextAdapter {
        public List<ProvinceBean> beans;
	
        protected ProvinceAdapter(Context context) {
            super(context, R.layout.holo_layout, 0);
            setItemTextResource(R.id.holo_name);
        }
        
        @Override
		public int getItemsCount() {
			return beans.size();
		}
        
		@Override
		protected CharSequence getItemText(int index) {
			return beans.get(index).getName();
		}
		
		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			return super.getItem(index, convertView, parent);
		}
    }
	protected class CityAdapter extends AbstractWheelTextAdapter {
        public List<CityBean> beans;
	
        protected CityAdapter(Context context) {
            super(context, R.layout.holo_layout, 0);
            setItemTextResource(R.id.holo_name);
        }
        
        @Override
		public int getItemsCount() {
			return beans.size();
		}
        
		@Override
		protected CharSequence getItemText(int index) {
			return beans.get(index).getName();
		}
		
		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			return super.getItem(index, convertView, parent);
		}
    }
	protected class CountyAdapter extends AbstractWheelTextAdapter {
        public List<CountyBean> beans;
	
        protected CountyAdapter(Context context) {
            super(context, R.layout.holo_layout, 0);
            setItemTextResource(R.id.holo_name);
        }
        
        @Override
		public int getItemsCount() {
			return beans.size();
		}
        
		@Override
		protected CharSequence getItemText(int index) {
			return beans.get(index).getName();
		}
		
		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			return super.getItem(index, convertView, parent);
		}
    }
	
	private OnSelectedListener onSelectedListener;
	
	/**
	 * Receives the joined address and the chosen beans; city and county are null when that level
	 * has no entries.
	 */
	public static interface OnSelectedListener{
		public void onSelected(String address,ProvinceBean province,CityBean city,CountyBean county); 
	}
	
	/**
	 * Does nothing when no listener is set. City and county are looked up in the province's and
	 * the city's own lists at the wheels' current indexes. For example, a province "A" with city
	 * "B" and no counties gives "A B" with county null. An index error propagates to the caller,
	 * which is why callers catch Exception.
	 */
	public void trigger() throws Exception {
		if(onSelectedListener == null){
			return;
		}
		ProvinceBean province = provinceAdapter.beans.get(provinceWv.getCurrentItem());
		CityBean city = null;
		if(province.getCityBeans()!=null && province.getCityBeans().size()>0){
			city = (CityBean) province.getCityBeans().get(cityWv.getCurrentItem());
			
		}
		CountyBean county = null;
		if(city!=null && city.getCountyBeans()!=null && city.getCountyBeans().size()>0){
			county = (CountyBean) city.getCountyBeans().get(countyWv.getCurrentItem());
		}
		onSelectedListener.onSelected(province.name +(city==null?"":(" "+city.name))+(county==null?"":(" "+county.name)),province, city, county);
	}
	
	public void scollTo(String province,String city,String county){
		List<ProvinceBean> pros = PCCData.getProvinceBeans(getContext());
		int proIndex = 0;
		int cityIndex = 0;
		// cityIndex works as a found flag: it is reset to -1 on each pass and set to 0 on a match,
		// when proIndex takes the matching index.
		for(int i=0;i<pros.size();i++){
			cityIndex = -1;
			ProvinceBean bean = pros.get(i);
			if(bean!=null && bean.name!=null && bean.name.equals(province)){
				proIndex = i;
				cityIndex = 0;
				break;
			}
		}
		// If a province was found, its city list is fetched.
		if(cityIndex != -1){
			List<CityBean> citys = pros.get(proIndex).getCityBeans();
			if(citys != null && citys.size()>=1){
				
			}
		}
	}

	/**
	 * While this is null, trigger returns without reporting anything.
	 */
	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}
}
