/*
 * Shows the list of video feeds from the feed_values and feed_labels string arrays through
 * FeedListAdapter, one row per label. Selecting a row copies its value and label text into the
 * "feed" and "feedTitle" extras. It then launches VideosActivity with ACTION_SEARCH_FEED. Its
 * options menu leads to the home, categories and downloads screens.
 */
package com.jalrazo.besttube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 *  Show all Feeds
 *
 */
public class FeedsActivity extends Activity {
	private static final String TAG="FeedsActivity";
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.feeds);
		
		ListView list=(ListView)findViewById(R.id.feeds);
		View emptyView=findViewById(R.id.empty);
		// With no rows, the ListView hides itself and shows the R.id.empty view instead.
		list.setEmptyView(emptyView);
		
		// Parallel resource arrays: position i of feed_values is the feed key shown beside
		// position i of feed_labels.
		List<String> values=Arrays.asList(getResources().getStringArray(R.array.feed_values));
		List<String> labels=Arrays.asList(getResources().getStringArray(R.array.feed_labels));
		
		list.setAdapter(new FeedListAdapter(this, values, labels));		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
								
				// The text comes from the clicked row's views, which getView filled for this same
				// position, so it equals values.get(position) and labels.get(position).
				TextView valueView=(TextView)view.findViewById(R.id.feed_value);
				String value=valueView.getText().toString();
				TextView labelView=(TextView)view.findViewById(R.id.feed_label);
				String label=labelView.getText().toString();
				Intent intent=new Intent(FeedsActivity.this, VideosActivity.class);
				intent.putExtra("feed", value);
				intent.putExtra("feedTitle", label);
				// The feed action tells VideosActivity's intent apart from the category search,
				// which carries different extra names.
				intent.setAction(C.ACTION_SEARCH_FEED);
				startActivity(intent);
			}
			
		});
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.feeds_menu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled item ids leave this false, so the default menu handling still runs.
        boolean result=false;		
        // Handle all of the possible menu actions.
        switch (item.getItemId()) {
        case R.id.menu_home:
        	Intent intent=new Intent(this,BestTubeActivity.class);	        	
	        startActivity(intent);	        
	        result=true;           
            break;            
        case R.id.menu_category:
        	Intent intentCategories=new Intent(this,CategoriesActivity.class);	        	
	        startActivity(intentCategories);	        
	        result=true;
            break;
        case R.id.menu_downloaded:
        	Intent intentDownload=new Intent(this,MyDownloadsActivity.class);	        	
	        startActivity(intentDownload);	        
	        result=true;
            break;
        }
       
        return result;
	}
	
	
	 /**
	  * The count is labels.size(), so a values array shorter than labels makes getView fail on the
	  * extra rows.
	  */
	 private class FeedListAdapter extends BaseAdapter{
			private List<String> values;
			private List<String> labels;
			private final LayoutInflater mInflater;
			
			public FeedListAdapter(Context context,List<String> values, List<String> labels){
				this.values=values;
				this.labels=labels;					
				mInflater=LayoutInflater.from(context);
			}
			@Override
			public int getCount() {							
				return labels.size();
			}

			@Override
			public Object getItem(int position) {				
				return labels.get(position);
			}

			@Override
			public long getItemId(int position) {
				
				// Uses the position as the row id.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				 // A convertView is reused when given. Both TextViews are always set afterwards,
				 // so a recycled row never keeps another feed's text.
				 if (convertView == null) {
		                view = mInflater.inflate(R.layout.feed, parent, false);
		            } else {
		                view = convertView;		               
		            }
				 
				 TextView valueView=(TextView)view.findViewById(R.id.feed_value);				
	             TextView labelView=(TextView)view.findViewById(R.id.feed_label);	             	             
	             valueView.setText(values.get(position));
	             labelView.setText(labels.get(position));		             
				return view;
			}	
		 }

}
