/*
 * The second help-demo step: fills the URL field with a sample address, then schedules the
 * add-button click 2000 ms later.
 */
package com.prideria.keyboard.update;

class UrlPasteStep implements Runnable {
	final HelpTypingAnimation  animation;
	UrlPasteStep(HelpTypingAnimation animation)
	{
		this.animation = animation;
	}
	@Override
	public void run() {
		animation.urlField.setText("www.google.com");
		animation.button.postDelayed(new ClickPositiveStep(this), 2000L);
	}
	
}
