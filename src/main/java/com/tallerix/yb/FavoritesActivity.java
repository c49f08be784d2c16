/*
 * Lists the articles the user has saved, read from the local cache entry "favorites" as JSON with
 * a "state" code and a "result" array. Each onResume reparses that entry, shows a progress dialog
 * and lets a worker thread turn the array into two parallel lists, row maps for display and the
 * raw objects for navigation. The worker then posts "0" to the main-thread handler, which attaches
 * a fresh adapter and dismisses the dialog. A row tap opens the content screen for the object at
 * the same index, and the clear button deletes each listed article's cache entry and the favorites
 * entry itself.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallerix.yb.helper.CacheHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesActivity extends Activity {
	private ListView listview;
	private ImageButton backCmd;
	private Button clearCmd;
    private ProgressDialog progress=null;   
	private int page=1;
	private int rsCount=0;		
	private List listrs = null;
	/**
	 * list and ls are filled together, one entry each per article, so index i in both refers to
	 * the same article; the adapter reads list and the item click handler reads ls.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<JSONObject> ls = new ArrayList<JSONObject>();
	/**
	 * Last parsed favorites JSON; when it is null the loader adds no rows and the clear button
	 * does nothing.
	 */
	private JSONObject data=null;	
    
	public void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		
		// The "data" extra only seeds this field; onResume, which runs after onCreate, replaces it
		// whenever the cached string parses.
		Bundle bundle=this.getIntent().getExtras();
		String s = bundle.getString("data");
		try{
			data = new JSONObject(s);
		}catch(Exception e){
			e.printStackTrace();	
		}
        
		clearCmd=(Button)findViewById(R.id.clearCmd);
		clearCmd.setOnClickListener(this.onClick);
		
		backCmd=(ImageButton)findViewById(R.id.backCmd);
		backCmd.setOnClickListener(this.onClick);					
				
		listview = (ListView)findViewById(R.id.favorites_list);
		listview.setOnItemClickListener(onItemClick);		
    }
	
	private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
        	if(v==backCmd){
         	   FavoritesActivity.this.finish();
            } else if (v == clearCmd) {
            	// With data null (nothing loaded or already cleared) the button does nothing, not
            	// even the toast.
            	if(data!=null){
            		try{
                		// Each favorite's own cache entry is keyed by its id; an object without
                		// "id" throws and ends the loop there, skipping the remaining ones, while
                		// the favorites entry below is still cleared.
                		JSONArray result=data.getJSONArray("result");
                		for(int i=0;i<result.length();i++)
                		{
        					JSONObject obj=result.getJSONObject(i);
        					if(obj!=null){
        						String id=obj.getString("id");
        						CacheHelper.clearData(FavoritesActivity.this, id);
        					}
                		}
            		}catch(JSONException e){
            			e.printStackTrace();
            		}
            	
        			CacheHelper.clearData(FavoritesActivity.this, "favorites");
        			data = null;
        			// The list view is hidden rather than emptied; list and ls keep their rows
        			// until the next onResume, which shows it again.
        			listview.setVisibility(View.GONE);
           			Toast.makeText(FavoritesActivity.this, "收藏已清空", Toast.LENGTH_SHORT).show();
            	}
            } 
        }
    };
    
	@Override
	protected void onResume() {
		// Both lists are emptied here because getListForSimpleAdapter(0) only appends; the old
		// adapter goes first, so no list reads them while the worker refills them.
		listview.setAdapter(null);
		list.clear();
		ls.clear();
		
		String s = CacheHelper.readString(FavoritesActivity.this, "favorites");
		
		try{
			// If parsing fails, data keeps its previous value (null once all are cleared), so
			// the earlier content is shown again.
			data = new JSONObject(s);
		}catch(Exception e){
			e.printStackTrace();	
		}
    	
    	// Indeterminate and cancelable dialog; the key listener below consumes Back, so it stays
    	// up until the handler dismisses it.
    	progress = ProgressDialog.show(this, "请稍候", "获取数据中", true, true);
		progress.setOnKeyListener(new DialogInterface.OnKeyListener(){
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
                 if (keyCode == KeyEvent.KEYCODE_BACK )
                	return true;
                 else
                	return false; 
            }
        });
		
		new Thread() {    
        public void run() {    
        	// Passing 0 appends to the lists that were already emptied at the top of onResume.
        	listrs=getListForSimpleAdapter(0);
            
            Message message=handler.obtainMessage();
            Bundle data=new Bundle();
            data.putString("regMsg", "0");
            message.setData(data);
            handler.sendMessage(message);
        }    
		}.start();
    
		super.onResume();
	}

	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	String regMsg=msg.getData().getString("regMsg");
        	// The worker in this class posts only "0"; this branch attaches a new adapter over the
        	// refilled lists and shows the list again after a clear hid it.
        	if(regMsg.equals("0")){
        		listview.setAdapter(new NewAdapter(FavoritesActivity.this));           		
        		listview.setVisibility(View.VISIBLE);
            }else if(regMsg.equals("load")){        		
        		HeaderViewListAdapter ha=(HeaderViewListAdapter)listview.getAdapter();
        		NewAdapter na=(NewAdapter)ha.getWrappedAdapter();
        		na.notifyDataSetChanged();
            }else if(regMsg.equals("refresh")){
            	HeaderViewListAdapter ha=(HeaderViewListAdapter)listview.getAdapter();
           		NewAdapter na=(NewAdapter)ha.getWrappedAdapter();
        		na.notifyDataSetChanged();
            } else if (regMsg.equals("")) {
           		Toast.makeText(FavoritesActivity.this, "文章已加载到最后一条", Toast.LENGTH_SHORT).show();
            }
        	
        	progress.dismiss();
            Thread.currentThread().interrupt();
            super.handleMessage(msg);
        }
	};
	
	/**
	 * Converts data's "result" array into rows. A "state" other than "0" returns null and adds
	 * nothing; otherwise ind 1 clears both lists and rsCount first, while any other ind appends.
	 * For example, a result of 3 objects adds 3 maps and 3 objects and raises rsCount by 3. It
	 * returns the shared list field itself.
	 */
	protected List getListForSimpleAdapter(int ind) {
		if(data!=null){
			try{
				String state=data.getString("state");
				if(!state.equals("0")) return null;
				
				if(ind==1){
					list.clear();
					ls.clear();
					rsCount=0;
				}
			
				JSONArray result=data.getJSONArray("result");	
				rsCount+=result.length();
			
				for(int i=0;i<result.length();i++)
				{
					// A missing key throws before this object's map and object are added, so the
					// failing object gets no entry in either list and they stay aligned; earlier
					// rows are kept and the rest of the array is skipped.
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject obj=result.getJSONObject(i);
					map.put("COLUMN_1", obj.getString("image")); 
					map.put("COLUMN_2", obj.getString("title"));
					map.put("COLUMN_3", obj.getString("summary"));					
					map.put("COLUMN_4", obj.getString("publish"));
					list.add(map);
				
					ls.add(obj);
				}
			}catch(JSONException e){
				e.printStackTrace();	
			}
		}
		
		return list;
	}
	
	private class NewAdapter extends BaseAdapter{
		private Context mContext;
    	
		public NewAdapter(Context context) {                	
			mContext = context;
		}
    
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position rather than the row map; callers look rows up in list or ls
		 * themselves.
		 */
		public Object getItem(int position) {        	
			return position;
		}

		public long getItemId(int position) {         	
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {    	
			View view=null;
	
	    	// A new row view is inflated on each call; the image loads asynchronously and shows
	    	// def_logo while loading, for an empty path or on failure.
	    	view = LayoutInflater.from(mContext).inflate (R.layout.listitem, null);      
	        ImageView clo1=(ImageView)view.findViewById(R.id.COLUMN_1);
	        TextView clo2=(TextView)view.findViewById(R.id.COLUMN_2);
	        TextView view1=(TextView)view.findViewById(R.id.COLUMN_3);
	        TextView clo4=(TextView)view.findViewById(R.id.COLUMN_4);
	        
			Map<String,Object> map=list.get(position);        	
	         
	    	String path=map.get("COLUMN_1").toString();
	    	
	    	DisplayImageOptions options = new DisplayImageOptions.Builder()
	    		.showImageOnLoading(R.drawable.def_logo)
				.showImageForEmptyUri(R.drawable.def_logo)
				.showImageOnFail(R.drawable.def_logo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	    	
	    	ImageLoader.getInstance().displayImage(path, clo1, options);
	    	 
			clo2.setText(map.get("COLUMN_2").toString());
			 	      
			// Only the date part of the publish time is shown
			if(map.get("COLUMN_4").toString().length()>10)
			clo4.setText(map.get("COLUMN_4").toString().substring(0,10));			
			else
			clo4.setText(map.get("COLUMN_4").toString());
			 
	        return(view);   
		}   
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {        	
            if (position >= 0) {              	
            	// position is used as the index into ls, which lines up with the row built from
            	// list at the same index.
            	JSONObject obj = ls.get(position);
            	Intent intent = new Intent();
            	intent.setClass(FavoritesActivity.this, ContentActivity.class); 
            	Bundle bundle=new Bundle();
            	// A missing key stops the copying at that field; the content screen still opens
            	// with the fields put so far.
            	try{
            		bundle.putString("id", obj.getString("id"));
            		bundle.putString("title", obj.getString("title"));
            		bundle.putString("publish", obj.getString("publish"));
            		bundle.putString("source", obj.getString("source"));
                    bundle.putString("summary", obj.getString("summary"));            		
            		bundle.putString("image", obj.getString("image"));            		
            		bundle.putString("catalogid", obj.getString("catalogid")); 
            	}catch(Exception e){
            	}
				intent.putExtras(bundle);
            	FavoritesActivity.this.startActivity(intent);      		  	                
	        }
        }
    };
}
