/*
 * Builds the app's small dialogs and layout helpers: a hotkey recorder, a tempo-to-delay
 * calculator, a single-line text prompt and a spinner choice, each reporting to an androidx
 * Consumer when OK is pressed. The three dialogs built by static methods pad their content by dp
 * values scaled with the static density, which initDensity must set first or that padding
 * collapses to zero. Other helpers stretch dialog windows to full width, turn system-bar insets
 * into a margin or padding, align tagged title labels to one width, choose a phone or tablet
 * layout, and format counts and key names.
 */
package com.melsatix.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.atomic.AtomicInteger;

abstract public class DialogUtils {

	/**
	 * Dialog that records a key combination; OK hands the shown text to the callback. Closing it
	 * in any way clears the app's key listener.
	 */
	private static class HotkeyDialog extends AlertDialog {
		/**
		 * Shows the combination being recorded; it is written by key-up events, the Clear button
		 * and the app's key listener, and read only when OK is clicked.
		 */
		private TextView keyView;

		HotkeyDialog(
				final Activity activity,
				String key,
				String prompt,
				final androidx.core.util.Consumer callback)
		{
			super(activity);
			setTitle("Set hotkey");
			setMessage(prompt);
			// The callback gets whatever keyView shows at click time, which is an empty string
			// after Clear.
			setButton(
					DialogInterface.BUTTON_POSITIVE,
					"OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							callback.accept(keyView.getText().toString());
						}
					});
			// A null listener here only makes the button exist; show() attaches its real click
			// handler.
			setButton(
					DialogInterface.BUTTON_NEUTRAL,
					"Clear",
					(DialogInterface.OnClickListener) null);
			setButton(
					DialogInterface.BUTTON_NEGATIVE,
					"Cancel",
					(DialogInterface.OnClickListener) null);
			View root = LayoutInflater.from(getContext())
					.inflate(R.layout.hotkeyDialog, null);
			keyView = root.findViewById(R.id.hotkeyText);
			if (key != null) {
				keyView.setText(key);
			}

