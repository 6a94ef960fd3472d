package unnamed;

import android.speech.tts.TextToSpeech;
import android.view.View;

import in.dalvidex.justremind.AlertActivity;

/** The talking alarm's end before Lollipop: hides the silence button once the title is spoken. */
public class AlertUtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {
	private final AlertActivity activity;

	public AlertUtteranceCompletedListener(AlertActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		if ("GREET_OVER".equals(utteranceId)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.mIvSilence.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
}
