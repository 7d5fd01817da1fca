/*
 * Holds the app's shared constants: SQLite schema strings for four tables, config and state keys,
 * download state codes, network timeouts, search and sort options, storage paths and intent
 * actions, plus helpers that build file paths. Each nested table class pairs a CREATE_TABLE
 * statement with a DELETE_TABLE drop, a PROJECTION column array and a PROJECTION_MAP whose keys
 * and values are the same column names. Every table takes its _id column from BaseColumns and has
 * a not-null CREATED column declared in the outer class. DEFAULT_SORT_ORDER uses that column to
 * sort newest first.
 */
package com.jalrazo.besttube;

import android.provider.BaseColumns;

import java.util.HashMap;

public class C {		
		/**
		 * Database
		 */
		public static final String DATABASE_NAME="nWq4evFYrU";
		public static final int DATABASE_VERSION = 3;
		/**
		 * Key-value settings table: KEY, VALUE and CREATED are required, GROUP may be null and
		 * TYPE defaults to 0.
		 */
		public static final class Configs implements BaseColumns{
			public static final String TABLE_NAME="configs";
			public static final String KEY="key";
			public static final String VALUE="value";
			public static final String GROUP="key_group";	
			public static final String TYPE = "type";
			/**
			 * Concatenates to "CREATE TABLE configs (_id INTEGER PRIMARY KEY autoincrement,key
			 * VARCHAR(30) NOT NULL, ... ,created INTEGER  not null);". With autoincrement, SQLite
			 * does not reuse the _id of a deleted row, and it does not enforce the VARCHAR
			 * lengths.
			 */
			public static final String CREATE_TABLE="CREATE TABLE "+ TABLE_NAME + " (" 
			+ _ID+ " INTEGER PRIMARY KEY autoincrement,"					
			+KEY +" VARCHAR(30) NOT NULL,"
			+GROUP +" VARCHAR(30),"
			+VALUE +" VARCHAR(200) NOT NULL,"
			+TYPE +" INTEGER DEFAULT 0,"
			+CREATED+" INTEGER  not null" 
	        +");";					
		     /**
		      * IF EXISTS lets this run even when the table was never created, without raising an
		      * error.
		      */
		     public static final String DELETE_TABLE="DROP TABLE IF EXISTS " + TABLE_NAME; 
		     /**
		      * A cursor queried with this projection has its columns in this order, so _id is at
		      * index 0 and created at index 5.
		      */
		     public static final String[] PROJECTION = new String[] {
		            _ID, 	             
		            KEY,
		            GROUP, 
		            VALUE,
		            TYPE,
		            CREATED, 
		        };		  
		         /**
		          * Filled once by the static block below when the class loads; it maps each of the
		          * same six columns as PROJECTION to itself.
		          */
		         public static final HashMap<String, String> PROJECTION_MAP = new HashMap<String, String>();
		   	        static {
		   	        	PROJECTION_MAP.put(Configs._ID, Configs._ID);
		   	        	PROJECTION_MAP.put(Configs.KEY, Configs.KEY);		  
		   	        	PROJECTION_MAP.put(Configs.GROUP, Configs.GROUP);
		   	        	PROJECTION_MAP.put(Configs.VALUE, Configs.VALUE);			   	        	        		      
		   	        	PROJECTION_MAP.put(Configs.TYPE, Configs.TYPE);
		   	        	PROJECTION_MAP.put(CREATED, CREATED);		   	        	
		   	        }
		    }
		
