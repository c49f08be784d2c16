/*
 * Shows a map of places that arrive in the launching intent as a JSON array. Each place is drawn
 * as a marker whose icon follows its type, and an own-position marker is added unless showCity is
 * set. onCreate reads the extras and builds the icons, then init places the markers and centres
 * the map. The click listeners later use the index stored on each marker to open a popup with that
 * place's details, and a tap on the popup or on the map hides it again. The infos array and the
 * icon fields are shared by these steps, so both must be ready before init runs.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.tallerix.yb.helper.DensityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends Activity {

	private ImageButton backCmd;

	private MapView mMapView = null;
	private BaiduMap mBaiduMap;

	/**
	 * Icon for the own-position marker, which init adds only when showCity is false.
	 */
	private BitmapDescriptor mIconMaker;

	/**
	 * Icons for place types 0 to 3, in that order.
	 */
	private BitmapDescriptor nIconMaker;
	private BitmapDescriptor nIconMaker2;
	private BitmapDescriptor nIconMaker3;
	private BitmapDescriptor nIconMaker4;

	/**
	 * Parsed from the "r" extra; it stays null if that string is not a valid JSON array.
	 */
	private JSONArray infos = null;
	
	private boolean showCity = false;
	/**
	 * Own position: X is the longitude and Y the latitude, so the point is built as LatLng(Y, X).
	 */
	private double X,Y;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bunde = getIntent().getExtras();
		showCity = bunde.getBoolean("showCity");
		X = bunde.getDouble("x");
		Y = bunde.getDouble("y");
		String r = bunde.getString("r");
		try {
			infos = new JSONArray(r);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The map SDK must be initialized before setContentView inflates the layout that holds the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.map);

		backCmd = (ImageButton) findViewById(R.id.backCmd);
		backCmd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);

		mBaiduMap = mMapView.getMap();

		// 构建Marker图标
		mIconMaker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);

		// 构建Marker图标
		nIconMaker = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

		nIconMaker2 = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding2);
		nIconMaker3 = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding3);
		nIconMaker4 = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding4);

		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// City mode zooms out to level 8 and shows no own-position marker.
		if(showCity){
			MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(8.0f);
			mBaiduMap.animateMapStatus(u);
		}
		init();
		mBaiduMap.setOnMarkerClickListener(onMarkerClick);
		mBaiduMap.setOnMapClickListener(onMapClick);
	}

	private void init() {
		mBaiduMap.clear();
		LatLng latLng = null;
		OverlayOptions overlayOptions = null;
		Marker marker;
		// Each entry needs "x" (longitude) and "y" (latitude) as numeric strings and an int
		// "type". Any exception, such as a missing field, skips only that entry.
		for (int i = 0; i < infos.length(); i++) {
			try {
				JSONObject obj = infos.getJSONObject(i);
				latLng = new LatLng(Double.parseDouble(obj.getString("y")),
						Double.parseDouble(obj.getString("x")));
				int type = obj.getInt("type");
				switch (type) {
				case 0:
					overlayOptions = new MarkerOptions().position(latLng)
							.icon(nIconMaker).zIndex(5);
					break;
				case 1:
					overlayOptions = new MarkerOptions().position(latLng)
							.icon(nIconMaker2).zIndex(5);
					break;
				case 2:
					overlayOptions = new MarkerOptions().position(latLng)
							.icon(nIconMaker3).zIndex(5);
					break;
				case 3:
					overlayOptions = new MarkerOptions().position(latLng)
							.icon(nIconMaker4).zIndex(5);
					break;
				default:
					// A type without an icon gets no marker.
					continue;
				}

				// The marker keeps its index in infos so the click handler can look up the entry
				// it stands for.
				marker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
				Bundle bundle = new Bundle();
				bundle.putInt("ind", i);
				marker.setExtraInfo(bundle);
			} catch (Exception e) {
			}
		}
		if(!showCity){
			latLng = new LatLng(Y,X);
			overlayOptions = new MarkerOptions().position(latLng).icon(mIconMaker).zIndex(5);
			marker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
			Bundle bundle = new Bundle();
			// An index of -1 marks the own position, and the click handler shows a fixed label for
			// it.
			bundle.putInt("ind", -1);
			marker.setExtraInfo(bundle);
		}
		// The map centres on the last latLng set: the own position when showCity is false,
		// otherwise the last entry whose coordinates parsed, even if its type drew no marker.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.setMapStatus(u);
	}

	private BaiduMap.OnMarkerClickListener onMarkerClick = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// An index of 0 or more reads name, address and tel from that entry. If a field is
			// missing, location stays null.
			int ind = (Integer) marker.getExtraInfo().get("ind");
			TextView location = null;
			if (ind >= 0) {
				try {
					JSONObject obj = infos.getJSONObject(ind);
					location = new TextView(getApplicationContext());
					location.setBackgroundResource(android.R.drawable.editbox_background_normal);
					location.setWidth(DensityUtil.dip2px(MapActivity.this,
							250));
					location.setPadding(20, 20, 20, 20);
					location.setText("名称：" + obj.getString("name") + "\n"
							+ "地址：" + obj.getString("address") + "\n" + "电话："
							+ obj.getString("tel"));
					location.setTextColor(Color.BLACK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				location = new TextView(getApplicationContext());
				location.setBackgroundResource(android.R.drawable.editbox_background_normal);
				location.setTextColor(Color.BLACK);
				location.setPadding(30, 20, 30, 20);
				location.setText("我在这里");
			}

			LatLng ll = marker.getPosition();
			// Screen y grows downward, so subtracting 10 anchors the popup 10 pixels above the
			// marker's projected point. A marker at (200, 400) gets its popup at (200, 390),
			// converted back to a map position.
			Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			Log.e("yb", "--!" + p.x + " , " + p.y);
			p.y -= 10;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);

			InfoWindow mInfoWindow = new InfoWindow(location, llInfo,new InfoWindow.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					mBaiduMap.hideInfoWindow();// 影藏气泡
				}
			});
			mBaiduMap.showInfoWindow(mInfoWindow);
			// Returning true marks the click as handled.
			return true;
		}
	};

	private BaiduMap.OnMapClickListener onMapClick = new BaiduMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng arg0) {
			mBaiduMap.hideInfoWindow();
		}

		@Override
		public boolean onMapPoiClick(MapPoi arg0) {
			// Returning false leaves clicks on the map's own points of interest unhandled here.
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView needs the activity's destroy, resume and pause calls forwarded to it to
		// manage its own resources.
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

}
