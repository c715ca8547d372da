/*
 * Click handler for the scan image that opens the ZXing scanner for the owning fragment's activity
 * through IntentIntegrator; the scan comes back as an activity result.
 */
package br.com.wellafen.app.anitta.fragment;

import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

class ScanClickListener implements View.OnClickListener {

	final QrCodeFragment owner;

	ScanClickListener(QrCodeFragment qrcodeFragment) {
		super();
		this.owner = qrcodeFragment;
	}

	@Override
	public void onClick(View view) {
		new IntentIntegrator(owner.getActivity()).initiateScan();
	}

}
