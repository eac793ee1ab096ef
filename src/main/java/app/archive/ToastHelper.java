/*
 * Shows a toast built from the customToast layout, with the message set in its toastText view;
 * showHighlightedToast and showPlainToast only fix the highlight flag passed to showToast.
 */
package app.archive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public abstract class ToastHelper
{
	static public void showHighlightedToast(Context self, String message, int displayDuration)
	{
		showToast(self, message, displayDuration, true);
	}

	static public void showPlainToast(Context self, String message, int displayDuration)
	{
		showToast(self, message, displayDuration, false);
	}

	static public void showToast(Context self, String message, int displayDuration, Boolean highlight)
	{
		View customToastView = LayoutInflater.from(self).inflate(LayoutIds.customToast, null);
		// A null highlight throws on unboxing here; when true, the background becomes the
		// toastHighlight colour, otherwise the layout's own background stays.
		if (highlight)
		{
			customToastView.setBackgroundColor(self.getColor(ColorResIds.toastHighlight));
		}
		TextView customToastTextView = customToastView.findViewById(ViewIds.toastText);
		customToastTextView.setText(message);
		Toast customToast = new Toast(self);
		customToast.setDuration(displayDuration);
		customToast.setView(customToastView);
		customToast.show();
	}
}
