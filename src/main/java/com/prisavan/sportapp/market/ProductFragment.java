package com.prisavan.sportapp.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisavan.sportapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page of the product photo pager: shows the photo at its position in the product's photo list.
 */
public class ProductFragment extends Fragment {
	private static final String KEY_POSITION = "position";
	private static final String KEY_PHOTOS = "photos";

	public static ProductFragment newInstance(int position, ArrayList<String> photos) {
		ProductFragment fragment = new ProductFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_POSITION, position);
		args.putStringArrayList(KEY_PHOTOS, photos);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product, container, false);
		ImageView imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
		int position = getArguments().getInt(KEY_POSITION);
		ArrayList<String> photos = getArguments().getStringArrayList(KEY_PHOTOS);
		String url = photos.get(position);
		if (url != null && url.length() > 0) {
			Picasso.with(getActivity()).load(url).into(imgPhoto);
		}
		return view;
	}
}
