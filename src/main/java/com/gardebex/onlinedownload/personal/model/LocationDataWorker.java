/*
 * Runs one shared worker that finds the device location, turns it into an address and looks up a
 * default school. This work runs on a background HandlerThread, and the results are posted to a UI
 * Handler. Public calls such as startLocate and loadDefaultSchool queue messages on the background
 * handler, and the Baidu location listener also queues each fix there. The background handlers
 * then send MSG_LOAD_ADDRESS_DONE or MSG_BACK_LOAD_DEAFT_SCHOOL_DONE to the handler set by
 * registerListener. stopLocation releases the location client, so the next startLocate builds a
 * fresh one.
 */
package com.gardebex.onlinedownload.personal.model;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.gardebex.onlinedownload.personal.network.NetworkApi;
import com.gardebex.onlinedownload.personal.tools.PersonalTool;
import com.gardebex.personal.database.GetDataApi;
import com.gardebex.personal.database.School;

import java.util.ArrayList;

/**
 * 这个类被认为是全局变量是最好的的
 * @ClassName: LocationDataWorker 
 * @Description: worker to load and save and manage data . 
 */
public class LocationDataWorker {
	public static final String TAG="LocationDataWorker";
	public static final String KEY="YOUR_BAIDU_LBS_KEY";
	/**
	 * The background switch dispatches codes 1, 4 and 5; codes 2 and 6 are what the UI handler
	 * receives. Any other code falls to the default branch and is ignored.
	 */
	public static final int MSG_BACK_LOAD_ADDRESS=1;
	public static final int MSG_LOAD_ADDRESS_DONE=2;
	public static final int MSG_BACK_LOAD_JINGWEIDU=3;
	public static final int MSG_BACK_START_LOCATE=4;
	
	public static final int MSG_BACK_LOAD_DEAFT_SCHOOL=5;
	public static final int MSG_BACK_LOAD_DEAFT_SCHOOL_DONE=6;
	
	public static final int MSG_BACK_LOAD_DEFALUT_GRADE=7;
	public static final int MSG_BACK_LOAD_DEFALUT_GRADE_DONE=8;
	
	public static final int MSG_BACK_LOAD_DEFAULT_SUBJECT_PRESS=9;
	public static final int MSG_BACK_LOAD_DEFAULT_SUBJECT_PRESS_DONE=10;
	
	private Context mApplictionContext;
	private Context mContext;
	
	/**
	 * Created by the first getInstance call; later calls return this same object.
	 */
	private static LocationDataWorker mInstance;
	
	private HandlerThread mBackThread;
	
	private Handler mBackHandler;
	
	private Handler mUIHandler;
	
	private LocationDataWorker(){
		
	}
	private LocationDataWorker(Context application, Context context){
		mApplictionContext = application;
		mContext = context;
		initHandler();
	}
	
	/**
	 * The contexts from the first call are kept for good, and arguments passed on later calls are
	 * ignored.
	 */
	public static LocationDataWorker getInstance(Context application, Context context){
		if(mInstance==null){
			mInstance=new LocationDataWorker(application, context);
		}
		return mInstance;
	}
	
