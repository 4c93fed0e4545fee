// Stand-in for the Kiip SDK (reward service, not rebuilt): shows no reward.
package me.kiip.sdk;

public class KiipFragment {
	public void showPoptart(Poptart poptart) {
	}
}
