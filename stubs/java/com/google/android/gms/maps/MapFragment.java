// Stand-in for Google Maps' MapFragment (the real library can't be had here): a plain android.app.Fragment for a
// layout's <fragment android:name=...>, with an empty view; it draws nothing. Like the real one, getMapAsync hands
// the map over later, posted to the main looper once the fragment's view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
	private GoogleMap m_map = new GoogleMap();
	private List<OnMapReadyCallback> m_callbacks = new ArrayList<OnMapReadyCallback>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		postMapReady();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		m_callbacks.add(callback);
		if (getView() != null) {
			postMapReady();
		}
	}

	private void postMapReady() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				while (!m_callbacks.isEmpty()) {
					m_callbacks.remove(0).onMapReady(m_map);
				}
			}
		});
	}
}
