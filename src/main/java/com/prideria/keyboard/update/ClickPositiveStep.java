/*
 * The last help-demo step: clicks the bookmark dialog's add button, reached through the chained
 * steps.
 */
package com.prideria.keyboard.update;

class ClickPositiveStep implements Runnable {
	final UrlPasteStep step;
 ClickPositiveStep(UrlPasteStep step) {
	 this.step = step;
}
	@Override
	public void run() {
		step.animation.button.performClick();
	}

}
