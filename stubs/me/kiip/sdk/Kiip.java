// Stand-in for the Kiip SDK (reward service, not rebuilt): a moment is saved with no reward to show.
package me.kiip.sdk;

public class Kiip {
	private static final Kiip instance = new Kiip();

	public interface Callback {
		void onFinished(Kiip kiip, Poptart poptart);

		void onFailed(Kiip kiip, Exception e);
	}

	public static Kiip getInstance() {
		return instance;
	}

	public void saveMoment(String momentId, Callback callback) {
		callback.onFinished(this, null);
	}
}
