package pl.quaderex.kdm.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import pl.quaderex.kdm.R;

/**
 * Tells the user that nothing could be loaded without a connection; its confirm button closes it.
 */
public class NoConnectionDialog extends Dialog {

	public NoConnectionDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_no_connection);

		findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void showDialog() {
		show();
	}
}
