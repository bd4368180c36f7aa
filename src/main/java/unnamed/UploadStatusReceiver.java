/*
 * Broadcast receiver that holds a reference to one FileUpload task. Its onReceive body is empty,
 * so any broadcast delivered to it has no effect.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradavex.securesnaps.manager.task.FileUpload;

/**
 * Receiver held by an upload task. It is never registered, so it receives nothing.
 */
public class UploadStatusReceiver extends BroadcastReceiver {

	final FileUpload upload;

	public UploadStatusReceiver(final FileUpload upload) {
		this.upload = upload;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
	}
}
