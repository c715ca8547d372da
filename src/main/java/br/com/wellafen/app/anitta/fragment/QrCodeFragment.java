/*
 * Lets the user scan a QR code and shows its text. The scan image's click listener starts the
 * ZXing scanner through IntentIntegrator. When the scan result comes back to onActivityResult, its
 * contents are posted through a Handler to a QrTextUpdater, which writes them into the result
 * TextView.
 */
package br.com.wellafen.app.anitta.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellafen.app.anitta.R;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class QrCodeFragment extends Fragment {

	/**
	 * Package-private so QrTextUpdater can write into it.
	 */
	TextView resultView;
	private Handler handler = new Handler();
	private ImageView scanButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_qrcode, container, false);
		scanButton = (ImageView) root.findViewById(R.id.btnScan);
		scanButton.setOnClickListener(new ScanClickListener(this));
		resultView = (TextView) root.findViewById(R.id.tvResult);
		return root;
	}

	private void showResult(String contents) {
		handler.post(new QrTextUpdater(this, contents));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		// parseActivityResult gives null for results that are not a scan, and contents are null
		// when nothing was read; in both cases the text is left unchanged.
		if (scanResult != null) {
			String contents = scanResult.getContents();
			if (contents != null)
				showResult(contents);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	
}