	private void initHandler(){
		mBackThread=new HandlerThread(getClass().getName());
		// The thread must be started before getLooper can return its looper to the handler.
		mBackThread.start();
		mBackHandler=new Handler(mBackThread.getLooper(), new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
					case MSG_BACK_LOAD_ADDRESS:
						handlleBackLoadAddress((LocationData)msg.obj);
						break;
						
					case MSG_BACK_LOAD_DEAFT_SCHOOL:
						handleLoadDefaultSchool((String)msg.obj);
						break;
						
					case MSG_BACK_START_LOCATE:
						initBMap();
						break;
						
					default:
						break;
				}
				// Returning false lets the Handler go on to its own handleMessage, which does
				// nothing here.
				return false;
			}
			
		});
	}
	
	private void handleLoadDefaultSchool(String cityInfo){
		// cityInfo is the "cityId,mode" string built by loadDefaultSchool. For example, "131,2"
		// splits into city "131" and mode "2".
		String[] splicInfo=PersonalTool.getStrArrBySplite(cityInfo,",");
		ArrayList<School> schools=GetDataApi.getSchool(mContext, splicInfo[0], splicInfo[1]);
		// This stays null when no schools come back, so the UI then receives a message whose obj
		// is null.
		School defaultSchool=null;
		if(schools!=null&&schools.size()>0){
			defaultSchool=schools.get(0);
			Log.d("LocationDataWorker", "enha school name: "+defaultSchool.getName());
		}
		
		// Unlike the address path, there is no null check here. registerListener must therefore
		// have supplied a handler before this runs.
		Message outMsg=mUIHandler.obtainMessage(MSG_BACK_LOAD_DEAFT_SCHOOL_DONE, defaultSchool);
		mUIHandler.sendMessage(outMsg);
	}
	
	//first: cityId second: mode
	public void loadDefaultSchool(String cityId, String mode){
		Log.d("LocationDataWorker", "enha loadDefaultSchool");
		// String.valueOf turns a null cityId into "null". Example: cityId "131" and mode "2" give
		// "131,2".
		String cityAndMode=new StringBuilder(String.valueOf(cityId)).append(",").append(mode).toString();
		Message inMsg=mBackHandler.obtainMessage(MSG_BACK_LOAD_DEAFT_SCHOOL, cityAndMode);
		mBackHandler.sendMessage(inMsg);
	}
	
	public void registerListener(Handler uiHandler){
		// A null argument is ignored and the previous handler is kept.
		if(uiHandler!=null) mUIHandler = uiHandler;
	}
	
	public void startLocate(){
		// An existing client only needs a new fix. Otherwise the client is built on the background
		// thread through MSG_BACK_START_LOCATE.
		if(mLocClient!=null){
			mLocClient.requestLocation();
		}else{
			mBackHandler.sendEmptyMessage(MSG_BACK_START_LOCATE);
		}
	}
	
	private void handlleBackLoadAddress(LocationData data){
		// This runs on the background thread, so the network lookup does not block the UI.
		String jsonAddressResult = NetworkApi.getDataFromNetwork(String.valueOf(data.latitude), String.valueOf(data.longitude), "json");
		
		//get address fields from json string
		Address address = PersonalTool.getAddrFromJsonStr(jsonAddressResult);
		
		String result=new StringBuilder(String.valueOf(address.getProvince())).append("-").append(address.getDistrict()).append("-").append(address.getCity()).toString();
		
		// If no UI handler has been registered, the address is dropped.
		if(mUIHandler!=null){
			Message outMsg=mUIHandler.obtainMessage(MSG_LOAD_ADDRESS_DONE, address);
			mUIHandler.sendMessage(outMsg);
		}
	}
	
	private boolean isLocClientNull(){
		return mLocClient == null;
	}
	
	//locate clients
	private LocationClient mLocClient;
	/**
	 * A new LocationData object is posted for every fix.
	 */
	private LocationData locData = null;
    public MyLocationListenner myListener = new MyLocationListenner();

    //locate options.
    private void initBMap() {
        Log.d(TAG, "locate start init map");
        boolean isLocClientNull = isLocClientNull();
        
        Log.d(TAG, "locate begin isStarted: " + isLocClientNull);
        
        // This guard stops a repeated MSG_BACK_START_LOCATE from creating a second client.
        if (isLocClientNull) {
            locData = new LocationData();
            mLocClient = new LocationClient(mContext);

            LocationClientOption option = new LocationClientOption();
            option.setScanSpan(100);//设置定位取向间隔，只能大于1秒的才能起作用到时间上
            option.setOpenGps(true);
            option.setCoorType("bd09ll");// 设置坐标类型，坐标类型， bd09ll 百度经纬度坐标， gcj02 国测局加密经纬度坐标，gps gps独立定位
    		option.setPriority(2);
            option.setProdName("LocationDemo");
            mLocClient.setLocOption(option);//location options
            mLocClient.registerLocationListener(myListener);
            // start() followed by requestLocation() asks for the first fix, which arrives in
            // myListener.
            mLocClient.start();
            mLocClient.requestLocation();
        }
    }

   public class MyLocationListenner implements BDLocationListener {

       @Override
       public void onReceiveLocation(BDLocation location) {
           if (location == null){
        	Log.d(TAG, "loatece location is null, return");
               return;
           }
          
               // A fresh object is made for each fix, so a later fix cannot change the one already
               // queued for the background thread.
               locData = new LocationData();
               locData.latitude = location.getLatitude();
               locData.longitude = location.getLongitude();
               Log.d(TAG, "locate location.getAddrStr(): " + location.getAddrStr());
               
               Log.d(TAG, "locate start locData.latitude: " + locData.latitude);
               // The fix goes to the background thread because the address lookup that follows
               // does network work.
               Message inMsg=mBackHandler.obtainMessage(MSG_BACK_LOAD_ADDRESS, locData);
               mBackHandler.sendMessage(inMsg);

               Log.d(TAG, "locate get location");
           }

       @Override
       public void onReceivePoi(BDLocation poiLocation) {
       }

   }
   
   public void stopLocation(){
	   boolean isLocClientNull = isLocClientNull();
	   Log.d(TAG, "locate stop isLocClientNull: " + isLocClientNull);
       // A client that exists but is not started is left as it is.
       if (!isLocClientNull && mLocClient.isStarted()) {
           Log.d(TAG, "locate stop location");
           mLocClient.unRegisterLocationListener(myListener);
           mLocClient.stop();
           // Clearing the field makes isLocClientNull true, so the next startLocate rebuilds the
           // client through initBMap.
           mLocClient = null;
           Log.d(TAG, "locate stop mLocClient null: " + (mLocClient == null));
       }
       Log.d(TAG, "locate ---------------------");
   }
}