			setView(root);
			setOnDismissListener(dialog -> ((BillingApp) activity.getApplication()).setKeyListener(null));

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			((BillingApp) activity.getApplication()).setKeyListener(
					new androidx.core.util.Consumer() {
						public void setKeyText(final String key)
						{
							activity.runOnUiThread(
									new Runnable() {
										@Override
										public void run()
										{
											keyView.setText(key);
										}
									});
						}

						@Override
						public void accept(Object o)
						{
							// A value that is not a String makes this cast throw
							// ClassCastException.
							setKeyText((String) o);
						}
					});
		}

		@Override
		public boolean onKeyDown(
				int keyCode,
				KeyEvent event)
		{
			// Non-modifier keys are consumed on key down and recorded on key up, so they never
			// reach the dialog's default key handling; modifiers pass through and show up in the
			// meta state of the next key.
			if (!KeyEvent.isModifierKey(keyCode)) {
				return true;
			}

			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onKeyUp(
				int keyCode,
				KeyEvent event)
		{
			if (!KeyEvent.isModifierKey(keyCode)) {

				// Example: holding Ctrl and releasing A gives a meta state with META_CTRL_ON, so
				// describeKey returns Ctrl+A.
				keyView.setText(describeKey(keyCode, event));
				return true;
			}

			return super.onKeyUp(keyCode, event);
		}

		@Override
		public void show()
		{
			super.show();

			// getButton returns the button only once the dialog is shown, and a View listener set
			// on it replaces the default handler that would dismiss, so Clear empties the field
			// while the dialog stays open.
			getButton(DialogInterface.BUTTON_NEUTRAL)
					.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v)
								{
									keyView.setText("");
								}
							});
		}
	}

	/**
	 * Pixels per dp, set by initDensity; it is 0 until then, which turns every dp padding below
	 * into 0.
	 */
	public static float density;

	public static void fitDialogWidth(Dialog dialog)
	{
		// Makes the dialog take up the full width
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copying the current attributes keeps gravity, flags and other window settings; only
		// width and height change.
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}

	public static void applyTopInset(View view)
	{
		// Each time insets arrive, the view's top margin becomes the system-bar top inset,
		// replacing any earlier margin; the layout params must be MarginLayoutParams or the cast
		// throws.
		ViewCompat.setOnApplyWindowInsetsListener(
				view,
				(v, insets) -> {
					Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
					mlp.topMargin = systemInsets.top;
					v.setLayoutParams(mlp);

					return WindowInsetsCompat.CONSUMED;
				});
	}

	/**
	 * OK hands the callback the delay in milliseconds, boxed as an Integer, from the latest
	 * updateTempo run; before any run it is 0.
	 */
	public static void showBpmDialog(
			Context context,
			String title,
			androidx.core.util.Consumer callback)
	{
		View root = LayoutInflater.from(context)
				.inflate(R.layout.tempoDialog, null);

		// Holds the latest delay for the OK handler; locals captured by the listeners must be
		// effectively final, so the value lives in a mutable holder.
		final AtomicInteger value = new AtomicInteger();
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setPositiveButton(
						"OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog,
									final int which)
							{
								callback.accept(value.get());
							}
						})
				.setNegativeButton(
						"Cancel",
						null)
				.create();

		// Spacing of 19 dp left and right and 5 dp top and bottom, converted to pixels; at density
		// 2.0 that is 38 and 10 pixels.
		dialog.setView(
				root,
				(int) (19 * density),
				(int) (5 * density),
				(int) (19 * density),
				(int) (5 * density));

		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();

		// Fetched only after show(), since before it the button does not exist and getButton
		// returns null.
		final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		EditText text = root.findViewById(R.id.bpmInput);

		final Spinner spinner = root.findViewById(R.id.noteSpinner);
		final TextView display = root.findViewById(R.id.delayText);

		// Focus goes to the tempo field so typing fills it at once.
		text.requestFocus();

		text.addTextChangedListener(
				new TextWatcher() {
					@Override
					public void onTextChanged(
							final CharSequence s,
							final int start,
							final int before,
							final int count)
					{
						// Every edit recomputes the delay with the current note choice; text that
						// does not parse as a nonzero int stores 0 and disables OK.
						value.set(updateTempo(text, spinner, display, positive));
					}

					@Override
					public void beforeTextChanged(
							final CharSequence s,
							final int start,
							final int count,
							final int after)
					{

					}

					@Override
					public void afterTextChanged(final Editable s)
					{

					}
				});

		spinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(
							final AdapterView<?> parent,
							final View view,
							final int position,
							final long id)
					{
						// Changing the note recomputes from the tempo already typed, so either
						// control can be set first.
						value.set(updateTempo(text, spinner, display, positive));
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent)
					{

					}
				});
	}

	/**
	 * A null hint, initial text or filter array leaves the field's defaults, while a non-null
	 * array replaces its filters; OK hands the typed String to the callback and is enabled only
	 * for non-empty text.
	 */
	public static void showTextInputDialog(
			Context context,
			String title,
			String hint,
			String initialText,
			InputFilter[] filters,
			final androidx.core.util.Consumer callback)
	{
		final AppCompatEditText input = new AppCompatEditText(context);

		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setMaxLines(1);
		if (hint != null) {
			input.setHint(hint);
		}
		if (initialText != null) {
			input.append(initialText);
		}
		if (filters != null) {
			input.setFilters(filters);
		}

		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setPositiveButton(
						"OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog,
									final int which)
							{
								String text = input.getText().toString();

								callback.accept(text);
							}
						})
				.setNegativeButton(
						"Cancel",
						null)
				.create();

		dialog.setView(
				input,
				(int) (19 * density),
				(int) (5 * density),
				(int) (19 * density),
				(int) (5 * density));

		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// The watcher is added after the initial append, so that append does not run it; it calls
		// getButton, which returns null before show().
		input.addTextChangedListener(
				new TextWatcher() {
					@Override //string before change
					public void beforeTextChanged(
							CharSequence s,
							int start,
							int count,
							int after)
					{
					}

					@Override //text as it exists right now
					public void onTextChanged(
							CharSequence s,
							int start,
							int before,
							int count)
					{
					}

					@Override //text as it exists right now
					public void afterTextChanged(Editable s)
					{
						// Only length counts: a field holding just spaces still enables OK.
						if (TextUtils.isEmpty(s)) {
							dialog.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						} else {
							dialog.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(true);
						}
					}
				});

		dialog.show();
		// The watcher runs only on edits, so the starting state is set here after show(); a null
		// or empty initial text starts with OK disabled.
		if (TextUtils.isEmpty(initialText)) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setEnabled(false);
		}
	}

	/**
	 * Needs an Activity rather than a Context because the dialog reaches the application object
	 * and posts to the UI thread through it.
	 */
	public static void showHotkeyDialog(
			Activity activity,
			String current,
			String prompt,
			androidx.core.util.Consumer callback)
	{
		new HotkeyDialog(activity, current, prompt, callback).show();
	}

	/**
	 * OK hands the callback the selected index as an Integer, not the string; the index points
	 * into values.
	 */
	public static void showChoiceDialog(
			Context context,
			String title,
			String message,
			String[] values,
			final androidx.core.util.Consumer callback)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
				context,
				android.R.layout.simple_spinner_item,
				values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final View root = LayoutInflater.from(context)
				.inflate(R.layout.choiceDialog, null);

		TextView prompt = root.findViewById(R.id.choicePrompt);
		prompt.setText(message);

		final Spinner spinner = root.findViewById(R.id.choiceSpinner);
		spinner.setAdapter(adapter);

		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setPositiveButton(
						"OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog,
									final int which)
							{
								// With an empty values array nothing is selectable and this is
								// AdapterView.INVALID_POSITION, which is -1.
								int selection = spinner.getSelectedItemPosition();

								callback.accept(selection);
							}
						})
				.setNegativeButton(
						"Cancel",
						null)
				.create();

		dialog.setView(
				root,
				(int) (19 * density),
				(int) (5 * density),
				(int) (19 * density),
				(int) (5 * density));

		dialog.show();

	}

	/**
	 * Only exactly 1 is singular; 0 and every other count take the plural, for example 0 groups.
	 */
	public static String formatGroups(int size)
	{
		if (size == 1) {
			return size + " group";
		}

		return size + " groups";
	}

	/**
	 * Modifiers are listed in the order Alt, Shift, Ctrl whatever order they were pressed in, then
	 * the key code name without its KEYCODE_ prefix; Ctrl and Shift held with A give Shift+Ctrl+A.
	 */
	public static String describeKey(
			int keyCode,
			KeyEvent event)
	{
		String key = "";

		int metaState = event.getMetaState();
		if ((metaState & KeyEvent.META_ALT_ON) != 0) {
			key += "Alt+";
		}
		if ((metaState & KeyEvent.META_SHIFT_ON) != 0) {
			key += "Shift+";
		}
		if ((metaState & KeyEvent.META_CTRL_ON) != 0) {
			key += "Ctrl+";
		}
		key += KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_", "");

		return key;
	}

	/**
	 * Walks the view tree depth first and returns the widest pixel width of any line in a view
	 * tagged editor_title, or 0 if there is none; tagged views must be TextViews or the cast
	 * throws.
	 */
	private static int maxTitleWidth(ViewGroup root)
	{
		int result = 0;

		int childCount = root.getChildCount();
		for (int childIndex = 0; childIndex < childCount; ++childIndex) {
			View child = root.getChildAt(childIndex);
			if (child instanceof ViewGroup) {
				int size = maxTitleWidth((ViewGroup) child);
				if (size > result) {
					result = size;
				}
			} else if ("editor_title".equals(child.getTag())) {
				TextView title = (TextView) child;
				Paint paint = title.getPaint();
				// Each line is measured on its own, so a title split over two lines is as wide as
				// its longer line, not the two combined.
				BufferedReader reader = new BufferedReader(new StringReader(title.getText().toString()));

				try {
					for(;;) {
						String line = reader.readLine();
						if (line == null) {
							break;
						}
						// The float width is truncated to whole pixels.
						int width = (int) paint.measureText(line);
						if (width > result) {
							result = width;
						}
					}
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

	/**
	 * Same rule as formatGroups: only 1 is singular.
	 */
	public static String formatPatches(int size)
	{
		if (size == 1) {
			return size + " patch";
		}

		return size + " patches";
	}

	/**
	 * Must run before any dialog here is built, since density scales their padding.
	 */
	public static void initDensity(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		density = metrics.density;
	}

	public static boolean isTablet(Context context)
	{
		// A stored phone or tablet mode overrides the screen size; any other stored value falls
		// through to the width test.
		String override = BillingApp.getPrefs().getString(context.getString(R.string.layoutModeKey), context.getString(R.string.layoutModeDefault));
		if (override.equals(context.getString(R.string.layoutModePhone))) {
			return false;
		} else if (override.equals(context.getString(R.string.layoutModeTablet))) {
			return true;
		}

		// At 840 dp or more the screen counts as a tablet, so 800 dp gives false and 900 dp true.
		return context.getResources().getConfiguration().screenWidthDp >= 840;
	}

	/**
	 * Uses the same walk and tag as maxTitleWidth, setting each tagged title to the given pixel
	 * width.
	 */
	private static void setTitleWidths(
			ViewGroup root,
			int width)
	{
		int childCount = root.getChildCount();
		for (int childIndex = 0; childIndex < childCount; ++childIndex) {
			View child = root.getChildAt(childIndex);
			if (child instanceof ViewGroup) {
				setTitleWidths((ViewGroup) child, width);
			} else if ("editor_title".equals(child.getTag())) {
				((TextView) child).setWidth(width);
			}
		}
	}

	// sides: 1 = left, 2 = right, 4 = top, 8 = bottom
	public static void applyPadding(
			final View view,
			final int sides)
	{
		// Replaces the view's padding each time insets arrive: a set bit copies that system-bar
		// inset and a clear bit gives 0, so sides 5 (bits 1 and 4) pads left and top only.
		ViewCompat.setOnApplyWindowInsetsListener(
				view,
				(v, insets) -> {
					Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
					view.setPadding(
							(sides & 1) != 0 ? systemInsets.left : 0,
							(sides & 4) != 0 ? systemInsets.top : 0,
							(sides & 2) != 0 ? systemInsets.right : 0,
							(sides & 8) != 0 ? systemInsets.bottom : 0);

					return WindowInsetsCompat.CONSUMED;
				});
	}

	/**
	 * Turns a tempo and note choice into a delay in ms: 60000 / bpm gives one beat, position / 3
	 * picks a factor (0 doubles, 1 keeps, 2 to 5 divide by 2, 4, 8 and 16), and position % 3 picks
	 * a second (0 keeps, 1 multiplies by 1.5, 2 by 2/3); it also updates the display and the OK
	 * button.
	 */
	private static int updateTempo(
			final EditText text,
			final Spinner spinner,
			final TextView display,
			final Button button)
	{
		try {
			int bpm = Integer.parseInt(text.getText().toString());
			if (bpm == 0) {
				throw new NumberFormatException("zero tempo");
			}
			int position = spinner.getSelectedItemPosition();

			float result = 60 * 1000f;
			result /= bpm;

			// Example: 120 bpm gives 500 ms per beat; position 4 keeps 500 since 4 / 3 = 1, then 4
			// % 3 = 1 makes it 750. Position 8 halves to 250 and 8 % 3 = 2 gives 166.67. A
			// quotient of 6 or more matches no case and keeps the beat length.
			switch (position / 3) {
				case 0:
					result *= 2;
					break;

				case 1:
					break;

				case 2:
					result /= 2;
					break;

				case 3:
					result /= 4;
					break;

				case 4:
					result /= 8;
					break;

				case 5:
					result /= 16;
					break;
			}

			switch (position % 3) {
				case 0:
					break;

				case 1:
					result *= 1.5;
					break;

				case 2:
					result *= 2f / 3f;
					break;
			}

			// Math.round rounds halves up, so 166.67 becomes 167 ms.
			int delay = Math.round(result);
			button.setEnabled(true);
			display.setText(delay + "ms");
			return delay;

		} catch (NumberFormatException e) {
			// Empty, non-numeric or zero text disables OK, clears the display and yields 0.
			button.setEnabled(false);
			display.setText("");
			return 0;
		}
	}

	public static void fitTitles(ViewGroup root)
	{
		// Two passes: measure the widest title line in the whole tree, then give every tagged
		// title that width so they line up.
		int width = maxTitleWidth(root);

		setTitleWidths(root, width);
	}
}
