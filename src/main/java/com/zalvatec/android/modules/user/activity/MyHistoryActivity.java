/*
 * Lists projects the user has browsed, read from a local ORMLite table newest first by createtime,
 * and lets the user clear the whole table. doRefresh replaces brhistorys with a fresh query and
 * notifies RecordAdapter. RecordAdapter reads that field on every call, so the new list shows at
 * once. doRefresh runs from init and again on every onResume, where the empty-state text is shown
 * or hidden based on the list size. Tapping a row opens the project detail screen for that
 * project.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.common.db.DBHelper;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.user.entity.ProjectBrowseHistoryBean;
import com.zalvatec.android.modules.useraction.CustomEventUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyHistoryActivity extends App78BaseActivity {

    private ImageView backIv;
    private TextView titleTv;
    private ListView recordLv;
    private TextView no_record_tv;
    private TextView clearRcordBt; //清除按钮
    private RecordAdapter adapter;
    
    /**
     * The list is replaced rather than changed in place by doRefresh; the adapter always reads the
     * current reference.
     */
    private List<ProjectBrowseHistoryBean> brhistorys = new ArrayList<ProjectBrowseHistoryBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

      setContentView(R.layout.user_history);
      findView();
      init();
      CustomEventUtil.addEvent(getApplicationContext(), "70");
    }
    @Override
    protected void findView() {
      backIv = (ImageView) findViewById(R.id.back_iv);
      titleTv = (TextView) findViewById(R.id.title_tv);
      titleTv.setText("历史记录");
      recordLv  = (ListView) findViewById(R.id.record_lv);
      no_record_tv = (TextView)findViewById(R.id.no_record_tv);
      clearRcordBt = (TextView) findViewById(R.id.right_tv);
      clearRcordBt.setText("清除");
    }
    @Override
    protected void loadData() {

    }
    
    @Override
    protected void init() {
      backIv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
		      MyHistoryActivity.this.finish();
		      MyHistoryActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
      });
      //清除浏览记录操作
      clearRcordBt.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clearDate();
			// The empty-state text is shown right after clearing, without checking the list.
			no_record_tv.setVisibility(View.VISIBLE);
		}
	});
      adapter = new RecordAdapter();
      recordLv.setAdapter(adapter);
      // onResume also calls doRefresh, so on first start the query runs twice.
      doRefresh();
    }

    @Override
    protected void initHandler() {

    }
    
	@Override
	protected void onResume() {
	    super.onResume();
       doRefresh();
       // Checked after doRefresh so the empty-state text reflects the fresh query.
       if(brhistorys.size() == 0 ){
    	   no_record_tv.setVisibility(View.VISIBLE);
       }else{
    	   no_record_tv.setVisibility(View.GONE);
       }
       
	}
	
	private void clearDate() {
		// Nothing is deleted when the list is already empty. On SQLException the table and list
		// are left as they were.
		if (brhistorys != null && brhistorys.size() > 0) {
			Dao<ProjectBrowseHistoryBean, Integer> projectBrowseDao;
			try {
				projectBrowseDao = DBHelper.getInstance(this).getmUserProjectBrowseHistoryDao();
				DeleteBuilder<ProjectBrowseHistoryBean, Integer> deletebuilder = projectBrowseDao.deleteBuilder();
				// No where clause is set, so this deletes every row in the table.
				deletebuilder.delete();
				// Re-queries so the list and adapter show the now-empty table.
				doRefresh();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void doRefresh() {
		try {
			Dao<ProjectBrowseHistoryBean, Integer> projectBrowseDao = DBHelper
					.getInstance(this).getmUserProjectBrowseHistoryDao();
			brhistorys = projectBrowseDao.queryBuilder()
					.orderBy("createtime", false).query();
			// Guards against a null result so getCount never dereferences null.
			if (brhistorys == null) {
				brhistorys = new ArrayList<ProjectBrowseHistoryBean>();
			}
			adapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
    
    
    /**
     * 适配器
     * */
    class RecordAdapter extends BaseAdapter {

    	@Override
    	public int getCount() {
    	  return brhistorys.size();
    	}

    	@Override
    	public Object getItem(int position) {
    	  return brhistorys.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    	  return position;
    	}

    	@SuppressLint("InflateParams")
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    	  ViewHolder holder;
    	  if(convertView==null){
    	    holder=new ViewHolder();
    	    convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.browse_record_item, null);
    	    holder.titleTv = (TextView) convertView.findViewById(R.id.record_project_title);
    	    holder.numTv = (TextView) convertView.findViewById(R.id.record_project_price);
    	    convertView.setTag(holder);
    	  }else{
    	    holder=(ViewHolder)convertView.getTag();
    	  }
    	  
    	  final ProjectBrowseHistoryBean pbhb = brhistorys.get(position);
    	  
    	  // String.valueOf turns this char into a one-character string that prefixes the
    	  // investment amount.
    	  final char currencySign = 0xA5;
    	  holder.numTv.setText(String.valueOf(currencySign)+pbhb.getInvestment_amount());
    	  holder.titleTv.setText(pbhb.getProjectname());
    	  convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyHistoryActivity.this,ProjectDetailActivity.class);
				i.putExtra("title", pbhb.getProjectname());
				i.putExtra("pid",pbhb.getPrjectid());
				i.putExtra("from", "15");
                MyHistoryActivity.this.startActivity(i);
                MyHistoryActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);					
			}
		  });
    	  return convertView;
    	}

    	class ViewHolder{
    	  public TextView titleTv, numTv;
    	}

    }  
}
