/*
 * Text field that shows a clear icon in its right compound drawable slot while it has focus and
 * holds text, and empties itself when that icon is tapped. init, run by every constructor, sets a
 * transparent background and a sans-serif face, then installs touch, text and focus listeners that
 * each call handleClearButton to show or hide the icon. The icon and background come later from
 * setCustomClearableEditTextUI; until then the icon is null and taps act as on a plain field.
 * Focus changes are forwarded to the listener set through
 * setCustomClearableEditTextOnFocusChangeListener.
 */
package my.com.elnefen.SSMobileWalletKit.ui.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public final class CustomClearableEditText extends EditText {
	
	private CustomClearableEditTextOnFocusChangeListener customClearableEditTextOnFocusChangeListener;
	private View currentView;
	private Drawable imgCloseButton;
	private Drawable imgBackground;
	
	public interface CustomClearableEditTextOnFocusChangeListener {
		
		public void onFocusChange(View view, boolean hasFocus);
	}
	
	public CustomClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomClearableEditText(Context context) {
		super(context);
		init();
	}
	
	/*****************************************************************
	 *
	 *
	 * - Background and Close Image Button 
	 *
	 *****************************************************************/
	
	public void setCustomClearableEditTextUI( Drawable imgCloseButton, Drawable background) {
		setCustomClearableEditTextUIImpl(imgCloseButton, background);
	}
	
	/*****************************************************************
	 *
	 *
	 * - Setter/Gettet 
	 *
	 *****************************************************************/
	
	public void setCustomClearableEditTextOnFocusChangeListener(CustomClearableEditTextOnFocusChangeListener listener) {
		this.customClearableEditTextOnFocusChangeListener = listener;
	}
	
	/*****************************************************************
	 *
	 *
	 * - Apply Background and Close Image Button 
	 *
	 *****************************************************************/
	
	@SuppressWarnings("deprecation")
	private void setCustomClearableEditTextUIImpl(final Drawable imgCloseButton, final Drawable imgBackground) {
		this.imgCloseButton = imgCloseButton;
		
		if (imgCloseButton != null) {
			// setCompoundDrawables draws a drawable within its own bounds, which start empty, so
			// the icon gets its intrinsic size here or it would not appear.
			this.imgCloseButton.setBounds(0, 0, imgCloseButton.getIntrinsicWidth(), 
					imgCloseButton.getIntrinsicHeight());
				
		}

		this.imgBackground = imgBackground;
		// Replaces the transparent default from init; a null background removes it.
		setBackgroundDrawable(this.imgBackground);
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		
		// init runs from the constructors before any setter, so imgBackground is still null here
		// and the fully transparent ColorDrawable(0) is applied.
		if (imgBackground == null) {
			setBackgroundDrawable(new ColorDrawable(0));
		}
		
		setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		setPadding(getPaddingLeft(), 
				getPaddingTop(), 
				getPaddingRight(), 
				getPaddingBottom());
		handleClearButton();
		
		setOnTouchListener(new OnTouchListener() {
	        
			@Override
	        public boolean onTouch(View v, MotionEvent event) {
				final CustomClearableEditText et = CustomClearableEditText.this;
				
	            // Slot 2 is the right drawable. It is null while the icon is hidden or not yet
	            // set, which also keeps a null imgCloseButton from being read below.
	            if(et.getCompoundDrawables()[2] == null) {
	                return false;
	            }
	            if(event.getAction() != MotionEvent.ACTION_UP) {
	                return false;
	            }
	            // A tap counts when it lands in the rightmost strip, as wide as the right padding
	            // plus the icon: width 300, right padding 10 and icon 24 give x > 266.
	            if(event.getX() > et.getWidth() - et.getPaddingRight() - imgCloseButton.getIntrinsicWidth()) {
	                et.setText("");
	                handleClearButton();
	            }
	            // Always false, so the EditText still handles the touch itself, such as placing
	            // the cursor or taking focus.
	            return false;
	        }
	    });
		
		addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				handleClearButton();
			}
		});
		
		// This takes the view's only focus listener slot, so callers get focus events through
		// setCustomClearableEditTextOnFocusChangeListener. A later setOnFocusChangeListener would
		// replace this one and stop the icon updates on focus.
		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (customClearableEditTextOnFocusChangeListener != null) {
					customClearableEditTextOnFocusChangeListener.onFocusChange(v, hasFocus);						
				}
				
				handleClearButton();
			}
		});
	}

	private void handleClearButton() {
		// Hidden when the text is empty or the field lacks focus; the other three slots keep their
		// drawables.
		if ((getText().toString().equals("")) || (!isFocused())) {
			setCompoundDrawables(getCompoundDrawables()[0], 
					getCompoundDrawables()[1], 
					null, 
					getCompoundDrawables()[3]);
		}
		else {
			setCompoundDrawables(getCompoundDrawables()[0], 
					getCompoundDrawables()[1], 
					imgCloseButton, getCompoundDrawables()[3]);
		}
	}
}
