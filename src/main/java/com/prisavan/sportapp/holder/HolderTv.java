/*
 * Holds the views of one TV program row, found once in the constructor, and fills them from a
 * TvProgram in Populate with the shared font and a channel logo.
 */
package com.prisavan.sportapp.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.sportapp.BaseActivity;
import com.prisavan.sportapp.R;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.common.TvProgram;

public class HolderTv {

	private TextView lblDate;
	private TextView lblPlay;
	private TextView lblChannel;
	private TextView lblGroup;
	ImageView imgLogo;

	public HolderTv(View v) {
		lblDate = (TextView) v.findViewById(R.id.lblDate);
		lblPlay = (TextView) v.findViewById(R.id.lblPlay);
		lblChannel = (TextView) v.findViewById(R.id.lblChannal);
		imgLogo = (ImageView) v.findViewById(R.id.imgChannal);
		lblGroup = (TextView) v.findViewById(R.id.lblGroup);
	}

	@SuppressWarnings("deprecation")
	public void Populate(TvProgram item, Context context) {
		lblDate.setText(item.getDate());
		lblPlay.setText(item.getPlay());
		lblChannel.setText(item.getChannel());
		lblGroup.setText(item.getGroup());

		lblDate.setTypeface(BaseActivity.FONT_BYEKAN);
		lblPlay.setTypeface(BaseActivity.FONT_BYEKAN);
		lblChannel.setTypeface(BaseActivity.FONT_BYEKAN);
		lblGroup.setTypeface(BaseActivity.FONT_BYEKAN);

		// The logo is either "none" or a decimal index into ProjectInfo.LOGO_TV, whose entry names
		// a drawable resolved by name at runtime; for example "3" looks up "@drawable/" plus
		// LOGO_TV[3]. A non-numeric value throws NumberFormatException and an index past the array
		// throws ArrayIndexOutOfBoundsException.
		if (!item.getLogo().equals("none")) {
			String uri = "@drawable/"
					+ ProjectInfo.LOGO_TV[Integer.valueOf(item.getLogo())];
			int imageResource = context.getResources().getIdentifier(uri, null,
					context.getPackageName());
			Drawable res = context.getResources().getDrawable(imageResource);
			imgLogo.setImageDrawable(res);
		} else {
			// Rows without a logo get a fixed icon, which also replaces any logo left from a
			// recycled row.
			imgLogo.setImageResource(R.drawable.ic_alerts_inverse);
		}
	}

}