		/**
		 * Videos table: besides _id, only VID and CREATED are required, and rating, duration,
		 * status, cur_index and size start at 0 when an insert omits them.
		 */
		public static final class Videos implements BaseColumns{
			public static final String TABLE_NAME="videos";
			public static final String DELETE_TABLE="DROP TABLE IF EXISTS " + TABLE_NAME; 
			public static final String VID="vid";	
			public static final String TITLE="title";	
			public static final String THUMBNAIL="thumbnail";	
			public static final String URI="uri";
			public static final String STATUS="status";
			public static final String CURRENT_INDEX="cur_index";
			public static final String RATING="rating";
			public static final String SIZE="size";
			public static final String DURATION="duration";
			public static final String CREATE_TABLE="CREATE TABLE "+ TABLE_NAME + " (" 
			+ _ID+ " INTEGER PRIMARY KEY autoincrement,"					
			+VID +" VARCHAR(60) not null,"
			+TITLE +" VARCHAR(300),"
			+THUMBNAIL +" VARCHAR(80),"
			+URI +" VARCHAR(80),"				
			+RATING +" FLOAT DEFAULT 0,"
			+DURATION +" INTEGER DEFAULT 0,"				
			+CREATED+" INTEGER  not null ,"
			+STATUS +" INTEGER DEFAULT 0,"
			+CURRENT_INDEX +" INTEGER DEFAULT 0,"
			+SIZE +" INTEGER DEFAULT 0"
	        +");";			
		    /**
		     * Action codes 0 to 4; FeedVideos declares the same five names with the same values.
		     */
		    public static final int ACT_CREATE = 0;
		    public static final int ACT_EDIT = 1;
			public static final int ACT_DELETE = 2;
			public static final int ACT_VIEW=3;	
		    public static final int ACT_LIST=4;
		     public static final String[] PROJECTION = new String[] {
		            _ID, 	             
		            VID,
		            TITLE, 
		            THUMBNAIL,
		            URI,
		            RATING,
		            SIZE,
		            DURATION,
		            CREATED, 
		            STATUS, 
		            CURRENT_INDEX, 
		            SIZE		            
		        };		  
		         /**
		          * Ends up with eleven entries, one for each distinct column of the videos table,
		          * each mapped to its own name.
		          */
		         public static final HashMap<String, String> PROJECTION_MAP = new HashMap<String, String>();
		   	        static {
		   	        	PROJECTION_MAP.put(Videos._ID, Videos._ID);	
		   	        	PROJECTION_MAP.put(Videos.VID, Videos.VID);
		   	        	PROJECTION_MAP.put(Videos.TITLE, Videos.TITLE);
		   	        	PROJECTION_MAP.put(Videos.THUMBNAIL, Videos.THUMBNAIL);
		   	        	PROJECTION_MAP.put(Videos.URI, Videos.URI);		  		   	            	        	
		   	        	PROJECTION_MAP.put(Videos.RATING, Videos.RATING);
		   	        	PROJECTION_MAP.put(Videos.DURATION, Videos.DURATION);
		   	        	PROJECTION_MAP.put(CREATED, CREATED);
		   	        	PROJECTION_MAP.put(Videos.STATUS, Videos.STATUS);
		   	        	PROJECTION_MAP.put(Videos.CURRENT_INDEX, Videos.CURRENT_INDEX);		   	        
		   	        	PROJECTION_MAP.put(Videos.SIZE, Videos.SIZE);			   	
		   	        }
		}
		
		
		/**
		 * Unlike Videos, this table has no status, cur_index or size columns. It also requires
		 * TYPE and the text column CDATE, declared as up to 8 characters, in addition to VID and
		 * CREATED.
		 */
		public static final class FeedVideos implements BaseColumns{
			public static final String TABLE_NAME="feedvideos";
			public static final String DELETE_TABLE="DROP TABLE IF EXISTS " + TABLE_NAME; 
			public static final String VID="vid";	
			public static final String TITLE="title";	
			public static final String THUMBNAIL="thumbnail";	
			public static final String URI="uri";		
			public static final String RATING="rating";
			public static final String DURATION="duration";
			public static final String TYPE="type";
			public static final String CDATE="cdate";
			public static final String CREATE_TABLE="CREATE TABLE "+ TABLE_NAME + " (" 
			+ _ID+ " INTEGER PRIMARY KEY autoincrement,"					
			+VID +" VARCHAR(60) not null,"
			+TITLE +" VARCHAR(300),"
			+THUMBNAIL +" VARCHAR(80),"
			+URI +" VARCHAR(80),"				
			+RATING +" FLOAT DEFAULT 0,"
			+DURATION +" INTEGER DEFAULT 0,"				
			+TYPE +" VARCHAR(20) not null,"
			+CDATE +" VARCHAR(8) not null,"
			+CREATED+" INTEGER  not null" 
	        +");";			
		    public static final int ACT_CREATE = 0;
		    public static final int ACT_EDIT = 1;
			public static final int ACT_DELETE = 2;
			public static final int ACT_VIEW=3;	
		    public static final int ACT_LIST=4;
		     public static final String[] PROJECTION = new String[] {
		            _ID, 	             
		            VID,
		            TITLE, 
		            THUMBNAIL,
		            URI,
		            RATING,		            
		            DURATION,
		            TYPE,
		            CDATE,
		            CREATED 
		        };		  
		         public static final HashMap<String, String> PROJECTION_MAP = new HashMap<String, String>();
		   	        static {
		   	        	PROJECTION_MAP.put(FeedVideos._ID, FeedVideos._ID);	
		   	        	PROJECTION_MAP.put(FeedVideos.VID, FeedVideos.VID);
		   	        	PROJECTION_MAP.put(FeedVideos.TITLE, FeedVideos.TITLE);
		   	        	PROJECTION_MAP.put(FeedVideos.THUMBNAIL, FeedVideos.THUMBNAIL);
		   	        	PROJECTION_MAP.put(FeedVideos.URI, FeedVideos.URI);		  		   	            	        	
		   	        	PROJECTION_MAP.put(FeedVideos.RATING, FeedVideos.RATING);
		   	        	PROJECTION_MAP.put(FeedVideos.DURATION, FeedVideos.DURATION);
		   	        	PROJECTION_MAP.put(FeedVideos.TYPE, FeedVideos.TYPE);
		   	        	PROJECTION_MAP.put(FeedVideos.CDATE, FeedVideos.CDATE);
		   	        	PROJECTION_MAP.put(CREATED, CREATED);	
		   	        }
		}
		
