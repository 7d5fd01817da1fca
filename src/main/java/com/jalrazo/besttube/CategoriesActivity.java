/*
 * Lists video categories from two parallel string-array resources, category_values and
 * category_labels, in a ListView backed by CategoryAdapter. Tapping a row reads the value and
 * label back from that row's TextViews. It then opens VideosActivity with them as the "value" and
 * "label" extras under the ACTION_SEARCH_CATEGORY action. The options menu opens the home, feeds
 * or downloads screens.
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
 * Show all categories.
 *
 */
public class CategoriesActivity extends Activity {
	private static final String TAG="CategoriesActivity";
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// The layout must be set before the findViewById calls below, which would otherwise find
		// no views.
		setContentView(R.layout.categories);
		setTitle(R.string.categorie_title);
		
		ListView list=(ListView)findViewById(R.id.categories);
		View emptyView=findViewById(R.id.empty);
		// The ListView shows this view in place of rows whenever the adapter reports zero items.
		list.setEmptyView(emptyView);
		// Arrays.asList gives fixed-size lists backed by the resource arrays. Entry i of values
		// pairs with entry i of labels, so both arrays must stay in the same order.
		List<String> values=Arrays.asList(getResources().getStringArray(R.array.category_values));
		List<String> labels=Arrays.asList(getResources().getStringArray(R.array.category_labels));
		
		list.setAdapter(new CategoryAdapter(this, values, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {				
				// Reading the tapped row's views works because getView has just written
				// values.get(position) and labels.get(position) into them.
				TextView valueView=(TextView)view.findViewById(R.id.category_value);
				String value=valueView.getText().toString();
				TextView labelView=(TextView)view.findViewById(R.id.category_label);
				String label=labelView.getText().toString();
				
				Intent intent=new Intent(CategoriesActivity.this, VideosActivity.class);
				intent.putExtra("value", value);
				intent.putExtra("label", label);
				// Marks this as a category search, distinct from the ACTION_SEARCH_FEED that
				// FeedsActivity sends to the same activity.
				intent.setAction(C.ACTION_SEARCH_CATEGORY);
				startActivity(intent);
			}
			
		});		
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.category_menu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for any item not listed, so the framework goes on with its normal handling
        // of other menu items.
        boolean result=false;		
        // Handle all of the possible menu actions.
        switch (item.getItemId()) {
        case R.id.menu_home:
        	Intent intent=new Intent(this,BestTubeActivity.class);	        	
	        startActivity(intent);	        
	        result=true;           
            break;            
        case R.id.menu_feed:
        	Intent intentFeeds=new Intent(this,FeedsActivity.class);	        	
	        startActivity(intentFeeds);	        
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
	  * The row count comes from labels, so values needs at least as many entries or getView throws
	  * IndexOutOfBoundsException.
	  */
	 private class CategoryAdapter extends BaseAdapter{
			private List<String> values;
			private List<String> labels;
			private final LayoutInflater mInflater;
			
			public CategoryAdapter(Context context,List<String> values, List<String> labels){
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
				
				// The position doubles as the row id, so the id passed to onItemClick equals the
				// position.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				 // A new row is inflated only when no recycled view is offered. A reused row has
				 // both texts overwritten below, so no stale category text remains.
				 if (convertView == null) {
		                view = mInflater.inflate(R.layout.category, parent, false);
		            } else {
		                view = convertView;		               
		            }
				 
				 TextView valueView=(TextView)view.findViewById(R.id.category_value);				
	             TextView labelView=(TextView)view.findViewById(R.id.category_label);	             	             
	             valueView.setText(values.get(position));
	             labelView.setText(labels.get(position));		             
				return view;
			}	
		 }

}
