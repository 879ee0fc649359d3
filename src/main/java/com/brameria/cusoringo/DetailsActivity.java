/*
 * Shows one coupon, passed as a serializable intent extra, in a vertical layout: a top frame
 * holding ConfirmRedeemFragment and a map frame below it. Both fragments are added only on the
 * first creation.
 */
package com.brameria.cusoringo;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brameria.cusoringo.fragments.ConfirmRedeemFragment;
import com.brameria.cusoringo.fragments.MapFragment;
import com.brameria.cusoringo.model.Coupon;
import com.brameria.cusoringo.utils.DatabaseUtils;

import java.util.List;

/**
 * A coupon's favourite and redeem buttons above its single-coupon map.
 */
public class DetailsActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Coupon coupon = (Coupon) getIntent().getSerializableExtra("coupon");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout confirm = new FrameLayout(this), map = new FrameLayout(this);
		// Fixed ids let the fragment manager find these frames again when the activity is
		// recreated.
		confirm.setId(R.id.details_confirm);
		map.setId(R.id.details_map);
		layout.addView(confirm);
		// A height of 0 with weight 1 makes the map fill whatever height the confirm frame leaves.
		layout.addView(map, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		// After a recreation the fragment manager puts both fragments back into their frames by
		// id, so adding them again would stack duplicates.
		if (savedInstanceState == null) {
			// MapFragment's position is the coupon's index in its category's list.
			List<Coupon> coupons = DatabaseUtils.getInstance().getCouponsCategory(coupon.getIdCategoria());
			int position = 0;
			while (coupons.get(position).getIdCupon() != coupon.getIdCupon()) {
				position++;
			}
			getSupportFragmentManager().beginTransaction()
					.add(R.id.details_confirm, ConfirmRedeemFragment.newInstance(coupon.getIdCupon()))
					.add(R.id.details_map, MapFragment.newInstance(coupon.getIdCategoria(), position)).commit();
		}
	}
}