		/**
		 * STATUS is NOT NULL with no default, so every insert must supply a status; STATUS_CLICKED
		 * gives the value 1 for that column.
		 */
		public static final class AdVideos implements BaseColumns{
			public static final String TABLE_NAME="advideos";
			public static final String DELETE_TABLE="DROP TABLE IF EXISTS " + TABLE_NAME; 
			public static final String URI="uri";
			public static final String STATUS="status";
			public static final int STATUS_CLICKED = 1;			
			public static final String CREATE_TABLE="CREATE TABLE "+ TABLE_NAME + " (" 
			+ _ID+ " INTEGER PRIMARY KEY autoincrement,"					
			+URI +" VARCHAR(100),"			
			+STATUS +" INTEGER NOT NULL,"				
			+CREATED+" INTEGER  not null" 
	        +");";			
		    
		     public static final String[] PROJECTION = new String[] {
		            _ID, 	             
		            URI,
		            STATUS,		            
		            CREATED 
		        };	
		         public static final HashMap<String, String> PROJECTION_MAP = new HashMap<String, String>();
		   	        static {
		   	        	PROJECTION_MAP.put(AdVideos._ID, AdVideos._ID);	   	        	
		   	        	PROJECTION_MAP.put(AdVideos.URI, AdVideos.URI);		  		   	            	        		   	        
		   	        	PROJECTION_MAP.put(AdVideos.STATUS, AdVideos.STATUS);		   	        	
		   	        	PROJECTION_MAP.put(CREATED, CREATED);	
		   	        }
		}
		
		public static final String DEVICE_ID="device.id";
		public static final String VERSION_CODE_KEY="version.code";
		public static final String STATE_LASTED_VIDEO="lasted.video";		
		public static final String DEVICE_KEY="device.key";
		public static final String DEVICE_GROUP="tubeapi.device";								
		/**
		 * Names the CREATED column, so this sort clause is valid on any of the four tables, since
		 * each one has that column.
		 */
		public static final String DEFAULT_SORT_ORDER="created DESC";		
		/**
		 * Distinct download state codes. ERROR and COMPLETE are 4 and 8, not the integers right
		 * after UPDATE, so compare states against these constants instead of assuming a contiguous
		 * range.
		 */
		public static final int FILE_DOWNLOAD_WAIT=-2;
		public static final int FILE_NEVER_DOWNLOAD=-1;
		public static final int FILE_DOWNLOAD_READY=0;			
		public static final int FILE_DOWNLOAD_CONNECT=1;
		public static final int FILE_DOWNLOAD_UPDATE=2;
		public static final int FILE_DOWNLOAD_ERROR=4;
		public static final int FILE_DOWNLOAD_COMPLETE=8;		
		
		public static final int DEFAULT_READ_TIMEOUT=40000;
		public static final int DEFAULT_CONNECT_TIMEOUT=40000;
		public static final int DEFAULT_TIMEOUT=25000;
		
