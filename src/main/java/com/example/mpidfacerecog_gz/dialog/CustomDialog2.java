/*
 * Builds a dialog that cannot be cancelled with the back key. It shows a title, up to two buttons
 * and an image, and looks up its theme, layout and view ids by name through ResourceHelper. The
 * Builder setters only record values. create() then inflates the layout, fills in the title and
 * buttons, and hides each button that was given no text. It loads the bitmap stored in AppState
 * under the builder's path and, when one exists, sizes the image view and the dialog window from
 * the screen height and the bitmap's aspect ratio.
 */
package com.example.mpidfacerecog_gz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mpidfacerecog_gz.util.AppState;
import com.example.mpidfacerecog_gz.util.ResourceHelper;

public class CustomDialog2 extends Dialog {

	public CustomDialog2(Context context) {
		super(context);
	}

	public CustomDialog2(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private View customView;
		/**
		 * Key passed to AppState.getBitmap in create(). When no bitmap comes back, the image view
		 * keeps its layout size and the window size is left alone.
		 */
		private String imagePath;

		public Builder(Context context, String path) {
			this.context = context;
			this.imagePath = path;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			// context.getText returns a CharSequence. The cast works only when the resource is
			// plain text; a styled string resource gives a non-String and throws
			// ClassCastException.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog
		 */
		public Builder setCustomView(View v) {
			this.customView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 */
		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 */
		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomDialog2 create() {
			LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog2 dialog = new CustomDialog2(context,
					ResourceHelper.getIdentifier(context, "style", "Dialog"));
			// The back key will not close the dialog. The button wrappers below only forward the
			// click, so a listener must dismiss the dialog itself.
			dialog.setCancelable(false);// 设置不可取消

			// Inflated with a null root, so the root's XML layout params are not applied; the
			// wrap-content params are supplied in the next call instead.
			View layout = inflater.inflate(
					ResourceHelper.getIdentifier(context, "layout", "mpjar_dialog_customer2"),
					null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(ResourceHelper.getIdentifier(context, "id", "title")))
					.setText(title);

			// set the confirm button
			if (positiveText != null) {
				((Button) layout.findViewById(ResourceHelper.getIdentifier(context, "id",
						"positiveButton"))).setText(positiveText);
				// Without a listener, the button still shows its text but a click does nothing.
				if (positiveListener != null) {
					((Button) layout.findViewById(ResourceHelper.getIdentifier(context, "id",
							"positiveButton")))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Hands the dialog itself over as the DialogInterface, with
									// BUTTON_POSITIVE, so one listener can serve both buttons and
									// tell them apart by the second argument.
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(ResourceHelper.getIdentifier(context, "id", "positiveButton"))
						.setVisibility(View.GONE);
			}
			// set the negative button
			if (negativeText != null) {
				((Button) layout.findViewById(ResourceHelper.getIdentifier(context, "id",
						"negativeButton"))).setText(negativeText);
				if (negativeListener != null) {
					((Button) layout.findViewById(ResourceHelper.getIdentifier(context, "id",
							"negativeButton")))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// Hidden rather than left empty, so a one-button dialog does not show a blank
				// second button.
				layout.findViewById(ResourceHelper.getIdentifier(context, "id", "negativeButton"))
						.setVisibility(View.GONE);
			}

			ImageView carputVew = (ImageView) layout.findViewById(ResourceHelper.getIdentifier(context, "id",
					"img_show_view"));
			Bitmap picBitmap2 = AppState.getBitmap(imagePath);
			// With no bitmap, the layout is used at its XML size and the window keeps its default
			// width.
			if (picBitmap2 == null) {
				dialog.setContentView(layout);
			} else {
				int picheight = picBitmap2.getHeight();
				// Example: a 640x480 bitmap gives WHScale 1.333. On a screen 1920 px high, the
				// view becomes 960 px high and 1280 px wide.
				float WHScale = (float) picBitmap2.getWidth()
						/ (float) picheight;
				carputVew.setImageBitmap(picBitmap2);
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				int screenheight = dm.heightPixels;
				LayoutParams p2 = carputVew.getLayoutParams();
				// 图片高度设为屏幕高度的一半,宽度按图片宽高比缩放
				p2.height = (int) (screenheight * 0.5);
				p2.width = (int) (screenheight * 0.5 * WHScale);
				carputVew.setLayoutParams(p2);

				// The window width matches the image width so the dialog wraps the scaled picture.
				// The height still wraps the title and buttons below it.
				dialog.getWindow().setLayout((int) (screenheight * 0.5 * WHScale),
						LayoutParams.WRAP_CONTENT);

				dialog.setContentView(layout);
			}

			return dialog;
		}
	}
}
