/*
 * Runnable posted by QrCodeFragment that, when run, sets the owner's result view to the scanned
 * text.
 */
package br.com.wellafen.app.anitta.fragment;

class QrTextUpdater implements Runnable{

	private final String text;
	final QrCodeFragment owner;

	QrTextUpdater(QrCodeFragment qrCodeFragment, String text) {
		this.owner = qrCodeFragment;
		this.text = text;
	}
	
	@Override
	public void run() {
		owner.resultView.setText(text);
	}

}
