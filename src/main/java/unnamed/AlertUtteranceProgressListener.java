package unnamed;

import android.speech.tts.UtteranceProgressListener;

import in.dalvidex.justremind.AlertActivity;

/** When the talking alarm has spoken the title, the silence button goes: nothing sounds any more. */
public class AlertUtteranceProgressListener extends UtteranceProgressListener {
	private final AlertActivity activity;

	public AlertUtteranceProgressListener(AlertActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart(String utteranceId) {
	}

	@Override
	public void onDone(String utteranceId) {
		new AlertUtteranceCompletedListener(activity).onUtteranceCompleted(utteranceId);
	}

	@Override
	public void onError(String utteranceId) {
	}
}