		public static final String VERSION_CODE="1";
		
			
		/**
		 * Both strings begin with a space so they can be appended straight to a number: 12 + SIZE
		 * gives "12 size".
		 */
		public static final String SIZE=" size";
		public static final String VIEWS=" views";
			
		public static final String WAITING="Waiting..";
		
		public static final String DEFAULT_TIMEFILTER="today";
		
		public static final String ORDERBY_PUBLISHED="published";
		public static final String ORDERBY_RATING="rating";
		public static final String ORDERBY_VIEWCOUNT="viewCount";
		
		public static final int TIMEFILTER_TODAY=0;
		public static final int TIMEFILTER_THISWEEK=1;
		public static final int TIMEFILTER_THISMONTH=2;
		public static final int TIMEFILTER_ALLTIME=3;

		public static final String NOT_SPACE_LEFT="No space left on device";
		public static final String KEY_SEARCH_OPTION="save.keyword";
		public static final String KEY_PARALLEL_OPTION="parallel.task";
		public static final String KEY_DOWNLOAD_PLAY="downloading.play";
		public static final String STATE_FEATURED_VIDEO="featured.video";
		
		public static final String FEED_RECENTLY_FEATURE="recently_featured";
		
		/*****
		 * Paging -------------------------------------
		 */		
		public static final int DEFAULT_PAGECOUNT=10;	
		public static final int FEATURED_VIDEO_PAGECOUNT=6;
		/**
		 * 50 * 1024 * 1024 = 52,428,800 bytes, i.e. 50 MiB, which fits easily in an int.
		 */
		public static final int SDCARD_RISK_FREESPACE=50*1024*1024;
		public static final int MAX_DOWNLOADER=2;
		/**
		 * Absolute directories under /sdcard/BestTube/. Each ends with a slash, so the helpers
		 * below append a file name directly.
		 */
		public static final String VIDEO_PATH="/sdcard/BestTube/video/";
		public static final String TEMP_PATH="/sdcard/BestTube/tmp/";
		public static final String MP3_PATH="/sdcard/BestTube/mp3/";
		public static final String THUMBNAIL_PATH="/sdcard/BestTube/thumbnail/";	
		/**
		 * The nested classes use this before it is declared. That compiles because a static final
		 * String set from a literal is a compile-time constant and is inlined.
		 */
		public static final String CREATED="created";
		
		public static final String ACTION_SEARCH_KEYWORD="com.jalrazo.besttube.search.keyword";
		public static final String ACTION_SEARCH_FEED="com.jalrazo.besttube.search.feed";
		public static final String ACTION_SEARCH_CATEGORY="com.jalrazo.besttube.search.category";	
		
		/**
		 * Returns false for "most_recent" and for FEED_RECENTLY_FEATURE in any letter case
		 * ("MOST_RECENT" also gives false), and true for every other name. A null feed throws
		 * NullPointerException, since equalsIgnoreCase is called on it.
		 */
		public static boolean getFeedFlag(String feed){
			return ( !feed.equalsIgnoreCase("most_recent") && !feed.equalsIgnoreCase(FEED_RECENTLY_FEATURE));			     
		}
		/**
		 * Builds VIDEO_PATH + name + ".mp4": "abc" gives /sdcard/BestTube/video/abc.mp4, and a
		 * null name becomes the text null, giving .../video/null.mp4.
		 */
		public static String getVideoPath(String name){
			return VIDEO_PATH+name+".mp4";
		}
		/**
		 * Same pattern with MP3_PATH and ".mp3": "abc" gives /sdcard/BestTube/mp3/abc.mp3.
		 */
		public static String getMp3Path(String name){
			return MP3_PATH+name+".mp3";
		}
		/**
		 * For "abc" returns /sdcard/BestTube/thumbnail/abc.jpg.
		 */
		public static String getThumbnailPath(String name){
			return THUMBNAIL_PATH+name+".jpg";
		}
		
		/**
		 * Uses the same .jpg name as getThumbnailPath but under TEMP_PATH, so one name gets
		 * separate temporary and final files: "abc" gives /sdcard/BestTube/tmp/abc.jpg.
		 */
		public static String getTempThumbPath(String name){
			return TEMP_PATH+name+".jpg";
		}
}
